/* Replacement for a sibling product's POJO: what to generate into one entity's metadata. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.List;

public class MetadataGenParam {
    private BaseParam baseParam;
    private List<FieldParam> fieldParamList;

    public BaseParam getBaseParam() {
        return baseParam;
    }

    public void setBaseParam(BaseParam baseParam) {
        this.baseParam = baseParam;
    }

    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }

    public void setFieldParamList(List<FieldParam> fieldParamList) {
        this.fieldParamList = fieldParamList;
    }
}
