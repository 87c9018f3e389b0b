/* Localised messages of the business-model designer. */
package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

public enum BizModelMsgEnum {
    /**
     * The %s is left in the loaded text, so the caller fills it with String.format and the
     * selected property.
     */
    CURR_SELECT_PROP_NOT_DELETE("当前选中的属性%s不是当前开发商新增的属性或为模板扩展属性，不允许删除。", "BizModelMsgEnum_0"),
    DELETE_ENTRYENTITY_ENSURE_TIP("属性%s已生效，删除后将同步删除对应的字段，确定要删除吗？", "BizModelMsgEnum_1"),
    PROP_TYPE_VALUE_IS_EMPTY_TIP("属性“%s”的字段类型属性不能为空。", "BizModelMsgEnum_2"),
    MISS_REQUIERD_TIP("缺少必填项", "BizModelMsgEnum_3"),
    PLEASE_ENTER_THE_SEARCH_CONTENT("请输入搜索内容。", "BizModelMsgEnum_4"),
    SEARCH_FINISH("搜索完成。", "BizModelMsgEnum_5"),
    NOT_DESCRIPTION("暂无描述", "BizModelMsgEnum_6");

    /**
     * Chinese source text, passed to ResManager as the default text for resourceId.
     */
    private final String message;
    private final String resourceId;

    BizModelMsgEnum(String message, String resourceId) {
        this.message = message;
        this.resourceId = resourceId;
    }

    /**
     * Looked up again on each call in the hdtc-hrbm-common resource project, so the text follows
     * the current language; no placeholder is filled here.
     */
    public String get() {
        return ResManager.loadKDString(message, resourceId, "hdtc-hrbm-common");
    }
}
