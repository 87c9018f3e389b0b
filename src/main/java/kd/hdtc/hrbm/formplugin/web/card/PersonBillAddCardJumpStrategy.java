/* Person-bill card: the dialog that picks the bill template the new entry copies. */
package kd.hdtc.hrbm.formplugin.web.card;

public class PersonBillAddCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public PersonBillAddCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    protected String getJumpFormId() {
        return "hrbm_selecttempmapping";
    }
}
