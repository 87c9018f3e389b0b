/* Running data-fix tasks, and the background jobs of batches. */
package kd.hdtc.hrbm.business.domain.datafix;

import java.util.List;
import java.util.Map;

import kd.bos.schedule.api.TaskInfo;

public interface IDataFixActionDomainService {

    /** Fixes the data rows of the chosen tasks of the batch, parents first; the others leave the scope. */
    void executeByTaskIdList(String batchNumber, List<Long> taskIds);

    /**
     * Makes a batch of the scene with one task that gives the field of the entity's data rows the
     * new value, and runs it; the task's error message, empty when it is done.
     */
    String batchModify(long sceneId, String entityNumber, String field, List<Long> dataIds, String newValue);

    /**
     * A state operation of the task lists on the batch's tasks, or on the given tasks with their
     * sub-tasks: retry runs the failed (or stopped) ones again, data_rollback puts back the old
     * values of the fixed ones, retry_rollback does so again for failed (or stopped) rollbacks,
     * ignore_exception and ignore_rollback_exception take them out of E and RE.
     */
    void executeTaskOperation(String operateKey, String batchNumber, List<Long> taskIds);

    /** Gives the batch and its tasks the verdict of their verification (S passed, F failed). */
    void verify(String batchNumber, String verifyStatus);

    /** Batch-task id to the background job still running it; batches without one are missing. */
    Map<Long, TaskInfo> dealBosJobTaskStatus(List<Long> batchTaskIds);
}
