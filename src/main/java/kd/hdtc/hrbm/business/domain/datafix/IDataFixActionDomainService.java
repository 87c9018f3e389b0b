/* Running data-fix tasks, and the background jobs of batches. */
package kd.hdtc.hrbm.business.domain.datafix;

import java.util.List;
import java.util.Map;

import kd.bos.schedule.api.TaskInfo;

public interface IDataFixActionDomainService {

    /** Fixes the data rows of the chosen tasks of the batch, parents first; the others leave the scope. */
    void executeByTaskIdList(String batchNumber, List<Long> taskIds);

    /** Batch-task id to the background job still running it; batches without one are missing. */
    Map<Long, TaskInfo> dealBosJobTaskStatus(List<Long> batchTaskIds);
}
