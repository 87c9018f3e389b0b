/* The task tree under one root task; every task of the tree comes after its parent. */
package kd.hdtc.hrbm.business.domain.datafix.bo;

import java.util.List;

public class DataFixSingleRootTaskBo {
    private final DataFixTaskBo rootTask;
    private final List<DataFixTaskBo> allTaskList;

    public DataFixSingleRootTaskBo(DataFixTaskBo rootTask, List<DataFixTaskBo> allTaskList) {
        this.rootTask = rootTask;
        this.allTaskList = allTaskList;
    }

    public DataFixTaskBo getRootTask() {
        return rootTask;
    }

    /** The root and all tasks under it, parents first. */
    public List<DataFixTaskBo> getAllTaskList() {
        return allTaskList;
    }
}
