/*
 * Lists data repair tasks in one of two modes, chosen by the SHOW_SUB_TASK custom parameter. In
 * the top-level mode only root tasks appear (root = 0). Each row's status is recomputed by the
 * domain service before rendering, and filters on taskstatus are rewritten to match against any
 * task in a tree. The sub-task mode is opened from viewdetail with SHOW_SUB_TASK set to "1". It
 * lists one task together with its descendants, hides the retry and ignore buttons and the
 * viewdetail column, and skips the status recomputation. Operation column items, row operations
 * and the error link open the scope confirmation, result verification, log, sub-task and error
 * message pages.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDFFileTmpDomainService;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrbm.common.utils.PageParameterDealUtil;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 数据修复任务列表插件
 */
public class DFTaskListPlugin extends HDTCDataBaseList {

    /**
     * Supplies the computed task statuses and single-task lookups by id.
     */
    private final IDataFixDomainService    dataFixDomainService
        = ServiceFactory.getService(IDataFixDomainService.class);
    /**
     * Queries task records directly, for status filtering and for opening the confirm and verify
     * pages.
     */
    private final IDFTaskEntityService     dfTaskEntityService
        = ServiceFactory.getService(IDFTaskEntityService.class);
    private final IDFFileTmpDomainService  dFFileTmpDomainService
        = ServiceFactory.getService(IDFFileTmpDomainService.class);
    /**
     * Captions are loaded once per instance. They are appended to the current page caption when a
     * child list is opened.
     */
    private final String                   TITLE_TASK = ResManager.loadKDString("任务详情",
            "DFTaskListPlugin_0", "hdtc-hrbm-formplugin", new Object[0]);
    private final String                   TITLE_LOG  = ResManager.loadKDString("修复日志",
            "DFTaskListPlugin_1", "hdtc-hrbm-formplugin", new Object[0]);
    /**
     * Shown when retry is requested with more than one row selected.
     */
    private final String                   RETRY_SIZE_MSG
        = ResManager.loadKDString("只允许重试一条任务，请重新选择。", "DFTaskListPlugin_2", "hdtc-hrbm-formplugin", new Object[0]);

    @Override
    public void setFilter(SetFilterEvent event) {
        // In sub-task mode nothing is added here. The list relies on the id/root filter that
        // showSubTaskList passed in when it opened the page.
        if (isSubTaskList()) {
            return;
        }
        // The status rewrite runs first, then root = 0 is added. The resulting list is therefore
        // root rows whose id is in the set of roots found by status.
        this.taskStatusFilterHandle(event);

        // 只展示父级
        event.getQFilters().add(new QFilter("root", "=", 0L));
    }

    /**
     * 当用户带了状态条件，需要带上父级任务状态进行过滤
     */
    private void taskStatusFilterHandle(SetFilterEvent event) {
        // No filters, or no taskstatus filter among them, leaves the event untouched.
        if (CollectionUtils.isEmpty(event.getQFilters())) {
            return;
        }
        List<QFilter> taskStatusFilterList = new ArrayList<>(10);
        event.getQFilters().forEach(filter -> {
            // Every filter on the taskstatus property is collected, whatever its operator.
            if (StringUtils.equals("taskstatus", filter.getProperty())) {
                taskStatusFilterList.add(filter);
            }
        });

        if (CollectionUtils.isEmpty(taskStatusFilterList)) {
            return;
        }
        // {1.移除状态过滤条件，2.去子任务上筛选状态，3.添加上id过滤条件}
        event.getQFilters().removeAll(taskStatusFilterList);
        event.getQFilters().add(buildRootFilter(taskStatusFilterList));
    }

