/*
 * Customizes the read-only scene info list: it removes the new, edit and delete buttons, swaps in
 * SceneInfoListDataProvider as the list data provider, and handles two operations. create_df_task
 * loads the first selected scene, collects its data fix field keys and opens the entity's own list
 * in a new main tab with DataFixListPlugin attached. That list is limited to the user's permitted
 * organizations when the entity has a control strategy. query_all_dftask opens the batch task list
 * in a new main tab.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hr.hbp.formplugin.web.hdtc.hrbm.datafix.DataFixListPlugin;

/**
 * <p>场景数据查看页面列表插件</p>
 */
public class DFSceneInfoPreListPlugin extends HDTCDataBaseList {
    private static final Log log = LogFactory.getLog(DFSceneInfoPreListPlugin.class);

    private static final String DF_FIELDS = "DF_FIELDS";

    private static final String DF_LIST_FIELDS = "DF_LIST_FIELDS";

    /**
     * Loads the scene info record whose entity and field entries drive showCreateTaskView.
     */
    private final DFSceneInfoEntityService dFsceneInfoEntityService =ServiceFactory.getService(DFSceneInfoEntityService.class);

    /**
     * tree容器
     */
    public static final String FLEXPANEL_TREEBTN = "flexpanel_treebtn";
    /**
     * 新增
     */
    private static final String BTNNEW = "btnnew";
    /**
     * 修改
     */
    private static final String BTNEDIT = "btnedit";
    /**
     * 删除
     */
    private static final String BTNDEL = "btndel";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The buttons are removed from the tree button container when that container exists;
        // otherwise they are only hidden by key.
        Container toolBar = this.getView().getControl(FLEXPANEL_TREEBTN);
        if (toolBar != null) {
            toolBar.deleteControls(new String[]{BTNNEW, BTNEDIT, BTNDEL});
        } else {
            this.getView().setVisible(Boolean.FALSE, BTNNEW, BTNEDIT, BTNDEL);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        FormOperate formOperate = (FormOperate)beforeDoOperationEventArgs.getSource();
        // 获取operateKey
        String operateKey = formOperate.getOperateKey();
        // Only the first selected row is used; its primary key is read as a Long and unboxed into
        // the long parameter.
        if ("create_df_task".equals(operateKey)) {
            ListSelectedRowCollection listSelectedData = beforeDoOperationEventArgs.getListSelectedData();
            ListSelectedRow listSelectedRow = listSelectedData.get(0);

            showCreateTaskView((Long)listSelectedRow.getPrimaryKeyValue());
        } else if ("query_all_dftask".equals(operateKey)) {
            // 在新页签打开 hrbm_dftask_batch 单据列表界面
            showDfBatchTaskList();
        }
    }

    private void showDfBatchTaskList() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("hrbm_dftask_batch");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id joins the current page id, the form id and the user id, so the same user
        // opening the list again from this page gets the same page id.
        listShowParameter.setPageId(this.getView().getPageId() + "hrbm_dftask_batch" + RequestContext.get().getCurrUserId());
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);

        // 创建DataProvider并返回
        args.setListDataProvider(new SceneInfoListDataProvider());

    }

    /**
     * Logs the scene id and returns without opening anything when the scene has no entity.
     */
    private void showCreateTaskView(long dfSceneId) {
        DynamicObject dfScene = dFsceneInfoEntityService.queryById(dfSceneId);
        DynamicObject entity = dfScene.getDynamicObject("entity"); // 实体
        if (entity == null) {
            log.info("dfSceneId:{} not exist！", dfSceneId);
            return;
        }

        // 解析dfScene中维护的闭环字段
        DynamicObjectCollection dfEntryCollection = dfScene.getDynamicObjectCollection("dffientryentity");
        // Both lists come from the same entries: DF_FIELDS holds only keys marked isdatafix, and
        // DF_LIST_FIELDS holds every key. For entry a marked and entry b unmarked, the values
        // become a and a,b.
        List<String> dfFieldList = dfEntryCollection.stream().filter(dfEntry -> dfEntry.getBoolean("isdatafix")).map(dfEntry -> dfEntry.getString("fieldkey")).collect(Collectors.toList());
        List<String> dfListFieldList = dfEntryCollection.stream().map(dfEntry -> dfEntry.getString("fieldkey")).collect(Collectors.toList());

        ListShowParameter listShowParameter = new ListShowParameter();
        // 传入的为实体编码
        listShowParameter.setBillFormId(entity.getString("number"));
        // 设置列表打开方式
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // 将自定义的插件添加进去，同时也需要设置PageId
        listShowParameter.addCustPlugin(DataFixListPlugin.class.getName());

        // 构造自定义关键字，存入插件数据修复字段集合
        listShowParameter.setCustomParam(DF_FIELDS, String.join(",", dfFieldList));
        listShowParameter.setCustomParam(DF_LIST_FIELDS, String.join(",", dfListFieldList));
        listShowParameter.setCustomParam("sceneId", dfSceneId);
        listShowParameter.setCustomParam("sceneNumber", dfScene.getString("number"));

        // 设置唯一的pageId
        listShowParameter.setPageId(this.getView().getPageId() + RequestContext.get().getCurrUserId() + entity.getString("number"));
        // 查询是否配置权限
        String ctrl = BaseDataServiceHelper.getCtrlStgyViewSchema(entity.getString("number"));
        // An empty control strategy schema means no organization filter is added.
        if (StringUtils.isNotEmpty(ctrl)) {
            HasPermOrgResult hasPermOrgResult =
                PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), ctrl, "hrbm", "hrbm_dfsceneinfo",
                    "47150e89000000ac");
            // Users with rights on all organizations see every row. Other users see only rows
            // whose createorg is among the permitted organizations returned for the hrbm app and
            // the hrbm_dfsceneinfo form.
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                // 如果不是全部组织
                List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
                listShowParameter.getListFilterParameter().getQFilters()
                    .add(new QFilter("createorg", "in", orgList));
            }
        }
        this.getView().showForm(listShowParameter);
    }
}
