/*
 * Data-fix tasks of a batch as trees: a task with root 0 is a root, every other task points at its
 * parent and its root. A task repairs one field of one entity; its data rows (entryentity) hold the
 * id of each row to repair and the new value. Its configuration is the blood relation numbered
 * "entity.field" of the task's scene.
 */
package kd.hdtc.hrbm.business.domain.datafix.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixDomainService;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixSingleRootTaskBo;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBatchBo;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBo;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DFBatchTaskConstants;
import kd.hdtc.hrbm.common.pojo.datafix.DataFixDataParam;
import kd.hdtc.hrbm.common.pojo.datafix.DataFixParam;

/**
 * No state is held beyond the two entity services, so building the trees reads everything fresh
 * from storage on each call.
 */
public class DataFixDomainServiceImpl implements IDataFixDomainService {

    /** Tree statuses in order of precedence: the first one found in a tree is the tree's status. */
    private static final String[] STATUS_PRECEDENCE = {DFBatchTaskConstants.TASK_STATUS_ERROR,
        DFBatchTaskConstants.TASK_STATUS_ROLLBACK_ERROR, DFBatchTaskConstants.TASK_STATUS_RUNNING,
        DFBatchTaskConstants.TASK_STATUS_ROLLING_BACK, DFBatchTaskConstants.TASK_STATUS_INIT};

    private final IDFTaskEntityService taskEntityService = ServiceFactory.getService(IDFTaskEntityService.class);
    private final IDFBloodRelationEntityService bloodRelationEntityService = ServiceFactory.getService(IDFBloodRelationEntityService.class);

    @Override
    public DataFixTaskBatchBo getAllTaskInfoByRBatchNumber(String batchNumber) {
        DynamicObject[] tasks = taskEntityService.query("*", new QFilter[]{new QFilter("batchnumber", "=", batchNumber)}, "number asc");
        if (tasks.length == 0) {
            return null;
        }
        // Insertion order keeps number order, so roots and siblings come out sorted by task
        // number.
        Map<Long, DataFixTaskBo> bos = new LinkedHashMap<>();
        Map<Long, List<DataFixTaskBo>> children = new HashMap<>();
        for (DynamicObject task : tasks) {
            bos.put(task.getLong("id"), new DataFixTaskBo(task, toDataFixParam(task), queryConfig(task)));
        }
        List<DataFixTaskBo> roots = new ArrayList<>();
        for (DataFixTaskBo bo : bos.values()) {
            // A parent id that is not in this batch, or 0, gives a null parent. That null ends the
            // inScope walk.
            DataFixTaskBo parent = bos.get(bo.getTaskDynamicObject().getLong("parent"));
            bo.setParentTask(parent);
            // A task with root 0 starts a tree even if it has a parent id.
            if (bo.getTaskDynamicObject().getLong("root") == 0L) {
                roots.add(bo);
            } else if (parent != null) {
                children.computeIfAbsent(parent.getTaskId(), k -> new ArrayList<>()).add(bo);
            }
        }
        List<DataFixSingleRootTaskBo> trees = new ArrayList<>();
        for (DataFixTaskBo root : roots) {
            List<DataFixTaskBo> all = new ArrayList<>();
            addTree(root, children, all);
            trees.add(new DataFixSingleRootTaskBo(root, all));
        }
        return new DataFixTaskBatchBo(batchNumber, trees);
    }

    /**
     * Pre-order: each task comes before its children, and children keep number order. For example,
     * root R with children A (which has child A1) and B gives R, A, A1, B.
     */
    private static void addTree(DataFixTaskBo task, Map<Long, List<DataFixTaskBo>> children, List<DataFixTaskBo> out) {
        out.add(task);
        for (DataFixTaskBo child : children.getOrDefault(task.getTaskId(), new ArrayList<>())) {
            addTree(child, children, out);
        }
    }

    /**
     * Each data entry row becomes one DataFixDataParam of id and new value, in entry order.
     */
    private static DataFixParam toDataFixParam(DynamicObject task) {
        DataFixParam param = new DataFixParam();
        param.setEntityNumber(task.getString("entitynumber"));
        param.setEntityName(new LocaleString(task.getString("entityname")));
        param.setField(task.getString("fieldkey"));
        param.setFieldName(new LocaleString(task.getString("fieldname")));
        List<DataFixDataParam> rows = new ArrayList<>();
        for (DynamicObject row : task.getDynamicObjectCollection("entryentity")) {
            rows.add(new DataFixDataParam(row.get("dataid"), row.get("newvalue")));
        }
        param.setDataFixDataParamList(rows);
        return param;
    }

    private DynamicObject queryConfig(DynamicObject task) {
        // The configuration number is the entity number and the field key joined by a dot, e.g.
        // "abc.code".
        QFilter filter = new QFilter("number", "=", task.getString("entitynumber") + "." + task.getString("fieldkey"));
        // A task with scene 0 matches a configuration of that number in any scene.
        if (task.getLong("scene") != 0L) {
            filter.and(new QFilter("scene", "=", task.getLong("scene")));
        }
        DynamicObject[] configs = bloodRelationEntityService.query("id,number,group,bizsubarea", new QFilter[]{filter});
        // If several configurations match, the first the query returns is used; none gives null.
        return configs.length == 0 ? null : configs[0];
    }

    @Override
    public Map<Long, String> calculateTaskStatus(List<DynamicObject> rootTasks) {
        List<Long> rootIds = new ArrayList<>();
        rootTasks.forEach(task -> rootIds.add(task.getLong("id")));
        QFilter filter = new QFilter("id", "in", rootIds);
        filter.or(new QFilter("root", "in", rootIds));
        Map<Long, List<String>> treeStatuses = new HashMap<>();
        for (DynamicObject task : taskEntityService.queryOriginalList("id,root,taskstatus", new QFilter[]{filter})) {
            // For example, a root with id 10 and two tasks with root 10 all fall under key 10.
            long root = task.getLong("root") == 0L ? task.getLong("id") : task.getLong("root");
            treeStatuses.computeIfAbsent(root, k -> new ArrayList<>()).add(task.getString("taskstatus"));
        }
        Map<Long, String> result = new HashMap<>();
        treeStatuses.forEach((root, statuses) -> result.put(root, treeStatus(statuses)));
        return result;
    }

    /**
     * The first status found in STATUS_PRECEDENCE wins. Otherwise the result is complete only when
     * every status is complete or none and at least one is complete, and the first status in the
     * list otherwise. For example, [complete, none] gives complete, [none, none] gives none, and
     * [rollback complete, complete] gives rollback complete.
     */
    static String treeStatus(List<String> statuses) {
        for (String status : STATUS_PRECEDENCE) {
            if (statuses.contains(status)) {
                return status;
            }
        }
        boolean done = statuses.stream().allMatch(s -> DFBatchTaskConstants.TASK_STATUS_COMPLETE.equals(s)
            || DFBatchTaskConstants.TASK_STATUS_NONE.equals(s));
        return done && statuses.contains(DFBatchTaskConstants.TASK_STATUS_COMPLETE) ? DFBatchTaskConstants.TASK_STATUS_COMPLETE : statuses.get(0);
    }

    @Override
    public DynamicObject queryDfTaskById(Long id) {
        return taskEntityService.queryOneByQFilter(new QFilter[]{new QFilter("id", "=", id)});
    }
}
