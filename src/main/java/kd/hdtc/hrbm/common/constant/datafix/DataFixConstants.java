/* Entity numbers and parameter keys of data-fix scenes and tasks. */
package kd.hdtc.hrbm.common.constant.datafix;

public class DataFixConstants {
    /**
     * Entity numbers of the data-fix scene, lineage, task, task batches, task data rows, check
     * page, temp file and log detail, all prefixed hrbm_.
     */
    public static final String DF_SCENE_INFO_ENTITY = "hrbm_dfsceneinfo";
    public static final String DF_BLOOD_RELATION_ENTITY = "hrbm_dfbloodrelation";
    public static final String DF_TASK_ENTITY = "hrbm_dftask";
    public static final String DF_TASK_BATCH_ENTITY = "hrbm_dftask_batch";
    public static final String DF_TASK_DATA_ENTITY = "hrbm_dftask_data";
    public static final String DF_CHECK_PAGE_ENTITY = "hrbm_dfcheckpage";
    public static final String DF_FILE_TMP_ENTITY = "hrbm_dffiletmp";
    public static final String DF_LOG_DETAIL_ENTITY = "hrbm_dflogdetail";
    /**
     * These two are parameter keys, not entity numbers. Each one's value is its own name.
     */
    public static final String DF_FIELDS = "DF_FIELDS";
    public static final String DF_LIST_FIELDS = "DF_LIST_FIELDS";

    /**
     * The private constructor stops this constant holder from being instantiated.
     */
    private DataFixConstants() {
    }
}
