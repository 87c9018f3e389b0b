/*
 * The usual card jump: a modal dialog where the user picks the logic entity of the current business
 * object that the card applies to. The dialog returns the card id and the chosen entity.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;

/**
 * A subclass changes the dialog through getJumpFormId and the callback id through
 * getReturnActionId, and keeps the rest of the flow.
 */
public class NormalBizModelCardJumpStrategy extends AbstractBizModelCardJumpStrategy {
    private static final String SELECT_LOGIC_ENTITY_PAGE = "hrbm_selectlogicentity";
    /**
     * The action id under which the card dialog's close reaches the plug-in;
     * QuestBizModelCardJumpStrategy replaces it.
     */
    private static final String RETURN_ACTION_ID = "selectLogicEntityActionId";

    public NormalBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    /** The dialog the card opens. */
    protected String getJumpFormId() {
        // Subclasses override this to open another dialog, while the parameters and callback built
        // below stay the same.
        return SELECT_LOGIC_ENTITY_PAGE;
    }

    @Override
    public FormShowParameter handleJumpFormShowParameter(IFormPlugin plugin) {
        BizModelCardParamBean paramBean = getParamBean();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(getJumpFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The node id is passed as text; a null node id becomes "null".
        showParameter.setCustomParam("bizobj", String.valueOf(paramBean.getCurrentNodeId()));
        showParameter.setCustomParam("sceneCardconfigid", paramBean.getSceneCardConfig().getString("id"));
        BizModelDataBean dataBean = paramBean.getBizModelDataBean();
        // The model parameters are optional here, unlike in handleCloseCallBack, which refuses to
        // go on without a model.
        DynamicObject bizModel = dataBean == null ? null : dataBean.getBizModel();
        if (bizModel != null) {
            showParameter.setCustomParam("bizmodel", bizModel.getString("id"));
            // When a model is present, its type is assumed to be set; the tree level is sent as
            // text, for example BIZ_OBJ as "4".
            showParameter.setCustomParam("bizmodeltype", String.valueOf(dataBean.getBizModelType().getLevel()));
        }
        // Binds the dialog's close to the calling plug-in under getReturnActionId, so the plug-in
        // can route the returned data back to handleCloseCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, getReturnActionId()));
        return showParameter;
    }

    @Override
    public String getReturnActionId() {
        return RETURN_ACTION_ID;
    }

    @Override
    protected void buildFormShowParameter(FormShowParameter baseShowParameter, Map<String, Object> returnData) {
        // Runs after handleCloseCallBack has set its own parameters, so a returned key such as
        // "bizmodel" replaces the value set there; returnData must not be null.
        baseShowParameter.getCustomParams().putAll(returnData);
    }
}
