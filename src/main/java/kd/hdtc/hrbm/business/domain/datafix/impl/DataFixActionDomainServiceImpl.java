/*
 * Runs data-fix tasks: each chosen task writes the new value into its field on every data row it
 * holds, parents before children, and logs each row. A task whose rows are all written is done
 * (C); a row that is missing fails the task (E) with the message. Tasks of the batch that were not
 * chosen leave the scope (NO). The batch then takes E when a task failed, else C, and waits for
 * verification.
 */
package kd.hdtc.hrbm.business.domain.datafix.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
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

public class DataFixActionDomainServiceImpl implements IDataFixActionDomainService {

    private final IDataFixDomainService dataFixDomainService = ServiceFactory.getService(IDataFixDomainService.class);
    private final IDFTaskEntityService taskEntityService = ServiceFactory.getService(IDFTaskEntityService.class);
    private final IDFBatchTaskEntityService batchTaskEntityService = ServiceFactory.getService(IDFBatchTaskEntityService.class);

    @Override
    public void executeByTaskIdList(String batchNumber, List<Long> taskIds) {
        DataFixTaskBatchBo batch = dataFixDomainService.getAllTaskInfoByRBatchNumber(batchNumber);
        if (batch == null) {
            return;
        }
        DynamicObject batchTask = batchTaskEntityService.queryOneByBatchNumber(batchNumber);
        boolean failed = false;
        for (DataFixSingleRootTaskBo tree : batch.getTaskList()) {
            for (DataFixTaskBo task : tree.getAllTaskList()) {
                DynamicObject taskDy = task.getTaskDynamicObject();
                if (taskIds.contains(task.getTaskId())) {
                    failed |= !execute(task, batchTask);
                } else {
                    taskDy.set("taskstatus", DFBatchTaskConstants.TASK_STATUS_NONE);
                }
                taskEntityService.save(taskDy);
            }
        }
        if (batchTask != null) {
            batchTask.set("taskstatus", failed ? DFBatchTaskConstants.TASK_STATUS_ERROR : DFBatchTaskConstants.TASK_STATUS_COMPLETE);
            batchTask.set("verifystatus", DFBatchTaskConstants.VERIFY_STATUS_WAIT);
            batchTaskEntityService.save(batchTask);
        }
    }

    /** Writes the task's rows; false when one of them could not be written. */
    private boolean execute(DataFixTaskBo task, DynamicObject batchTask) {
        DataFixParam param = task.getDataFixParam();
        DynamicObject taskDy = task.getTaskDynamicObject();
        List<String> errors = new ArrayList<>();
        for (DataFixDataParam data : param.getDataFixDataParamList()) {
            DynamicObject row = BusinessDataServiceHelper.loadSingle(data.getDataId(), param.getEntityNumber());
            if (row == null) {
                errors.add(String.format("%s %s: no data row", param.getEntityNumber(), data.getDataId()));
                continue;
            }
            Object oldValue = row.get(param.getField());
            row.set(param.getField(), convert(row.getDynamicObjectType().getProperty(param.getField()), data.getNewValue()));
            SaveServiceHelper.save(new DynamicObject[]{row});
            log(taskDy, batchTask, data, oldValue);
        }
        taskDy.set("taskstatus", errors.isEmpty() ? DFBatchTaskConstants.TASK_STATUS_COMPLETE : DFBatchTaskConstants.TASK_STATUS_ERROR);
        taskDy.set("verifystatus", DFBatchTaskConstants.VERIFY_STATUS_WAIT);
        taskDy.set("errormsg", String.join("\n", errors));
        return errors.isEmpty();
    }

    private static Object convert(DynamicProperty property, Object value) {
        if (property == null || value == null || !(value instanceof String)) {
            return value;
        }
        String text = (String) value;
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
