/*
 * Gives the execution record list a "retry" action that re-runs every failed execution record of
 * the latest version. The flow matches the edit form's: guards in beforeDoOperation, an
 * always-cancelled operation with a confirmation prompt, then in confirmCallBack a background
 * retry task and a progress form. The record set comes from getLatestVerExecRecords, not from the
 * selected rows. The guards and the retry query it independently, so the retry uses the data as it
 * stands when the user confirms.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataExecRecordDomainService;
import kd.hdtc.hrbm.business.domain.dataupgrade.helper.DataUpgradeHelper;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 预置数据包执行记录列表插件
 */
public class DataExecRecordListPlugin extends HDTCDataBaseList implements DataUpgradeConstants {

    private static final String RETRY_CONFIRM = "retry_confirm";
    private static IDataExecRecordDomainService dataExecRecordDomainService = ServiceFactory.getService(IDataExecRecordDomainService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String key = formOperate.getOperateKey();
        if ("retry".equals(key)) {
            // When a guard fails the operation is cancelled and the guard has already shown its
            // tip; on success the operation is still cancelled, because the retry begins only
            // after the user confirms.
            if (checkExistsRunningTask() || checkNotExistsExecuteFailRecord()) {
                args.setCancel(true);
                return;
            }
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(RETRY_CONFIRM, this);
            getView().showConfirm(ResManager.loadKDString("是否重新执行所有失败状态的数据？", "DataUpgradeEdit_3",
                    "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener);
            args.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Both the matching callback id and a Yes result are required.
        if (RETRY_CONFIRM.equals(callBackId) && MessageBoxResult.Yes.equals(event.getResult())) {
            showRetryProgress();
        }
    }

    private void showRetryProgress() {
        // An empty result or no record with executestatus "2" ends the method silently; the guard
        // has normally reported these cases already.
        DynamicObject[] dataExecRecordArray = dataExecRecordDomainService.getLatestVerExecRecords();
        if (HDTCArrayUtils.isEmpty(dataExecRecordArray)) {
            return;
        }
        List<DynamicObject> execFailRecordList = Arrays.stream(dataExecRecordArray)
                .filter(dy -> "2".equals(dy.getString("executestatus")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(execFailRecordList)) {
            return;
        }
        List<Object> primaryKeys = execFailRecordList.stream().map(dy -> dy.getPkValue()).collect(Collectors.toList());
        // 版本号
        String version = execFailRecordList.get(0).getString("version.name");
        List<String> cloudNumbers = new ArrayList<>(execFailRecordList.size());
        List<String> cloudNames = new ArrayList<>(execFailRecordList.size());
        // The number and name lists are filled in the same order as primaryKeys, so entries at one
        // index belong together.
        for (DynamicObject dataExecRecord : execFailRecordList) {
            cloudNumbers.add(dataExecRecord.getString("bizmodelcloud.number"));
            cloudNames.add(dataExecRecord.getString("bizmodelcloud.name"));
        }
        // 拼接参数
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("primaryKeys", primaryKeys);
        showParameter.setCustomParam("version", version);
        showParameter.setCustomParam("cloudNumbers", cloudNumbers);
        showParameter.setCustomParam("cloudNames", cloudNames);
        showParameter.setCustomParam("openForm", "metadata");

        String name = ResManager.loadKDString("HR业务模型预置数据包导入", "DataExecRecordList_2", "hdtc-hrbm-formplugin");
        String pageId = getView().getPageId();
        IFormView mainView = getView().getMainView();
        String rootPageId = pageId;
        // The task is tied to the main view's page when there is one, otherwise to the list's own
        // page.
        if (mainView != null) {
            rootPageId = mainView.getPageId();
        }
        Map<String, Object> params = showParameter.getCustomParams();
        // The task is created with the parameters as they stand; the taskId returned is then added
        // to the show parameter.
        String taskId = HRBackgroundTaskHelper.getInstance().createBaskgroundTask("hrdt_hrbm_dataupgraderetry", name, false, rootPageId, pageId, params);
        showParameter.setCustomParam("taskId", taskId);
        DataUpgradeHelper.showRetryProgressForm(this.getView(), params);
    }

    /**
     * Blocks the retry when the upgrade lock has info or the fixed schedule record has status "1",
     * showing a different tip for each case.
     */
    private boolean checkExistsRunningTask() {
        // 查询锁
        DLockInfo lockInfo = DLock.getLockInfo("hdtc_hrbm_process_data_upgrade");
        if (null != lockInfo) {
            getView().showTipNotification(ResManager.loadKDString("当前存在其他进程正在升级预置数据包，请勿重复操作！",
                    "DataUpgradeEdit_6", "hdtc-hrbm-formplugin", new Object[0]));
            return true;
        }
        // 查询调度
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("sch_schedule");
        DynamicObject schedule = baseServiceHelper.queryOne("id, status", "4IN7=GDPBW=4");
        if ("1".equals(schedule.getString("status"))) {
            getView().showTipNotification(ResManager.loadKDString("请等待调度任务升级预置数据包完成！",
                    "DataUpgradeEdit_4", "hdtc-hrbm-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * Separates two empty cases with different tips: no records at all for the latest version, and
     * records present but none with executestatus "2".
     */
    private boolean checkNotExistsExecuteFailRecord() {
        DynamicObject[] dataExecRecordArray = dataExecRecordDomainService.getLatestVerExecRecords();
        if (HDTCArrayUtils.isEmpty(dataExecRecordArray)) {
            getView().showTipNotification(ResManager.loadKDString("执行记录为空，无可重试的执行记录。",
                    "DataExecRecordList_3", "hdtc-hrbm-formplugin", new Object[0]));
            return true;
        }
        List<DynamicObject> execFailRecordList = Arrays.stream(dataExecRecordArray)
                .filter(dy -> "2".equals(dy.getString("executestatus")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(execFailRecordList)) {
            getView().showTipNotification(ResManager.loadKDString("当前预置数据包无执行失败的执行记录。",
                    "DataUpgradeEdit_5", "hdtc-hrbm-formplugin", new Object[0]));
            return true;
        }
        return false;
    }
}
