/* Localised messages of the shared task pool; the %s slots are filled with String.format. */
package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

public enum SharedTaskPoolEnum {
    /**
     * Ends in " - ", so a name can be appended directly to form a page title.
     */
    TITLE_PREFIX("共享任务池 - ", "SharedTaskPoolEnum_0"),
    NEW_SHARED_TASK_POOL("新增共享任务池", "SharedTaskPoolEnum_1"),
    /**
     * The two %s slots sit side by side and are filled in order, for example
     * String.format(TASK_POOL_NAME.get(), a, b) gives a + b + the pool word.
     */
    TASK_POOL_NAME("%s%s共享任务池", "SharedTaskPoolEnum_2"),
    PROCESS_QUERYCONF_NAME("%s%s进行中任务查询", "SharedTaskPoolEnum_3"),
    PROCESS_QUERYLIST_NAME("%s%s进行中任务列表", "SharedTaskPoolEnum_4"),
    FINISHT_QUERYCONF_NAME("%s%s已完成任务查询", "SharedTaskPoolEnum_5"),
    FINISH_QUERYLIST_NAME("%s%s已完成任务列表", "SharedTaskPoolEnum_6"),
    BIZTASKENTITY_NOT_ALLOW_CREATE("该单据不允许创建共享任务池。", "SharedTaskPoolEnum_7"),
    QUERY_BIZTASKENTITY_FAIL("未查询到该单据的任务实体或历史任务实体。", "SharedTaskPoolEnum_8"),
    SOURCE_BILL_PROPERTY_CHANGE_TIP("更换对应单据将清空已添加的单据字段，确定要更换吗？", "SharedTaskPoolEnum_9"),
    PLEASE_INPUT_SOURCE_BILL("请先选择对应单据。", "SharedTaskPoolEnum_10"),
    /**
     * PROCESS_TAG and FINISH_TAG are plain words with no slots, which makes them suitable as
     * fillers for the slots of other messages.
     */
    PROCESS_TAG("进行中", "SharedTaskPoolEnum_11"),
    FINISH_TAG("已完成", "SharedTaskPoolEnum_12"),
    /**
     * The first slot comes before the task-list wording, and the second is the bill name that is
     * shown inside the quotation marks.
     */
    PROCESS_AND_FINISH_SAVE_TIP("%s任务列表未添加对应单据“%s”的字段，确定要保存吗？", "SharedTaskPoolEnum_13"),
    PLEASE_SELECT_DELETE_DATA("请选择要删除的行。", "SharedTaskPoolEnum_14"),
    /**
     * The text says only some rows were not deleted, so it suits a partial delete rather than a
     * failure of every row.
     */
    DELETE_TIP("部分行未删除。", "SharedTaskPoolEnum_15"),
    NOT_DELETE_TIP("预置字段不允许删除。", "SharedTaskPoolEnum_16");

    private final String message;
    private final String resourceId;

    SharedTaskPoolEnum(String message, String resourceId) {
        this.message = message;
        this.resourceId = resourceId;
    }

    /**
     * Same lookup as the other message enums: the text is loaded per call and formatting is left
     * to the caller.
     */
    public String get() {
        return ResManager.loadKDString(message, resourceId, "hdtc-hrbm-common");
    }
}
