/* Names and status codes of the preset data packages, their execution records and the upgrade. */
package kd.hdtc.hrbm.common.constant.dataupgrade;

public interface DataUpgradeConstants {

    String DATA_UPGRADE_ENTITY = "hrbm_dataupgrade";

    String DATA_EXEC_RECORD_ENTITY = "hrbm_dataexecrecord";

    String DATA_FAIL_RECORD_ENTITY = "hrbm_datafailrecord";

    String SCHEDULE_ENTITY = "sch_schedule";

    /** The schedule that upgrades the preset data packages. */
    String SCHEDULE_ID = "4IN7=GDPBW=4";

    String LOCK_KEY = "hdtc_hrbm_process_data_upgrade";

    String TIPS_FORM = "hrbm_dataupgradetips";

    String RETRY_PROGRESS_FORM = "hrbm_dataupgradeprogress";

    String STATUS_RUNNING = "1";

    String STATUS_FAILED = "2";

    String STATUS_FINISHED = "3";

    String PUBLISHED = "1";

    /** executeStatus of the tips dialog. */
    String TIPS_PENDING = "0";

    String TIPS_RUNNING = "1";

    String TIPS_FAILED = "2";
}
