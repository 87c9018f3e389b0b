/*
 * The field types of logic-entity properties, as the type strings stored in their "fieldtype".
 * extField marks the types whose extended attributes are edited in a dialog of their own.
 */
package kd.hdtc.hrbm.business.common.metadatafield;

public enum FieldTypeEnum {
    TEXTFIELD("TextField", true),
    DECIMALFIELD("DecimalField", true),
    COMBOFIELD("ComboField", true),
    BILLSTATUSFIELD("BillStatusField", true),
    BASEDATAFIELD("BasedataField", true),
    HISBASEDATAFIELD("HisModelBasedataField", true),
    BASEDATAPROPFIELD("BasedataPropField", true),
    ASSISTANTFIELD("AssistantField", true),
    AMOUNTFIELD("AmountField", true),
    CURRENCYFIELD("CurrencyField", false),
    HRPERSONFIELD("HRPersonField", true),
    INTEGERFIELD("IntegerField", false),
    DATEFIELD("DateField", false),
    CHECKBOXFIELD("CheckBoxField", false);

    private final String type;
    private final boolean extField;

    FieldTypeEnum(String type, boolean extField) {
        this.type = type;
        this.extField = extField;
    }

    public String getType() {
        return type;
    }

    /** Whether a field of that type has extended attributes to edit. */
    public static boolean getExtField(String fieldType) {
        for (FieldTypeEnum e : values()) {
            if (e.type.equals(fieldType)) {
                return e.extField;
            }
        }
        return false;
    }
}
