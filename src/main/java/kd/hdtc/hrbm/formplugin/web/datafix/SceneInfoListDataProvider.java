/*
 * Adds computed columns to each page of the scene-info list. It loads the base page, fetches the
 * full scene records for those ids in one query, and registers non-persistent text properties on
 * the row type. It then fills isv from the scene entity's form metadata, and fieldcolumnap with
 * the comma-joined remarks of the entries flagged for data fix. Rows without a matching scene
 * record are left unchanged.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.property.TextProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * @description: 数据修复方案的表格查询数据
 */
public class SceneInfoListDataProvider extends ListDataProvider {
    private final DFSceneInfoEntityService dFsceneInfoEntityService = ServiceFactory.getService(DFSceneInfoEntityService.class);

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection pageData = super.getData(start, limit);
        // 根据主键id集合查询实体的dto
        List<Long> pkIds = (List<Long>) pageData.stream().map(data -> data.getLong("id")).collect(Collectors.toList());
        // One query covers the whole page instead of one query per row.
        DynamicObject[] dynamicObjects = dFsceneInfoEntityService.queryByIdList(pkIds);
        // When no records are found, the page is returned without the extra properties being
        // registered.
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return pageData;
        }
        // Indexes the records by id; Collectors.toMap throws IllegalStateException if two records
        // share an id.
        Map<Long,DynamicObject> sceneIdAndSceneInfoMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(
                dy -> dy.getLong("id"), Function.identity()));
        DynamicObjectType dynamicObjectType = pageData.getDynamicObjectType();
        // 注册属性
        registerProp(dynamicObjectType,"isv");
        // description is registered but is not filled in this method.
        registerProp(dynamicObjectType,"description");
        registerProp(dynamicObjectType,"fieldcolumnap");
        pageData.forEach(row -> {
            // 表格当前行
            long sceneId = row.getLong("id");
            // 根据主键id获取dto
           DynamicObject scene = sceneIdAndSceneInfoMap.get(sceneId);
           if (scene != null) {
               // 取出作用字段
               DynamicObjectCollection dfEntryCollection = scene.getDynamicObjectCollection("dffientryentity");
               // For example, entries with remarks A (flagged), B (not flagged) and C (flagged)
               // give "A,C".
               List<String> dfFieldNameList = dfEntryCollection.stream().filter(dfEntry-> dfEntry.getBoolean("isdatafix")).map(dfEntry -> dfEntry.getString("fieldremark")).collect(Collectors.toList());
               DynamicObject entity = scene.getDynamicObject("entity");
               // 根据实体标识查询获得是否是isv
               row.set("isv",  MetadataUtils.getFormMetadataByNumber(entity.getString("number")).getIsv());
               // 获得字段名称
               row.set("fieldcolumnap",String.join(",",dfFieldNameList));
           }
        });
        return pageData;
    }

    /**
     * Skips a property that already exists, so reloading pages on the same row type does not
     * register it twice.
     */
    private void registerProp(DynamicObjectType dynamicObjectType, String propName) {
        // 如果包含该属性，不作任何处理直接返回
        if (dynamicObjectType.getProperties().containsKey(propName)) {
            return;
        }
        TextProp textProp = new TextProp();
        // 设置属性名
        textProp.setName(propName);
        textProp.setDisplayName(new LocaleString(propName));
        // 不与数据库字段直接相关
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        // 注册属性
        dynamicObjectType.registerSimpleProperty(textProp);
    }
}
