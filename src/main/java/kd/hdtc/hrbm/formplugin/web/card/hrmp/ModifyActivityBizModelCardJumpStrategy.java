/*
 * Reuses the normal business model card jump but sends it to the activity selection page, and
 * captions the page as the activity bill view adjustment.
 */
package kd.hdtc.hrbm.formplugin.web.card.hrmp;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.IFormPlugin;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardParamBean;
import kd.hdtc.hrbm.formplugin.web.card.NormalBizModelCardJumpStrategy;

/**
 * @Description 调整活动单据视图跳转策略
 **/
public class ModifyActivityBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy{
    private static final String CASE_PAGE = "hrbm_select_activitylc";

    public ModifyActivityBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }
    @Override
    public FormShowParameter handleJumpFormShowParameter(IFormPlugin plugin) {
        // The superclass builds the complete parameter first, and only the form id is replaced, so
        // its custom params, open style and callback are all kept.
        FormShowParameter formShowParameter = super.handleJumpFormShowParameter(plugin);
        formShowParameter.setFormId(CASE_PAGE);
        return formShowParameter;
    }
    @Override
    protected void buildFormShowParameter(FormShowParameter baseShowParameter, Map<String, Object> returnData) {
        super.buildFormShowParameter(baseShowParameter, returnData);
        // Runs after the superclass so this caption replaces any caption it set.
        baseShowParameter.setCaption(ResManager.loadKDString("调整活动单据视图", "AbstractBizModelCardJumpStrategy_2", "hdtc-hrbm-formplugin", new Object[0]));
    }
}
