/* A field of a data-fix scene: its key, its remark and whether it is repaired. */
package kd.hdtc.hrbm.business.domain.datafix.bo;

public class DFFieldEntryBo {
    private final String fieldKey;
    private final String fieldRemark;
    private final String isDataFix;

    public DFFieldEntryBo(String fieldKey, String fieldRemark, String isDataFix) {
        this.fieldKey = fieldKey;
        this.fieldRemark = fieldRemark;
        this.isDataFix = isDataFix;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldRemark() {
        return fieldRemark;
    }

    public String getIsDataFix() {
        return isDataFix;
    }
}
