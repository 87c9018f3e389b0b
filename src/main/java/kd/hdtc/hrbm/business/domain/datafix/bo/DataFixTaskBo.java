/* One data-fix task: its row, what it repairs, its blood-relation configuration and its parent task. */
package kd.hdtc.hrbm.business.domain.datafix.bo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.common.pojo.datafix.DataFixParam;

/**
 * Every field but parentTask is fixed at construction; parentTask stays null until setParentTask
 * is called.
 */
public class DataFixTaskBo {
    private final DynamicObject taskDynamicObject;
    private final DataFixParam dataFixParam;
    /**
     * The blood-relation configuration row that goes with this task.
     */
    private final DynamicObject dataFixConfigDy;
    private DataFixTaskBo parentTask;

    public DataFixTaskBo(DynamicObject taskDynamicObject, DataFixParam dataFixParam, DynamicObject dataFixConfigDy) {
        this.taskDynamicObject = taskDynamicObject;
        this.dataFixParam = dataFixParam;
        this.dataFixConfigDy = dataFixConfigDy;
    }

    /**
     * Read from the task row's "id" on every call rather than kept in a field.
     */
    public Long getTaskId() {
        return taskDynamicObject.getLong("id");
    }

    public DynamicObject getTaskDynamicObject() {
        return taskDynamicObject;
    }

    public DataFixParam getDataFixParam() {
        return dataFixParam;
    }

    public DynamicObject getDataFixConfigDy() {
        return dataFixConfigDy;
    }

    public DataFixTaskBo getParentTask() {
        return parentTask;
    }

    /**
     * Links the task into its tree after construction, so a parent can be wired up once both task
     * objects exist.
     */
    public void setParentTask(DataFixTaskBo parentTask) {
        this.parentTask = parentTask;
    }
}
