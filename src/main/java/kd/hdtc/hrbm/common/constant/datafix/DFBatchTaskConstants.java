/* Status codes of data-fix tasks and batches, and the batch-list operations that change them. */
package kd.hdtc.hrbm.common.constant.datafix;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DFBatchTaskConstants {
    /** Initialised, waiting for the scope to be confirmed. */
    public static final String TASK_STATUS_INIT = "I";
    public static final String TASK_STATUS_COMPLETE = "C";
    public static final String TASK_STATUS_ERROR = "E";
    public static final String TASK_STATUS_ROLLBACK_ERROR = "RE";
    public static final String TASK_STATUS_ROLLBACK_COMPLETE = "RC";
    public static final String TASK_STATUS_RUNNING = "P";
    public static final String TASK_STATUS_ROLLING_BACK = "R";
    /** Left out of the confirmed scope; not counted in the progress. */
    public static final String TASK_STATUS_NONE = "NO";
    public static final String VERIFY_STATUS_WAIT = "W";

    public static final Set<String> NEED_REFRESH_BATCH_TASK_LIST_OP_SET = Collections.unmodifiableSet(new HashSet<>(
        Arrays.asList("data_rollback", "ignore_exception", "retry", "ignore_rollback_exception", "retry_rollback")));

    private DFBatchTaskConstants() {
    }
}
