/* Replacement for a sibling product's POJO: one field of the generated metadata. */
package kd.hdtc.hrdbs.common.pojo.metadata;

public class FieldParam {
    private String number;
    private String name;
    private String type;
    private FieldListParam fieldListParam;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FieldListParam getFieldListParam() {
        return fieldListParam;
    }

    public void setFieldListParam(FieldListParam fieldListParam) {
        this.fieldListParam = fieldListParam;
    }
}
