/*
 * Extension templates: the fields of a platform template entity become property rows of a logic
 * entity that extends it.
 */
package kd.hdtc.hrbm.business.common.util;

import java.util.LinkedList;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class ExtTemplateUtils {
    private ExtTemplateUtils() {
    }

    /**
     * Appends one row per simple field of the template entity that is not excluded: name, key,
     * field type and the next index of propIndexList, marked extend.
     */
    public static void handleExtTemplateField(boolean extend, Set<String> excludeColumns, String platTemplateId,
                                              DynamicObjectCollection entryEntity, LinkedList<Integer> propIndexList) {
        for (IDataEntityProperty property : MetadataUtils.getMainEntityType(platTemplateId).getProperties().values()) {
            DynamicProperty field = (DynamicProperty) property;
            String fieldType = fieldTypeOf(field.getKind());
            if ("id".equals(field.getName()) || fieldType == null || excludeColumns != null && excludeColumns.contains(field.getName())) {
                continue;
            }
            DynamicObject row = entryEntity.addNew();
            row.set("epropkey", field.getName());
            row.set("ename", field.getDisplayName() == null || field.getDisplayName().getLocaleValue() == null
                ? field.getName() : field.getDisplayName().getLocaleValue());
            row.set("fieldtype", fieldType);
            row.set("eindex", propIndexList.poll());
            row.set("proptype", "10");
            row.set("extend", extend);
        }
    }

    /** The field type of a template field's kind; null for entries and other composite kinds. */
    private static String fieldTypeOf(String kind) {
        switch (kind == null ? "" : kind) {
            case "text":
            case "muliLang":
                return FieldTypeEnum.TEXTFIELD.getType();
            case "integer":
            case "long":
                return FieldTypeEnum.INTEGERFIELD.getType();
            case "decimal":
                return FieldTypeEnum.DECIMALFIELD.getType();
            case "date":
            case "datetime":
                return FieldTypeEnum.DATEFIELD.getType();
            case "boolean":
                return FieldTypeEnum.CHECKBOXFIELD.getType();
            case "combo":
                return FieldTypeEnum.COMBOFIELD.getType();
            case "basedata":
                return FieldTypeEnum.BASEDATAFIELD.getType();
            default:
                return null;
        }
    }
}
