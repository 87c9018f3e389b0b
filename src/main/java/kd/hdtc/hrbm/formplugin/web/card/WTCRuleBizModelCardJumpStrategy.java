/* Work-time rule card: opens the work-time formula configuration. */
package kd.hdtc.hrbm.formplugin.web.card;

public class WTCRuleBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public WTCRuleBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    protected String getJumpFormId() {
        return "hrbm_wtcformulaconfig";
    }
}
