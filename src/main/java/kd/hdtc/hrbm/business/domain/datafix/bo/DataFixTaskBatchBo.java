/* All task trees of one data-fix batch. */
package kd.hdtc.hrbm.business.domain.datafix.bo;

import java.util.List;

/**
 * The task list is stored as passed, not copied.
 */
public class DataFixTaskBatchBo {
    private final String batchNumber;
    /**
     * One entry per root task of the batch; each entry holds that root's whole tree.
     */
    private final List<DataFixSingleRootTaskBo> taskList;

    public DataFixTaskBatchBo(String batchNumber, List<DataFixSingleRootTaskBo> taskList) {
        this.batchNumber = batchNumber;
        this.taskList = taskList;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public List<DataFixSingleRootTaskBo> getTaskList() {
        return taskList;
    }
}
