/* Data-fix tasks: the task trees of a batch, the status of a task tree and single tasks. */
package kd.hdtc.hrbm.business.domain.datafix;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBatchBo;

public interface IDataFixDomainService {

    /** The task trees of the batch, one per root task, parents before children; null for no tasks. */
    DataFixTaskBatchBo getAllTaskInfoByRBatchNumber(String batchNumber);

    /** Root task id to the status of its whole tree: errors first, then open work, C when all is done. */
    Map<Long, String> calculateTaskStatus(List<DynamicObject> rootTasks);

    DynamicObject queryDfTaskById(Long id);
}
