/*
 * Shows the data repair scenes and opens pages from them. After the "alldftask" or "dftask"
 * operation succeeds, it opens the repair task list. For "alldftask" the list is opened with scene
 * id 0 and no name; for "dftask" it is opened for the focused scene, with that scene's name.
 * Clicking a scene's number link opens the list that the domain service builds for that scene, in
 * place of the default link action. The domain service builds every show parameter, so this plugin
 * only chooses which call to make and where to show the result.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDFSceneDomainService;
import kd.hdtc.hrbm.common.utils.PageParameterDealUtil;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 数据修复场景单据列表插件
 */
public class DFSceneListPlugin extends HDTCDataBaseList {

    /**
     * One service instance per plugin. It is used both to look up a scene and to build the list
     * parameters for it.
     */
    private final IDFSceneDomainService dFSceneDomainService = ServiceFactory.getService(IDFSceneDomainService.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (StringUtils.equals("alldftask", operateKey) && operationResult != null && operationResult.isSuccess()) {
            // 所有任务
            this.showTaskList(0L, null);
        } else if (StringUtils.equals("dftask", operateKey) && operationResult != null && operationResult.isSuccess()) {
            // 任务
            ListView listView = (ListView)this.getView();
            // The focused row decides the scene, not the selection. If the scene can't be found,
            // no page opens.
            Long sceneId = (Long)listView.getFocusRowPkId();
            DynamicObject sceneDyn = this.dFSceneDomainService.getInfoById(sceneId);
            if (sceneDyn != null) {
                this.showTaskList(sceneId, sceneDyn.getString("name"));
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if (StringUtils.equals("number", fieldName)) {
            // Cancelling here stops the platform's default link handling, so only the scene's own
            // list opens.
            args.setCancel(true);
            // 打开场景对应的列表
            ListSelectedRow currentRow = ((BillListHyperLinkClickEvent)args.getHyperLinkClickEvent()).getCurrentRow();
            long sceneId = (Long)currentRow.getPrimaryKeyValue();
            ListShowParameter showParameter = this.dFSceneDomainService.getListShowParameterBySceneId(sceneId);
            if (showParameter != null) {
                // The key is this page's id followed by the scene id, so page "P" and scene 12
                // give "P12". Each scene therefore gets its own key, which is handed to
                // PageParameterDealUtil together with the parameter.
                String pageKey = this.getView().getPageId() + sceneId;
                PageParameterDealUtil.buildPageIdBySceneId(pageKey, showParameter);
                showParameter.setParentPageId(this.getView().getPageId());
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * The task list is built against the main view's page id, not this list's page id. Scene id 0
     * with a null name is the call used for all tasks.
     */
    private void showTaskList(long sceneId, String sceneName) {
        //打开修复任务界面
        String rootPageId = this.getView().getMainView().getPageId();
        ListShowParameter showParameter
            = this.dFSceneDomainService.getTaskListShowParameterByScene(rootPageId, sceneId, sceneName);
        this.getView().showForm(showParameter);
    }
}
