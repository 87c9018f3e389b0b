/*
 * Runs data-fix tasks: each chosen task writes the new value into its field on every data row it
 * holds, parents before children, and logs each row. A task whose rows are all written is done
 * (C); a row that is missing or can't take the value fails the task (E) with the message. Tasks of
 * the batch that were not chosen leave the scope (NO). The batch then takes the status of its
 * tasks and waits for verification. A batch modification is a batch of one task, run at once.
 */
package kd.hdtc.hrbm.business.domain.datafix.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixDomainService;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixSingleRootTaskBo;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBatchBo;
import kd.hdtc.hrbm.business.domain.datafix.bo.DataFixTaskBo;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DFBatchTaskConstants;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;
import kd.hdtc.hrbm.common.pojo.datafix.DataFixDataParam;
import kd.hdtc.hrbm.common.pojo.datafix.DataFixParam;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class DataFixActionDomainServiceImpl implements IDataFixActionDomainService {

    /**
     * The three services are fetched once per instance. The domain service builds the task trees,
     * and the entity services save tasks and batch records.
     */
    private final IDataFixDomainService dataFixDomainService = ServiceFactory.getService(IDataFixDomainService.class);
    private final IDFTaskEntityService taskEntityService = ServiceFactory.getService(IDFTaskEntityService.class);
    private final IDFBatchTaskEntityService batchTaskEntityService = ServiceFactory.getService(IDFBatchTaskEntityService.class);

    @Override
    public void executeByTaskIdList(String batchNumber, List<Long> taskIds) {
        DataFixTaskBatchBo batch = dataFixDomainService.getAllTaskInfoByRBatchNumber(batchNumber);
        if (batch == null) {
            return;
        }
        // The batch record may be absent. execute and saveBatchStatus both accept null and then
        // skip the batch-level updates.
        DynamicObject batchTask = batchTaskEntityService.queryOneByBatchNumber(batchNumber);
        for (DataFixSingleRootTaskBo tree : batch.getTaskList()) {
            for (DataFixTaskBo task : tree.getAllTaskList()) {
                DynamicObject taskDy = task.getTaskDynamicObject();
                // Only ids listed exactly are run here. A listed parent does not pull in its
                // children, unlike executeTaskOperation, which uses inScope.
                if (taskIds.contains(task.getTaskId())) {
                    execute(task, batchTask);
                } else {
                    taskDy.set("taskstatus", DFBatchTaskConstants.TASK_STATUS_NONE);
                }
                // Every task is saved whether it ran or was set aside, so the status set in memory
                // reaches storage.
                taskEntityService.save(taskDy);
            }
        }
        saveBatchStatus(batchTask, batch);
    }

    @Override
    public void executeTaskOperation(String operateKey, String batchNumber, List<Long> taskIds) {
        DataFixTaskBatchBo batch = dataFixDomainService.getAllTaskInfoByRBatchNumber(batchNumber);
        if (batch == null) {
            return;
        }
        DynamicObject batchTask = batchTaskEntityService.queryOneByBatchNumber(batchNumber);
        List<DataFixTaskBo> tasks = new ArrayList<>();
        batch.getTaskList().forEach(tree -> tree.getAllTaskList().stream().filter(task -> taskIds == null || inScope(task, taskIds)).forEach(tasks::add));
        // data_rollback and retry_rollback match this suffix. ignore_rollback_exception does not,
        // but it writes no data rows, so its order does not matter.
        if (operateKey.endsWith("_rollback")) {
            // children are put back before their parents
            Collections.reverse(tasks);
        }
        for (DataFixTaskBo task : tasks) {
            DynamicObject taskDy = task.getTaskDynamicObject();
            String status = taskDy.getString("taskstatus");
            // retry re-runs TASK_STATUS_ERROR and TASK_STATUS_RUNNING tasks. data_rollback undoes
            // TASK_STATUS_COMPLETE and TASK_STATUS_ERROR tasks, and retry_rollback undoes
            // TASK_STATUS_ROLLBACK_ERROR and TASK_STATUS_ROLLING_BACK tasks. Because && binds
            // tighter than ||, each operation key is paired only with its own two statuses.
            if ("retry".equals(operateKey) && (DFBatchTaskConstants.TASK_STATUS_ERROR.equals(status) || DFBatchTaskConstants.TASK_STATUS_RUNNING.equals(status))) {
                execute(task, batchTask);
            } else if ("data_rollback".equals(operateKey) && (DFBatchTaskConstants.TASK_STATUS_COMPLETE.equals(status) || DFBatchTaskConstants.TASK_STATUS_ERROR.equals(status))
                    || "retry_rollback".equals(operateKey) && (DFBatchTaskConstants.TASK_STATUS_ROLLBACK_ERROR.equals(status) || DFBatchTaskConstants.TASK_STATUS_ROLLING_BACK.equals(status))) {
                rollback(task);
            } else if (operateKey.startsWith("ignore_") && DFBatchTaskConstants.TASK_STATUS_ERROR.equals(status)) {
                taskDy.set("taskstatus", DFBatchTaskConstants.TASK_STATUS_COMPLETE);
            } else if (operateKey.startsWith("ignore_") && DFBatchTaskConstants.TASK_STATUS_ROLLBACK_ERROR.equals(status)) {
                taskDy.set("taskstatus", DFBatchTaskConstants.TASK_STATUS_ROLLBACK_COMPLETE);
            }
            // Tasks whose status matched no case are saved unchanged.
            taskEntityService.save(taskDy);
        }
        saveBatchStatus(batchTask, batch);
    }

    @Override
    public void verify(String batchNumber, String verifyStatus) {
        QFilter filter = new QFilter("batchnumber", "=", batchNumber);
        for (DynamicObject batchTask : batchTaskEntityService.loadDynamicObjectArray(new QFilter[]{filter})) {
            batchTask.set("verifystatus", verifyStatus);
            batchTaskEntityService.save(batchTask);
        }
        for (DynamicObject task : taskEntityService.loadDynamicObjectArray(new QFilter[]{filter})) {
            task.set("verifystatus", verifyStatus);
            taskEntityService.save(task);
        }
    }

    /**
     * Walks from the task up through its parents, returning true as soon as the task or any
     * ancestor is listed. For example, with list [A], a task C whose parent B has parent A is in
     * scope. The walk ends at a root, whose parent is null.
     */
    private static boolean inScope(DataFixTaskBo task, List<Long> taskIds) {
        for (DataFixTaskBo t = task; t != null; t = t.getParentTask()) {
            if (taskIds.contains(t.getTaskId())) {
                return true;
            }
        }
        return false;
    }

    /** Puts back the old value of each row the task fixed, latest fix first: rolled back (RC), or RE with the rows that could not be. */
    private void rollback(DataFixTaskBo task) {
        DataFixParam param = task.getDataFixParam();
        List<String> errors = new ArrayList<>();
        // Loading by id descending puts the most recent fix first, so a row fixed twice ends at
        // the value it had before the first fix.
        DynamicObject[] logs = BusinessDataServiceHelper.load(DataFixConstants.DF_LOG_DETAIL_ENTITY, "dataid,oldvalue",
                new QFilter[]{new QFilter("task", "=", task.getTaskId())}, "id desc");
        for (DynamicObject log : logs) {
            // Each logged row is reloaded and given its old value back. A missing row or an
            // unconvertible value adds an error, and no new log is written for a rollback.
            write(BusinessDataServiceHelper.loadSingle(log.get("dataid"), param.getEntityNumber()), param, log.get("dataid"), log.get("oldvalue"), errors);
        }
        finish(task.getTaskDynamicObject(), errors, DFBatchTaskConstants.TASK_STATUS_ROLLBACK_COMPLETE, DFBatchTaskConstants.TASK_STATUS_ROLLBACK_ERROR);
    }

    /** The batch takes the status of its tasks, as a task tree does. */
    private void saveBatchStatus(DynamicObject batchTask, DataFixTaskBatchBo batch) {
        // A batch without its batch record gets no status update at all.
        if (batchTask == null) {
            return;
        }
        List<String> statuses = new ArrayList<>();
        // The statuses come from the in-memory task objects, which already carry the changes made
        // in this call.
        batch.getTaskList().forEach(tree -> tree.getAllTaskList().forEach(task -> statuses.add(task.getTaskDynamicObject().getString("taskstatus"))));
        batchTask.set("taskstatus", DataFixDomainServiceImpl.treeStatus(statuses));
        batchTaskEntityService.save(batchTask);
    }

    /** Writes the task's rows: done (C), or failed (E) with the messages of the rows that could not be written. */
    private void execute(DataFixTaskBo task, DynamicObject batchTask) {
        DataFixParam param = task.getDataFixParam();
        DynamicObject taskDy = task.getTaskDynamicObject();
        List<String> errors = new ArrayList<>();
        for (DataFixDataParam data : param.getDataFixDataParamList()) {
            DynamicObject row = BusinessDataServiceHelper.loadSingle(data.getDataId(), param.getEntityNumber());
            // The old value is read before the write so the log can keep it for a later rollback.
            Object oldValue = row == null ? null : row.get(param.getField());
            // Only rows that were actually written are logged, so a rollback never touches rows
            // that failed.
            if (write(row, param, data.getDataId(), data.getNewValue(), errors)) {
                log(taskDy, batchTask, data, oldValue);
            }
        }
        finish(taskDy, errors, DFBatchTaskConstants.TASK_STATUS_COMPLETE, DFBatchTaskConstants.TASK_STATUS_ERROR);
        // Verification is reset to waiting whether the task completed or failed. The batch record
        // is changed only in memory here and is saved later by saveBatchStatus.
        taskDy.set("verifystatus", DFBatchTaskConstants.VERIFY_STATUS_WAIT);
        if (batchTask != null) {
            batchTask.set("verifystatus", DFBatchTaskConstants.VERIFY_STATUS_WAIT);
        }
    }

    /** Gives the data row's field the value and saves the row; false, with the message added, when it can't. */
    private static boolean write(DynamicObject row, DataFixParam param, Object dataId, Object value, List<String> errors) {
        if (row == null) {
            errors.add(String.format("%s %s: no data row", param.getEntityNumber(), dataId));
            return false;
        }
        try {
            // The raw value is converted to the property's kind first. A parse failure such as
            // NumberFormatException is caught below and turned into a row error.
            row.set(param.getField(), convert(row.getDynamicObjectType().getProperty(param.getField()), value));
        } catch (RuntimeException e) {
            errors.add(String.format("%s %s: %s is no value of %s", param.getEntityNumber(), dataId, value, param.getField()));
            return false;
        }
        // Each row is saved on its own as soon as it is set.
        SaveServiceHelper.save(new DynamicObject[]{row});
        return true;
    }

    private static void finish(DynamicObject taskDy, List<String> errors, String doneStatus, String failedStatus) {
        // An empty error list gives the done status and an empty message. Otherwise the messages
        // are joined with line breaks, and the same text goes into both errormsg and errormsg_tag.
        taskDy.set("taskstatus", errors.isEmpty() ? doneStatus : failedStatus);
        taskDy.set("errormsg", String.join("\n", errors));
        taskDy.set("errormsg_tag", String.join("\n", errors));
    }

    @Override
    public String batchModify(long sceneId, String entityNumber, String field, List<Long> dataIds, String newValue) {
        // The generated id serves as both the batch's number and its batch number. The single task
        // is numbered with "-1" added to it.
        String batchNumber = ID.genStringId();
        DynamicObject batchTask = BusinessDataServiceHelper.newDynamicObject(DataFixConstants.DF_TASK_BATCH_ENTITY);
        batchTask.set("number", batchNumber);
        batchTask.set("batchnumber", batchNumber);
        batchTask.set("scene", sceneId);
        batchTask.set("taskstatus", DFBatchTaskConstants.TASK_STATUS_INIT);
        batchTaskEntityService.save(batchTask);
        MainEntityType type = MetadataUtils.getMainEntityType(entityNumber);
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject(DataFixConstants.DF_TASK_ENTITY);
        task.set("number", batchNumber + "-1");
        task.set("batchnumber", batchNumber);
        task.set("batchtask", batchTask);
        task.set("scene", sceneId);
        // A root of 0 makes the task a root, so getAllTaskInfoByRBatchNumber puts it in a tree of
        // its own.
        task.set("root", 0L);
        task.set("taskstatus", DFBatchTaskConstants.TASK_STATUS_INIT);
        task.set("entitynumber", entityNumber);
        task.set("entityname", type.getDisplayName().getLocaleValue());
        task.set("fieldkey", field);
        task.set("fieldname", type.getProperty(field).getDisplayName().getLocaleValue());
        for (Long dataId : dataIds) {
            DynamicObject row = task.getDynamicObjectCollection("entryentity").addNew();
            row.set("dataid", dataId);
            row.set("newvalue", newValue);
        }
        // The task must be saved before it is run, because executeByTaskIdList reloads the batch's
        // tasks by batch number.
        taskEntityService.save(task);
        // the rows the task's data list shows, saved at once
        List<DynamicObject> dataRows = new ArrayList<>();
        for (Long dataId : dataIds) {
            DynamicObject data = BusinessDataServiceHelper.newDynamicObject(DataFixConstants.DF_TASK_DATA_ENTITY);
            data.set("task", task);
            data.set("dataid", dataId);
            data.set("newvalue", newValue);
            dataRows.add(data);
        }
        SaveServiceHelper.save(dataRows.toArray(new DynamicObject[0]));
        // Only this task's id is passed, so it is the only task executed.
        executeByTaskIdList(batchNumber, Collections.singletonList(task.getLong("id")));
        return dataFixDomainService.queryDfTaskById(task.getLong("id")).getString("errormsg");
    }

    private static Object convert(DynamicProperty property, Object value) {
        // Values that are not strings, and fields with no matching property, pass through
        // unchanged.
        if (property == null || value == null || !(value instanceof String)) {
            return value;
        }
        String text = (String) value;
        // Parsing follows the property kind. For example, "12.50" on a decimal gives BigDecimal
        // 12.50, and "3,7" on multi-select base data gives [3, 7]. Boolean.valueOf maps any text
        // other than "true" (in any case) to false, without an error.
        switch (property.getKind()) {
            case "integer":
                return Integer.valueOf(text);
            case "long":
            case "basedata":
                return Long.valueOf(text);
            case "decimal":
                return new BigDecimal(text);
            case "boolean":
                return Boolean.valueOf(text);
            case "mulbasedata":
                // the picked ids, joined by commas
                return text.isEmpty() ? new ArrayList<>() : Arrays.stream(text.split(",")).map(Long::valueOf).collect(Collectors.toList());
            default:
                return text;
        }
    }

    private static void log(DynamicObject taskDy, DynamicObject batchTask, DataFixDataParam data, Object oldValue) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(DataFixConstants.DF_LOG_DETAIL_ENTITY);
        log.set("batchnumber", taskDy.getString("batchnumber"));
        log.set("batchtask", batchTask);
        log.set("task", taskDy.getLong("id"));
        log.set("dataid", data.getDataId());
        // A multi-select old value is flattened to its ids joined by commas, e.g. "3,7". This is
        // the same form that convert parses back when rolling back.
        if (oldValue instanceof DynamicObjectCollection) {
            oldValue = ((DynamicObjectCollection) oldValue).stream().map(item -> String.valueOf(item.get("fbasedataid.id"))).collect(Collectors.joining(","));
        }
        // A single base-data value is logged as its primary key, which convert turns back into a
        // Long for a basedata field.
        log.set("oldvalue", oldValue instanceof DynamicObject ? ((DynamicObject) oldValue).getPkValue() : oldValue);
        log.set("newvalue", data.getNewValue());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    @Override
    public Map<Long, TaskInfo> dealBosJobTaskStatus(List<Long> batchTaskIds) {
        // Batches run within the request that confirms them, never as background jobs, so no job is running one.
        return new HashMap<>();
    }
}
