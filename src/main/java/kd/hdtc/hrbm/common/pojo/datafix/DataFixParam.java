/* What a data-fix task repairs: the field of an entity and the data rows with their new values. */
package kd.hdtc.hrbm.common.pojo.datafix;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Bean without checks: entity and field are identified by number and key, and the names are
 * carried only as localised text.
 */
public class DataFixParam {
    /**
     * Number of the entity whose rows are repaired; entityName is its localised name.
     */
    private String entityNumber;
    private LocaleString entityName;
    /**
     * Key of the field that receives the new values; fieldName is its localised name.
     */
    private String field;
    private LocaleString fieldName;
    /**
     * Each entry pairs a row id with the value its field gets; the list is null until set, and the
     * setter keeps the given list.
     */
    private List<DataFixDataParam> dataFixDataParamList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public LocaleString getEntityName() {
        return entityName;
    }

    public void setEntityName(LocaleString entityName) {
        this.entityName = entityName;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public List<DataFixDataParam> getDataFixDataParamList() {
        return dataFixDataParamList;
    }

    public void setDataFixDataParamList(List<DataFixDataParam> dataFixDataParamList) {
        this.dataFixDataParamList = dataFixDataParamList;
    }
}
