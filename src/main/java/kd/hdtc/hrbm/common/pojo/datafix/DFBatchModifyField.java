/* A field offered by the batch-modify dialog: its designer type, name, length, items and base data. */
package kd.hdtc.hrbm.common.pojo.datafix;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.ComboItem;

/**
 * Plain bean: every reference field is null and length is 0 until a setter runs, and each setter
 * keeps the object it is given.
 */
public class DFBatchModifyField {
    /**
     * The designer type name of the field, which tells which of the later fields apply.
     */
    private String fieldType;
    private LocaleString fieldName;
    /**
     * Stays 0 when no length is set, so 0 cannot be told apart from an unset length.
     */
    private int length;
    /**
     * The ComboItem entries offered for the field; setItemList stores the caller's list itself, so
     * later changes to that list show through here.
     */
    private List<ComboItem> itemList;
    /**
     * Entity number of the base data that a single base-data field refers to.
     */
    private String baseDataEntityNumber;
    /**
     * Entity number of the base data that a multi-select base-data field refers to.
     */
    private String mulBaseDataEntityNumber;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<ComboItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ComboItem> itemList) {
        this.itemList = itemList;
    }

    public String getBaseDataEntityNumber() {
        return baseDataEntityNumber;
    }

    public void setBaseDataEntityNumber(String baseDataEntityNumber) {
        this.baseDataEntityNumber = baseDataEntityNumber;
    }

    public String getMulBaseDataEntityNumber() {
        return mulBaseDataEntityNumber;
    }

    public void setMulBaseDataEntityNumber(String mulBaseDataEntityNumber) {
        this.mulBaseDataEntityNumber = mulBaseDataEntityNumber;
    }
}
