/*
 * Builds the form parameters for a business model card's jump to the logic-entity display page,
 * which opens in a new main tab. handleJumpFormShowParameter creates a fresh BillShowParameter. It
 * fills in the current node id, a few fixed ids and, when model data is present, the model id and
 * its type level. It also registers a close callback whose action id matches what
 * getReturnActionId reports, so the calling plugin can recognise when that page closes.
 * buildFormShowParameter merges returned data into a given parameter's custom params and sets the
 * caption. getExtCase picks one extension case from a scene card config's "containcase" entries.
 */
package kd.hdtc.hrbm.formplugin.web.card.hrmp;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.formplugin.web.card.AbstractBizModelCardJumpStrategy;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardParamBean;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * HRMP链接的业务模型卡片-添加活动的跳转策略
 *
 */
public class AddActivityBizModelCardJumpStrategy extends AbstractBizModelCardJumpStrategy {
    // 添加活动页面关闭回调的标识
    private static final String RETURN_ACTION_ID_ACTIVITY = "returnActionIdAddActivity";
    /**
     * Target form id that handleJumpFormShowParameter puts on the parameter it builds.
     */
    private static final String CASE_PAGE = "hrbm_logicentity_display";
    /**
     * Kept here as well as passed to the superclass so handleJumpFormShowParameter can read the
     * current node id and the model data bean.
     */
    private BizModelCardParamBean bizModelCardParamBean;
    /**
     * Fetched once per strategy instance; getExtCase uses it to load the logic entity when several
     * cases are contained.
     */
    private final ILogicEntityDomainService logicEntityDomainService =
        ServiceFactory.getService(ILogicEntityDomainService.class);
    private final IExtCaseDomainService extCaseDomainService =
        ServiceFactory.getService(IExtCaseDomainService.class);

    public AddActivityBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
        this.bizModelCardParamBean = bizModelCardParamBean;
    }

    /**
     * 获取扩展实例
     *
     * @param logicEntityId     逻辑实体ID
     * @param sceneCardConfig   场景卡片配置
     * @return 扩展实例
     */
    private DynamicObject getExtCase(Long logicEntityId, DynamicObject sceneCardConfig) {
        // An empty config skips all lookups and ends in null at the bottom.
        if (!HRObjectUtils.isEmpty(sceneCardConfig)) {
            DynamicObjectCollection containCaseCollection = sceneCardConfig.getDynamicObjectCollection("containcase");
            if (CollectionUtils.isEmpty(containCaseCollection)) {
                return null;
            }
            // A single contained case is returned as is, without loading the logic entity or
            // comparing developers.
            if (containCaseCollection.size() == 1) {
                return containCaseCollection.get(0).getDynamicObject("fbasedataid");
            } else {
                // 取逻辑实体对应的扩展
                DynamicObject logicEntityInfo = logicEntityDomainService.getLogicEntityInfoById(logicEntityId);
                if (HRObjectUtils.isEmpty(logicEntityInfo)) {
                    return null;
                }
                // 按是否当前开发商筛选扩展后再做匹配
                boolean isCurrentIsv = IsvUtils.isCurrentIsv(logicEntityInfo.getString("isv"));
                // Keeps only cases whose "currentisv" flag equals whether the logic entity belongs
                // to the current developer. For example, a current-developer entity with case
                // flags true, false, true keeps two cases, which then go to the matching service.
                List<DynamicObject> extCaseList = containCaseCollection.stream()
                    .filter(containCase -> isCurrentIsv == containCase.getDynamicObject("fbasedataid").getBoolean("currentisv")).map(extCase -> extCase.getDynamicObject("fbasedataid")).collect(Collectors.toList());
                // If the filter leaves nothing, control falls through to the final null.
                if (CollectionUtils.isNotEmpty(extCaseList)) {
                    if (extCaseList.size() == 1) {
                        return extCaseList.get(0);
                    } else {
                        // With several candidates left, the logic entity is wrapped as
                        // LOGIC_ENTITY model data so the domain service can choose among the
                        // cases, using the same developer flag.
                        BizModelDataBean modelDataBean = new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY, logicEntityInfo);
                        return extCaseDomainService.getMatchedExtCase(modelDataBean, isCurrentIsv);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void buildFormShowParameter(FormShowParameter baseShowParameter, Map<String, Object> returnData) {
        // The base parameter's custom params are changed in place, and putAll lets returnData keys
        // replace params of the same name.
        Map<String, Object> customParams = baseShowParameter.getCustomParams();
        customParams.putAll(returnData);
        baseShowParameter.setCaption(ResManager.loadKDString("调整活动单据视图", "AbstractBizModelCardJumpStrategy_2", "hdtc-hrbm-formplugin", new Object[0]));
    }

    @Override
    public FormShowParameter handleJumpFormShowParameter(IFormPlugin plugin) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(CASE_PAGE);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("curnodeid",bizModelCardParamBean.getCurrentNodeId());
        showParameter.setCustomParam("opentype","bizmode");
        // 自定义传递参数
        showParameter.setCustomParam("template",2073930363746622464L);
        showParameter.setCustomParam("sceneCardconfigid","2073935014181182464");
        showParameter.setCustomParam("logicentity_extCaseKey","2073934647691286528");
        // Model id and type level are added only when both the param bean and its data bean exist,
        // and both are passed as strings.
        if(bizModelCardParamBean!= null) {
            BizModelDataBean bizModelDataBean = bizModelCardParamBean.getBizModelDataBean();
            if(bizModelDataBean!=null) {
                BizModelTypeEnum bizModelType = bizModelDataBean.getBizModelType();
                DynamicObject bizModel = bizModelDataBean.getBizModel();
                showParameter.setCustomParam("bizmodel", String.valueOf(bizModel.getLong("id")));
                showParameter.setCustomParam("bizmodeltype", String.valueOf(bizModelType.getLevel()));
            }
        }
        // 设置返回事件
        showParameter.setCloseCallBack(new CloseCallBack(plugin, RETURN_ACTION_ID_ACTIVITY));
        showParameter.setHasRight(false);
        return showParameter;
    }

    /**
     * Must stay equal to the action id on the close callback built above.
     */
    @Override
    public String getReturnActionId() {
        return RETURN_ACTION_ID_ACTIVITY;
    }
}
