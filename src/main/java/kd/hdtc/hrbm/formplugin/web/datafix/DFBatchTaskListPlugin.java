/*
 * List of batch data-fix tasks. It installs its own list data provider and hides each row's
 * operation-column items that do not match the row's task status and verify status. It also
 * intercepts some operations. retry is refused when more than one row is selected.
 * confirm_df_scope and verify open forms in a new tab, passing the scene id and batch number, and
 * closing either form refreshes the list. Operations in a fixed constant set refresh the list
 * after they succeed.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFCheckPageEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DFBatchTaskConstants;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

public class DFBatchTaskListPlugin extends HDTCDataBaseList {

    private final IDFBatchTaskEntityService idfBatchTaskEntityService =
        ServiceFactory.getService(IDFBatchTaskEntityService.class);
    private final IDFCheckPageEntityService dfCheckPageEntityService =
        ServiceFactory.getService(IDFCheckPageEntityService.class);

    /**
     * The message is loaded when the plugin is constructed and shown only when retry is run on
     * several rows.
     */
    private final String RETRY_SIZE_MSG = ResManager.loadKDString("只允许重试一条任务，请重新选择。", "DFTaskListPlugin_2",
        "hdtc-hrbm-formplugin", new Object[0]);

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.getFieldName();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // confirm_df_scope and verify act on the first selected row only, and its primary key is
        // cast to long. These branches do not cancel the operation; they only open the form.
        if (StringUtils.equals(operateKey, "retry")) {
            taskRetryHandle(args);
        } else if (StringUtils.equals(operateKey, "confirm_df_scope")) {
            ListSelectedRow listSelectedRow = listSelectedData.get(0);
            long primaryKeyValue = (long)listSelectedRow.getPrimaryKeyValue();
            showConfirmScopeView(primaryKeyValue);
        } else if (StringUtils.equals(operateKey, "verify")) {
            ListSelectedRow listSelectedRow = listSelectedData.get(0);
            long primaryKeyValue = (long)listSelectedRow.getPrimaryKeyValue();
            showResultVerifyView(primaryKeyValue);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The list is refreshed only when both conditions hold: the key is in the refresh set and
        // the operation succeeded.
        if (DFBatchTaskConstants.NEED_REFRESH_BATCH_TASK_LIST_OP_SET
            .contains(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult()
            .isSuccess()) {
            ListView listView = (ListView)this.getView();
            listView.refresh();
        }
    }

    private void showResultVerifyView(long primaryKeyValue) {
        DynamicObject task = idfBatchTaskEntityService.queryOneById(primaryKeyValue);
        if (task != null) {
            DynamicObject scene = task.getDynamicObject("scene");
            // Check pages are looked up by the task's scene id (0L for a task without a scene). If
            // there are none, the user gets an error and no form opens.
            DynamicObject[] checkPages = dfCheckPageEntityService.getCheckPagesByDfSceneId(scene != null ? scene.getLong("id") : 0L);

            if (ArrayUtils.isEmpty(checkPages)) {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("当前场景没有配置数据验证页面，无需验证", "DFResultVerifyEditPlugin_0",
                        "hdtc-hrbm-formplugin", new Object[0]));
                return;
            }

            // The opened form reads df_scene_id and batch_number as custom params. The action id
            // "verify" is matched again in closedCallBack.
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("hrbm_dfresultverify");
            formShowParameter.setCustomParam("df_scene_id", scene.getLong("id"));
            formShowParameter.setCustomParam("batch_number", task.getString("batchnumber"));
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "verify"));
            this.getView().showForm(formShowParameter);
        }
    }

    private void showConfirmScopeView(long primaryKeyValue) {
        DynamicObject task = idfBatchTaskEntityService.queryOneById(primaryKeyValue);
        if (task != null) {
            DynamicObject scene = task.getDynamicObject("scene");
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("hrbm_dfconfirmscope");
            // A task without a scene passes 0L as the scene id instead of failing.
            formShowParameter.setCustomParam("df_scene_id", scene != null ? scene.getLong("id") : 0L);
            formShowParameter.setCustomParam("batch_number", task.getString("batchnumber"));
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "confirm_df_scope"));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Both callbacks refresh the list however the form was closed, because the callback does
        // not check the return data.
        if ("confirm_df_scope".equals(actionId) || "verify".equals(actionId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    private void taskRetryHandle(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // Only a selection of more than one row is cancelled; a single row passes.
        if (listSelectedData.size() > 1) {
            this.getView().showErrorNotification(RETRY_SIZE_MSG);
            args.setCancel(true);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new BatchTaskListDataProvider());
    }

    public void packageData(PackageDataEvent event) {
        Object source = event.getSource();
        DynamicObject rowData = event.getRowData();
        // Only operation-column cells are adjusted. Items are only ever hidden, never made
        // visible, so an item hidden elsewhere stays hidden. For example, a row with task status E
        // keeps data_rollback, ignore_exception and retry visible.
        if (source instanceof ListOperationColumnDesc) {
            List<String> opList = this.getOpList(rowData);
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
        // 任务状态
        String taskStatus = dy.getString("taskstatus");
        String verifyStatus = dy.getString("verifystatus");
        List<String> opList = new ArrayList<>();
        if ("I".equals(taskStatus)) {
            // 待核对
            opList.add("confirm_df_scope");
        } else if ("C".equals(taskStatus)) {
            // 已完成
            opList.addAll(getOpListByVerifyStatus(verifyStatus));
        } else if ("E".equals(taskStatus)) {
            // 执行失败
            opList.add("data_rollback");
            opList.add("ignore_exception");
            opList.add("retry");
        } else if ("RE".equals(taskStatus)) {
            // 回滚执行失败
            opList.add("ignore_rollback_exception");
            opList.add("retry_rollback");
        } else if ("RC".equals(taskStatus)) {
            // 回滚完成
            if ("W".equals(verifyStatus)) {
                opList.add("verify");
            }
        } else if ("STOP".equals(taskStatus)) {
            // 停止执行
            opList.add("retry");
        } else if ("STOP_R".equals(taskStatus)) {
            // 停止回滚
            opList.add("retry_rollback");
        }
        return opList;
    }

    /**
     * Mapping by verify status: W allows verify and data_rollback, S and F allow data_rollback
     * only, and any other value allows nothing.
     */
    private List<String> getOpListByVerifyStatus(String verifyStatus) {
        List<String> opList = new ArrayList<>();
        if ("W".equals(verifyStatus)) {
            // 待验证
            opList.add("verify");
            opList.add("data_rollback");
        } else if ("S".equals(verifyStatus)) {
            // 验证通过
            opList.add("data_rollback");
        } else if ("F".equals(verifyStatus)) {
            // 验证失败
            opList.add("data_rollback");
        }
        return opList;
    }
}
