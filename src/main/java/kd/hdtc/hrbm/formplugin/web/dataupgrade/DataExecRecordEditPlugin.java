/*
 * Backs the edit form of one preset data package execution record: before the data is bound it
 * works out the run duration and copies failure messages into the failed detail rows. It also
 * drives a retry of every failed record for the same version and number. A "retry" click first
 * runs two guards: no upgrade may be running, and at least one failed record must exist. It then
 * always cancels the operation and asks for confirmation instead. Only a Yes answer, handled in
 * confirmCallBack, creates a background task and opens the retry progress form.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataExecRecordDomainService;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataFailRecordDomainService;
import kd.hdtc.hrbm.business.domain.dataupgrade.helper.DataUpgradeHelper;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 预置数据包执行记录编辑插件
 */
public class DataExecRecordEditPlugin extends HDTCDataBaseEdit implements DataUpgradeConstants {

    private static final String RETRY_IMPORT_CONFIRM_CLOSE = "retry_import_confirm_close";

    private static final String RETRY_CONFIRM = "retry_confirm";

    private static IDataExecRecordDomainService dataExecRecordDomainService = ServiceFactory.getService(IDataExecRecordDomainService.class);

    private static IDataFailRecordDomainService dataFailRecordDomainService = ServiceFactory.getService(IDataFailRecordDomainService.class);

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        this.getModel().beginInit();
        DynamicObject dataExecRecord = this.getModel().getDataEntity();
        Date start = dataExecRecord.getDate("starttime");
        Date end = dataExecRecord.getDate("endtime");
        // Duration is filled only when both start and end times are present; otherwise the field
        // keeps whatever the record already holds.
        if (!ObjectUtils.isEmpty(start) && !ObjectUtils.isEmpty(end)) {
            dataExecRecord.set("duration", DateTimeUtils.dateDiff("s", start, end));
        }
        // 执行明细的错误信息 需要从错误结果记录中获取
        DynamicObjectCollection entryEntities = dataExecRecord.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryEntities)) {
            this.getModel().endInit();
            this.getModel().setDataChanged(false);
            return;
        }
        // Only detail rows whose detailstatus is "2" are looked up, because the error text lives
        // in separate fail result records keyed by the detail id.
        List<Long> failEntryIds = entryEntities.stream()
                .filter(dy -> "2".equals(dy.getString("detailstatus")))
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(failEntryIds)) {
            this.getModel().endInit();
            this.getModel().setDataChanged(false);
            return;
        }
        QFilter filter = new QFilter("execrecorddetail", "in", failEntryIds);
        DynamicObject[] failRecord = dataFailRecordDomainService.getDataFailRecordArray("execrecorddetail, failresult", new QFilter[]{filter}, null);
        // If several fail records point to the same detail, the merge function keeps the first one
        // met.
        Map<Long, String> failMsgMap = Arrays.stream(failRecord).collect(Collectors.toMap(dy -> dy.getLong("execrecorddetail"), dy -> dy.getString("failresult"), (k1, k2) -> k1));
        // Rows with no matching fail record, including every row not in status "2", get null
        // written to errormsg.
        for (DynamicObject entry : entryEntities) {
            DynamicObjectUtils.setBigText(entry, "errormsg", failMsgMap.get(entry.getLong("id")));
        }
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        // The two guards short-circuit, so the user sees at most one tip; the operation itself is
        // always cancelled, and the real work starts only from the confirm callback.
        if ("retry".equals(key)) {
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
        // Only the callback id registered in beforeDoOperation together with a Yes result leads to
        // the retry; any other answer leaves the view unchanged.
        if (RETRY_CONFIRM.equals(callBackId) && MessageBoxResult.Yes.equals(event.getResult())) {
            showRetryProgress();
        }
    }

    /**
     * Collects the failed execution records for this record's version and number and passes them
     * to a "hrdt_hrbm_dataupgraderetry" background task and the progress form.
     */
    private void showRetryProgress() {
        DynamicObject dataExecRecord = this.getModel().getDataEntity();
        // 版本号
        String version = dataExecRecord.getString("version.name");
        // 获取执行失败的执行记录的主键集合、云列表、云名字
        DynamicObject[] dataExecRecordArray = dataExecRecordDomainService.getExecRecordByVersionAndNumber(dataExecRecord.getLong("version.id"),
                dataExecRecord.getString("number"));
        // Records are queried again rather than reused from the guard check, so the set reflects
        // the data at confirmation time; if none are failed by then, the method returns without
        // any tip.
        List<DynamicObject> execFailRecordList = Arrays.stream(dataExecRecordArray)
                .filter(dy -> "2".equals(dy.getString("executestatus")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(execFailRecordList)) {
            return;
        }
        List<Object> primaryKeys = execFailRecordList.stream().map(dy -> dy.getPkValue()).collect(Collectors.toList());
        List<String> cloudNumbers = new ArrayList<>(execFailRecordList.size());
        List<String> cloudNames = new ArrayList<>(execFailRecordList.size());
        // cloudNumbers and cloudNames are filled in the same order as primaryKeys, so index i of
        // each list describes the same record.
        for (DynamicObject record : execFailRecordList) {
            cloudNumbers.add(record.getString("bizmodelcloud.number"));
            cloudNames.add(record.getString("bizmodelcloud.name"));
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
        // The task is tied to the main view's page when one exists and otherwise to this form's
        // own page.
        String rootPageId = pageId;
        if (mainView != null) {
            rootPageId = mainView.getPageId();
        }
        Map<String, Object> params = showParameter.getCustomParams();
        // The background task is created from the parameters gathered so far; the returned taskId
        // is then set on the show parameter.
        String taskId = HRBackgroundTaskHelper.getInstance().createBaskgroundTask("hrdt_hrbm_dataupgraderetry", name, false, rootPageId, pageId, params);
        showParameter.setCustomParam("taskId", taskId);
        DataUpgradeHelper.showRetryProgressForm(this.getView(), params);
    }

    /**
     * Returns true and shows a tip when an upgrade may already be running, either because the
     * distributed lock has info or because the fixed schedule record has status "1".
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
     * Returns true and shows a tip when no record with this version and number has executestatus
     * "2".
     */
    private boolean checkNotExistsExecuteFailRecord() {
        DynamicObject dataExecRecord = this.getModel().getDataEntity();
        DynamicObject[] dataExecRecordArray = dataExecRecordDomainService.getExecRecordByVersionAndNumber(dataExecRecord.getLong("version.id"),
                dataExecRecord.getString("number"));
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
