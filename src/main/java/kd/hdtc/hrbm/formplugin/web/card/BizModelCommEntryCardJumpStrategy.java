/* Common-entry card: the dialog that defines a new entry type of a main logic entity. */
package kd.hdtc.hrbm.formplugin.web.card;

public class BizModelCommEntryCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public BizModelCommEntryCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    protected String getJumpFormId() {
        return "hrbm_selectcommonentry";
    }
}
