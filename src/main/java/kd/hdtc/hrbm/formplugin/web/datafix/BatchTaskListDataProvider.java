/*
 * Adds a computed progress column to each page of batch-task list rows and rewrites some displayed
 * statuses. The page is first loaded by the base provider, then the sub-task records of those
 * batches are queried and grouped by batch id. Each batch's progress is the share of entry rows
 * held by completed sub-tasks. Rows whose status is P or R and whose job no longer runs are then
 * shown as STOP or STOP_R.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.property.TextProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @Description 校验/修复批次列表数据提供类
 */
public class BatchTaskListDataProvider extends ListDataProvider {

    /**
     * Both services are resolved once per provider instance and shared by every getData call.
     */
    private final IDFTaskEntityService taskEntityService = ServiceFactory.getService(IDFTaskEntityService.class);
    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    /**
     * 重写列表数据提供继承类，用于获取每条批次任务进度显示在列表
     *
     * @param start 起始数
     * @param limit 每页显示条数
     */
    @Override
    public DynamicObjectCollection getData(int start, int limit) {

        // Only the rows of the requested page are loaded, so the progress queries below cover just
        // those batch ids.
        DynamicObjectCollection pageData = super.getData(start, limit);

        // 获取id列表，用于后续获取详细任务信息
        List<Long> pkIds = pageData.stream().map(data -> data.getLong("id")).collect(Collectors.toList());

        // 根据批次任务id列表查询作业记录详细信息
        QFilter filter = new QFilter("batchtask.id", "in", pkIds);
        // 子任务作业记录不统计状态为"无"的
        filter.and(new QFilter("taskstatus", "!=", "NO"));
        // Sub-tasks are loaded with their entries, because progress is counted in entry rows
        // rather than in tasks.
        DynamicObject[] taskDys = taskEntityService.queryContainEntryDataByQFilter(
                new QFilter[]{filter});

        // 作业记录为空直接返回
        if (ArrayUtils.isEmpty(taskDys)) {
            // Without sub-tasks the dfprogress property is never registered, so the page is
            // returned with no progress column set.
            return pageData;
        }

        // 根据批次任务id进行分组
        Map<Long, List<DynamicObject>> batchTaskIdAndTaskDyListMap = Arrays.stream(taskDys).collect(
                Collectors.groupingBy(dy -> dy.getLong("batchtask.id")));

        // 批次作业列表注册“进度”字段
        DynamicObjectType dynamicObjectType = pageData.getDynamicObjectType();
        // dfprogress is not stored in the database, so it must be added to the row type before any
        // row can be set with it.
        registerProp(dynamicObjectType, "dfprogress");

        // 计算每条批次任务进度
        pageData.forEach(row -> {
            // 根据批次任务id获取详细任务
            long batchTaskId = row.getLong("id");
            // A batch in this page that has no remaining sub-task records shows 0%.
            List<DynamicObject> taskList = batchTaskIdAndTaskDyListMap.get(batchTaskId);
            if (CollectionUtils.isEmpty(taskList)) {
                row.set("dfprogress", "0%");
            } else {
                int finishCount = 0;
                int totalCount = 0;
                for (DynamicObject task : taskList) {
                    if ("C".equals(task.getString("taskstatus"))) {
                        // Only sub-tasks with status C count toward the finished total.
                        finishCount += task.getDynamicObjectCollection("entryentity").size();
                    }
                    // Every sub-task counts toward the total, whatever its status.
                    totalCount += task.getDynamicObjectCollection("entryentity").size();
                }
                // Integer division truncates the result. For example, a C task with 3 entries and
                // a pending task with 1 entry give 3*100/4 = 75, shown as "75%". With 1 finished
                // entry out of 3, the result is 33.
                int dfProgress = totalCount == 0 ? 0 : finishCount * 100 / totalCount;
                row.set("dfprogress", dfProgress + "%");
            }
        });

        // BOS作业任务状态，判断是否停止中-P,停止中-R
        Map<Long, TaskInfo> bosTaskMap = dataFixActionDomainService.dealBosJobTaskStatus(pkIds);
        // The status rewrite below runs only when the service returns a map.
        if (bosTaskMap != null) {
            pageData.forEach(row -> {
                long batchTaskId = row.getLong("id");
                TaskInfo taskInfo = bosTaskMap.get(batchTaskId);
                String currentStatus = row.getString("taskstatus");
                // A batch whose job is still running keeps its status.
                if (taskInfo != null && !taskInfo.isTaskEnd()) {
                    return;
                }
                // P is shown as STOP and R as STOP_R. All other statuses are left as they are.
                if (StringUtils.equals("P", currentStatus)) {
                    row.set("taskstatus", "STOP");
                } else if (StringUtils.equals("R", currentStatus)) {
                    row.set("taskstatus", "STOP_R");
                }
            });
        }
        return pageData;
    }

    /**
     * 注册未在表中出现的字段
     *
     * @param dynamicObjectType 字段属性
     * @param propName          属性名
     */
    private void registerProp(DynamicObjectType dynamicObjectType, String propName) {
        // The check keeps registration to one time per row type, even when the same type is reused
        // across pages.
        if (!dynamicObjectType.getProperties().containsKey(propName)) {
            TextProp textProp = new TextProp();
            textProp.setName(propName);
            textProp.setDisplayName(new LocaleString(propName));
            // The database ignores this property, so it is held only in memory for display.
            textProp.setDbIgnore(true);
            textProp.setAlias("");
            dynamicObjectType.registerSimpleProperty(textProp);
        }
    }
}
