/* Bill-import card: the dialog that picks the developer's extension bill to copy the entry to. */
package kd.hdtc.hrbm.formplugin.web.card;

public class PersonBillImportCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public PersonBillImportCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    protected String getJumpFormId() {
        return "hrbm_selectextbill";
    }
}