    private QFilter buildRootFilter(List<QFilter> taskStatusFilterList) {
        // All collected status filters are passed together to the task query, which returns only
        // id and root.
        List<DynamicObject> taskDynList
            = this.dfTaskEntityService.queryOriginalList("id,root", taskStatusFilterList.toArray(new QFilter[0]));
        if (CollectionUtils.isEmpty(taskDynList)) {
            // When no task matches, the always-false "1 != 1" makes the list empty. Returning no
            // filter would show every root instead.
            return new QFilter("1", "!=", 1);
        }
        Set<Long> rootIdSet = new HashSet<>(16);
        taskDynList.forEach(taskDyn -> {
            long rootId = taskDyn.getLong("root");
            // A root of 0 means the task is itself a root. Example: {id 5, root 0} and {id 9, root
            // 5} both add 5, and the set keeps it once.
            if (rootId == 0) {
                rootIdSet.add(taskDyn.getLong("id"));
            } else {
                rootIdSet.add(rootId);
            }
        });
        return new QFilter("id", "in", rootIdSet);
    }

    @Override
    public void packageData(PackageDataEvent event) {
        Object source = event.getSource();
        DynamicObject rowData = event.getRowData();
        // Only the operation column is changed. Any item whose key is not allowed for this row's
        // status is hidden, and allowed items are left as they were.
        if (source instanceof ListOperationColumnDesc) {
            List<String> opList = this.getOpList(rowData);
            @SuppressWarnings("unchecked")
            List<OperationColItem> itemList = (List<OperationColItem>)event.getFormatValue();
            itemList.forEach(item -> {
                String operationKey = item.getOperationKey();
                if (!opList.contains(operationKey)) {
                    item.setVisible(false);
                }
            });
        }

    }

    private List<String> getOpList(DynamicObject dy) {
        String taskStatus = dy.getString("taskstatus");
        String verifyStatus = dy.getString("verifystatus");
        List<String> opList = new ArrayList<>();
        if ("I".equals(taskStatus)) {
            // 初始化待确认
            opList.add("confirm_df_scope");
        } else if ("C".equals(taskStatus) && "W".equals(verifyStatus)) {
            // 确认完毕，修复完毕，未验证
            opList.add("verify");
            // 回滚
            opList.add("data_rollback");
        } else if ("C".equals(taskStatus) && "S".equals(verifyStatus)) {
            // 确认完毕，修复完毕，验证通过
            opList.add("data_rollback");
        } else if ("C".equals(taskStatus) && "F".equals(verifyStatus)) {
            // 确认完毕，修复完毕，验证失败
            opList.add("data_rollback");
        } else if ("E".equals(taskStatus)) {
            // 异常中
            opList.add("data_rollback");
            opList.add("ignore_exception");
            opList.add("retry");
        } else if ("RE".equals(taskStatus)) {
            // 回滚异常
            opList.add("ignore_exception");
            opList.add("retry_rollback");
        }

        return opList;
    }

