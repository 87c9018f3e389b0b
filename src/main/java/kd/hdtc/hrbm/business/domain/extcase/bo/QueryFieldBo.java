/* A field of a parsed query: its full number and name, its type and the complex field it belongs to. */
package kd.hdtc.hrbm.business.domain.extcase.bo;

public class QueryFieldBo {
    private String entityNumber;
    private String entityName;
    private String fieldName;
    private String fullFieldNumber;
    private String fullFieldName;
    private String fieldType;
    private String belongComplexFieldType;
    private boolean complexType;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** The field's own key. */
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** entity.field, or entity.field.subfield for a field of a base-data field. */
    public String getFullFieldNumber() {
        return fullFieldNumber;
    }

    public void setFullFieldNumber(String fullFieldNumber) {
        this.fullFieldNumber = fullFieldNumber;
    }

    /** The display names along the path, joined with dots. */
    public String getFullFieldName() {
        return fullFieldName;
    }

    public void setFullFieldName(String fullFieldName) {
        this.fullFieldName = fullFieldName;
    }

    /** The host property type, such as TextProp, BasedataProp or BigIntProp. */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /** The type of the complex field this field belongs to; null for a top-level field. */
    public String getBelongComplexFieldType() {
        return belongComplexFieldType;
    }

    public void setBelongComplexFieldType(String belongComplexFieldType) {
        this.belongComplexFieldType = belongComplexFieldType;
    }

    /** True for a field that holds other fields (a base-data field). */
    public boolean isComplexType() {
        return complexType;
    }

    public void setComplexType(boolean complexType) {
        this.complexType = complexType;
    }
}
