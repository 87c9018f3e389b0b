/*
 * Works out the state of the preset data upgrade and tells the user about it: running while the
 * upgrade lock is held or the upgrade schedule runs, failed when the latest execution records hold
 * a failure, pending when a published data package has not been executed yet.
 */
package kd.hdtc.hrbm.business.domain.dataupgrade.helper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataExecRecordDomainService;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataUpgradeDomainService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Implements the constants interface only to use its names unqualified. It keeps no state, so the
 * single shared instance can serve every caller.
 */
public class DataUpgradeTipsHelper implements DataUpgradeConstants {

    private static final DataUpgradeTipsHelper INSTANCE = new DataUpgradeTipsHelper();

    public static DataUpgradeTipsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the modal tips form only when there is something to report, passing the status string
     * as the form's executeStatus custom parameter.
     */
    public void checkDataUpgradeSchedule(IFormView view) {
        String executeStatus = getExecuteStatus();
        if (executeStatus == null) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(TIPS_FORM);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("executeStatus", executeStatus);
        view.showForm(showParameter);
    }

    /**
     * The checks run in a fixed order and the first hit wins: running beats failed, and failed
     * beats pending. A null result means there is nothing to show.
     */
    private String getExecuteStatus() {
        DynamicObject schedule = new HRBaseServiceHelper(SCHEDULE_ENTITY).queryOne("id, status", SCHEDULE_ID);
        // A held lock covers a retry in progress, since the retry task takes the same key. A
        // missing schedule row counts as not running.
        if (DLock.getLockInfo(LOCK_KEY) != null || schedule != null && STATUS_RUNNING.equals(schedule.getString("status"))) {
            return TIPS_RUNNING;
        }
        IDataExecRecordDomainService execRecordService = ServiceFactory.getService(IDataExecRecordDomainService.class);
        DynamicObject[] latest = execRecordService.getLatestVerExecRecords();
        // Only records of the newest version are checked, so a failure left in an older version
        // does not raise this tip.
        if (Arrays.stream(latest).anyMatch(dy -> STATUS_FAILED.equals(dy.getString("executestatus")))) {
            return TIPS_FAILED;
        }
        DynamicObject[] published = ServiceFactory.getService(IDataUpgradeDomainService.class)
                .getDataUpgradeRecordArray("number, version", new QFilter[]{new QFilter("publishstatus", "=", PUBLISHED)}, null);
        // A published package is pending when no execution record has its number and version. One
        // such package is enough to return.
        for (DynamicObject dataUpgrade : published) {
            QFilter filter = new QFilter("number", "=", dataUpgrade.getString("number"))
                    .and(new QFilter("version", "=", dataUpgrade.getLong("version.id")));
            if (execRecordService.count(new QFilter[]{filter}) == 0) {
                return TIPS_PENDING;
            }
        }
        return null;
    }
}
