/* Data-fix scenes read from their entity service; the show parameters of their lists. */
package kd.hdtc.hrbm.business.domain.datafix.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDFSceneDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;
import kd.hdtc.hrbm.common.utils.PageParameterDealUtil;
import kd.hr.hbp.formplugin.web.hdtc.hrbm.datafix.DataFixListPlugin;

public class DFSceneDomainServiceImpl implements IDFSceneDomainService {

    /**
     * The scene service is looked up once per instance and shared by every query below.
     */
    private final DFSceneInfoEntityService sceneInfoEntityService = ServiceFactory.getService(DFSceneInfoEntityService.class);

    @Override
    public DynamicObject getInfoById(Long sceneId) {
        // A null id returns null without querying, so callers treat an unknown scene and a missing
        // id alike.
        return sceneId == null ? null : sceneInfoEntityService.queryById(sceneId);
    }

    @Override
    public ListShowParameter getListShowParameterBySceneId(long sceneId) {
        DynamicObject scene = getInfoById(sceneId);
        DynamicObject entity = scene == null ? null : scene.getDynamicObject("entity");
        if (entity == null) {
            return null;
        }
        String entityNumber = entity.getString("number");
        DynamicObjectCollection fields = scene.getDynamicObjectCollection("dffientryentity");
        // Only field entries flagged isdatafix go into DF_FIELDS, while DF_LIST_FIELDS takes every
        // entry. For example, entries a (flagged) and b (not flagged) give "a" and "a,b". No
        // entries gives empty strings.
        List<String> dfFields = fields.stream().filter(f -> f.getBoolean("isdatafix"))
                .map(f -> f.getString("fieldkey")).collect(Collectors.toList());
        List<String> listFields = fields.stream().map(f -> f.getString("fieldkey")).collect(Collectors.toList());
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(entityNumber);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.addCustPlugin(DataFixListPlugin.class.getName());
        param.setCustomParam(DataFixConstants.DF_FIELDS, String.join(",", dfFields));
        param.setCustomParam(DataFixConstants.DF_LIST_FIELDS, String.join(",", listFields));
        param.setCustomParam("sceneId", sceneId);
        param.setCustomParam("sceneNumber", scene.getString("number"));
        // The control-strategy view schema of the target entity decides whether the list is
        // restricted by organisation. A null or empty schema leaves the list unfiltered.
        String ctrl = BaseDataServiceHelper.getCtrlStgyViewSchema(entityNumber);
        if (ctrl != null && !ctrl.isEmpty()) {
            HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), ctrl,
                    "hrbm", DataFixConstants.DF_SCENE_INFO_ENTITY, "47150e89000000ac");
            // Users who have every organisation see all rows. Anyone else only sees rows whose
            // createorg is among the organisations they are permitted.
            if (!perm.hasAllOrgPerm()) {
                param.getListFilterParameter().getQFilters().add(new QFilter("createorg", "in", perm.getHasPermOrgs()));
            }
        }
        return param;
    }

    @Override
    public ListShowParameter getTaskListShowParameter() {
        // This is the base parameter for the unfiltered task list, which the scene variant below
        // extends.
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(DataFixConstants.DF_TASK_ENTITY);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return param;
    }

    @Override
    public ListShowParameter getTaskListShowParameterByScene(String rootPageId, long sceneId, String sceneName) {
        ListShowParameter param = getTaskListShowParameter();
        // A scene id of 0 means all tasks: no scene filter and no scene caption are added.
        if (sceneId != 0L) {
            param.getListFilterParameter().getQFilters().add(new QFilter("scene", "=", sceneId));
            param.setCaption(String.format(ResManager.loadKDString("数据修复任务-%1$s", "DFSceneDomainServiceImpl_0",
                    "hdtc-hrbm-business"), sceneName));
        }
        // The page key joins the root page id, the task entity and the scene id, so the same scene
        // opened from the same root page yields the same key. Scene 0 gives a key ending in "0".
        PageParameterDealUtil.buildPageIdBySceneId(rootPageId + DataFixConstants.DF_TASK_ENTITY + sceneId, param);
        return param;
    }
}