    private boolean isSubTaskList() {
        // showSubTaskList sets this to "1". If the parameter is absent or has any other value, the
        // page is in top-level mode.
        String showSubTask = (String)this.getView().getFormShowParameter().getCustomParam("SHOW_SUB_TASK");
        return StringUtils.equals("1", showSubTask);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        if (this.isSubTaskList()) {
            // 子任务，隐藏按钮
            this.getView().setVisible(false, new String[] {"retrybtn", "ignoreexbtn"});
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent beforePackageDataEvent) {
        if (this.isSubTaskList()) {
            // 子任务列表，不需要计算
            return;
        }
        // No rows on the page means no status lookup is made.
        DynamicObjectCollection dfTaskCollection = beforePackageDataEvent.getPageData();
        if (CollectionUtils.isEmpty(dfTaskCollection)) {
            return;
        }
        List<DynamicObject> dfTaskList = new ArrayList<>(dfTaskCollection);
        // The map is keyed by task id. A row whose id is missing from the map gets a null status,
        // and getOpList then allows nothing for it.
        Map<Long, String> taskIdStatusMap = this.dataFixDomainService.calculateTaskStatus(dfTaskList);
        // 设置任务状态
        dfTaskCollection.forEach(task -> task.set("taskstatus", taskIdStatusMap.get(task.getLong("id"))));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A refresh after ignore or retry succeeds reloads the rows, so the recomputed statuses
        // and operation items reflect the change.
        if (StringUtils.equals("ignore_exception", operateKey) && operationResult != null && operationResult.isSuccess()) {
            // 忽略异常
            this.getView().invokeOperation("refresh");
        } else if (StringUtils.equals("retry", operateKey) && operationResult != null && operationResult.isSuccess()) {
            // 重试
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        if (StringUtils.equals(operateKey, "viewdetail")) {
            // Only the first selected row is used for the operations that open a page.
            ListSelectedRow listSelectedRow = listSelectedData.get(0);
            long primaryKeyValue = (Long)listSelectedRow.getPrimaryKeyValue();
            this.showSubTaskList(primaryKeyValue);
        } else if (StringUtils.equals(operateKey, "viewdflogdetail")) {
            ListSelectedRow listSelectedRow = listSelectedData.get(0);
            long primaryKeyValue = (Long)listSelectedRow.getPrimaryKeyValue();
            this.showDfLogDetail(primaryKeyValue);
        } else if (StringUtils.equals(operateKey, "retry")) {
            // Retry is the only branch here that can cancel the operation. The other branches open
            // a page and let the operation continue.
            this.taskRetryHandle(args);
        } else if (StringUtils.equals(operateKey, "confirm_df_scope")) {
            ListSelectedRow listSelectedRow = listSelectedData.get(0);
            long primaryKeyValue = (Long)listSelectedRow.getPrimaryKeyValue();
            this.showConfirmScopeView(primaryKeyValue);
        } else if (StringUtils.equals(operateKey, "verify")) {
            ListSelectedRow listSelectedRow = listSelectedData.get(0);
            long primaryKeyValue = (Long)listSelectedRow.getPrimaryKeyValue();
            this.showResultVerifyView(primaryKeyValue);
        }
    }

    private void showResultVerifyView(long primaryKeyValue) {
        // Loads the task by id. If it exists, the verify page opens in a new main tab with the
        // scene id (0 when the task has no scene) and the batch number. If not, nothing opens.
        DynamicObject task = this.dfTaskEntityService
            .queryOneByQFilter(new QFilter[] {new QFilter("id", "=", primaryKeyValue)});
        if (task != null) {
            DynamicObject scene = task.getDynamicObject("scene");
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("hrbm_dfresultverify");
            formShowParameter.setCustomParam("df_scene_id", scene != null ? scene.getLong("id") : 0);
            formShowParameter.setCustomParam("batch_number", task.getString("batchnumber"));
            this.getView().showForm(formShowParameter);
        }
    }

    private void showConfirmScopeView(long primaryKeyValue) {
        // Same lookup and parameters as the verify page, but the scope confirmation form is
        // opened.
        DynamicObject task = this.dfTaskEntityService
            .queryOneByQFilter(new QFilter[] {new QFilter("id", "=", primaryKeyValue)});
        if (task != null) {
            DynamicObject scene = task.getDynamicObject("scene");
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("hrbm_dfconfirmscope");
            formShowParameter.setCustomParam("df_scene_id", scene != null ? scene.getLong("id") : 0);
            formShowParameter.setCustomParam("batch_number", task.getString("batchnumber"));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // The default link action is cancelled for every field, but only the errormsg field opens
        // anything.
        args.setCancel(true);
        if (StringUtils.equals(fieldName, "errormsg")) {
            BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            Long primaryKey = (Long)event.getCurrentRow().getPrimaryKeyValue();
            this.showErrorMsgDetail(primaryKey);
        }
    }

    private void showErrorMsgDetail(Long primaryKey) {
        DynamicObject taskDyn = this.dataFixDomainService.queryDfTaskById(primaryKey);
        // The tagged message is preferred. The plain errormsg is used only when the tagged one is
        // empty, and the result is shown in a modal form.
        String content = taskDyn.getString("errormsg_tag");
        if (StringUtils.isEmpty(content)) {
            content = taskDyn.getString("errormsg");
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getCustomParams().put("content_value", content);
        showParameter.setFormId("hrbm_dferrormsg");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    private void taskRetryHandle(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // More than one selected row shows the error and cancels the retry. One row, or none, lets
        // the operation go on.
        if (listSelectedData.size() > 1) {
            this.getView().showErrorNotification(this.RETRY_SIZE_MSG);
            args.setCancel(true);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // In top-level mode the columns are kept as they are.
        if (!this.isSubTaskList()) {
            return;
        }
        // In sub-task mode the viewdetail column is removed, so a sub-task list can't open another
        // sub-task list.
        args.getListColumns().removeIf(listColumn -> StringUtils.equals("viewdetail", listColumn.getListFieldKey()));
    }

    private void showDfLogDetail(long taskId) {
        List<QFilter> dfLogDetailQFilterList = this.getDfLogDetailQFilter(taskId);
        ListShowParameter listShowParameter
            = this.buildListShowParameter("hrbm_dflogdetail", this.TITLE_LOG, dfLogDetailQFilterList);

        String rootPageId = this.getView().getMainView().getPageId();
        // The page key is the root page id, "hrbm_dflogdetail" and the task id, so each task's log
        // page gets its own key.
        StringBuilder pageKey = new StringBuilder(rootPageId).append("hrbm_dflogdetail").append(taskId);
        PageParameterDealUtil.buildPageIdBySceneId(pageKey.toString(), listShowParameter);
        this.getView().showForm(listShowParameter);
    }

    private List<QFilter> getDfLogDetailQFilter(long taskId) {
        List<QFilter> filterList = new ArrayList<>(10);
        DynamicObject taskDyn = this.dataFixDomainService.queryDfTaskById(taskId);
        // 子任务还是全部子任务
        String batchNumber = taskDyn.getString("batchnumber");
        // Logs are always limited to the task's batch.
        QFilter filter = new QFilter("batchnumber", "=", batchNumber);
        filterList.add(filter);

        DynamicObject parentDyn = taskDyn.getDynamicObject("parent");
        // A task with a parent is narrowed further to its own logs, while a root task shows the
        // logs of the whole batch.
        if (parentDyn != null) {
            QFilter taskFilter = new QFilter("task", "=", taskDyn.getLong("id"));
            filterList.add(taskFilter);
        }
        return filterList;
    }

    private void showSubTaskList(long parentTaskId) {
        List<QFilter> filterList = new ArrayList<>(10);
        String rootPageId = this.getView().getMainView().getPageId();
        StringBuilder pageKey = new StringBuilder(rootPageId).append("hrbm_dftask");

        // With parent id 7, the key gets "7" appended and the filter is id = 7 OR root = 7, which
        // shows the task and all tasks under it. With id 0 there is no filter and no id in the
        // key.
        if (parentTaskId != 0L) {
            pageKey.append(parentTaskId);
            QFilter filter = new QFilter("id", "=", parentTaskId);
            filter.or(new QFilter("root", "=", parentTaskId));
            filterList.add(filter);
        }
        ListShowParameter showParameter = this.buildListShowParameter("hrbm_dftask", this.TITLE_TASK, filterList);
        // This marks the new page as sub-task mode for setFilter, beforePackageData, afterBindData
        // and beforeCreateListColumns.
        showParameter.setCustomParam("SHOW_SUB_TASK", "1");
        PageParameterDealUtil.buildPageIdBySceneId(pageKey.toString(), showParameter);
        this.getView().showForm(showParameter);
    }

    private ListShowParameter buildListShowParameter(String formId, String title, List<QFilter> qFilterList) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(formId);
        showParameter.setFormId("bos_list");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (StringUtils.isNotEmpty(title)) {
            // The caption is the current page caption with the title appended.
            showParameter.setCaption(this.getView().getFormShowParameter().getCaption() + title);
        }
        // A filter parameter, and with it the "number asc" ordering, is only set when there are
        // filters. showSubTaskList with id 0 gets neither.
        if (CollectionUtils.isNotEmpty(qFilterList)) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setQFilters(qFilterList);
            showParameter.setListFilterParameter(listFilterParameter);
            showParameter.getListFilterParameter().setOrderBy("number asc");
        }
        return showParameter;
    }

}
