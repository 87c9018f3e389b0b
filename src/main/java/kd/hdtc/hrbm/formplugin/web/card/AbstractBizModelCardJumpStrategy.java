/*
 * Base of the scene-card jump strategies. When the card's form closes, the strategy checks that it
 * may go on and opens the model's "system recommended configuration" tab page for the card.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;

public abstract class AbstractBizModelCardJumpStrategy implements IBizModelCardJumpStrategy {
    /** The recommended-configuration tab page. */
    protected static final String EXT_CASE_OP_PAGE = "hrbm_allextcaseop";

    private final BizModelCardParamBean bizModelCardParamBean;

    protected AbstractBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        this.bizModelCardParamBean = bizModelCardParamBean;
    }

    protected BizModelCardParamBean getParamBean() {
        return bizModelCardParamBean;
    }

    /** Merges the closed form's data into the tab page's parameter. */
    protected abstract void buildFormShowParameter(FormShowParameter baseShowParameter, Map<String, Object> returnData);

    /** The card goes on only with a model and an extension case to apply. */
    protected boolean isValidate(IFormView view) {
        BizModelDataBean dataBean = bizModelCardParamBean.getBizModelDataBean();
        if (dataBean == null || dataBean.getBizModel() == null) {
            view.showErrorNotification(ResManager.loadKDString("业务模型不存在或已失效。", "AbstractBizModelCardJumpStrategy_0", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        if (bizModelCardParamBean.getExtCase() == null) {
            view.showErrorNotification(ResManager.loadKDString("未匹配到可用的扩展案例，请联系管理员。", "AbstractBizModelCardJumpStrategy_1", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void handleCloseCallBack(IFormView view, Map<String, Object> returnData) {
        if (!isValidate(view)) {
            return;
        }
        BizModelDataBean dataBean = bizModelCardParamBean.getBizModelDataBean();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(EXT_CASE_OP_PAGE);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("mainCardId", bizModelCardParamBean.getSceneCardConfig().getString("id"));
        showParameter.setCustomParam("bizmodeltype", String.valueOf(dataBean.getBizModelType().getLevel()));
        showParameter.setCustomParam("bizmodel", dataBean.getBizModel().getString("id"));
        showParameter.setCustomParam("op_result", ResManager.loadKDString("操作成功，可继续完成以下系统推荐配置。", "AbstractBizModelCardJumpStrategy_3", "hdtc-hrbm-formplugin", new Object[0]));
        DynamicObject extCase = bizModelCardParamBean.getExtCase();
        if (extCase != null) {
            showParameter.setCustomParam("logicentity_extCaseKey", extCase.getString("id"));
        }
        buildFormShowParameter(showParameter, returnData);
        view.showForm(showParameter);
    }
}
