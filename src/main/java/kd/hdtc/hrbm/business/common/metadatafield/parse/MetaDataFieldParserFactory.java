/* The parser of each field type that has a field-attribute dialog. */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;

/**
 * Maps each field-type string from FieldTypeEnum to its parser; the ten types registered are
 * exactly those with extField true, so currency, integer, date and check-box fields get no parser.
 */
public class MetaDataFieldParserFactory {
    /**
     * Written only in the static block and read afterwards, so the plain HashMap is filled once
     * during class initialization.
     */
    private static final Map<String, IMetaDataFieldParser> PARSERS = new HashMap<>();

    static {
        // The second argument picks the alias rule; for a text field a config of
        // {"MinLength":1,"MaxLength":50} shows as "[1,50]".
        PARSERS.put(FieldTypeEnum.TEXTFIELD.getType(), new JsonMetaDataFieldParser("hrbm_textitem", "range"));
        PARSERS.put(FieldTypeEnum.DECIMALFIELD.getType(), new JsonMetaDataFieldParser("hrbm_decimalitem", "scale"));
        PARSERS.put(FieldTypeEnum.AMOUNTFIELD.getType(), new JsonMetaDataFieldParser("hrbm_amountitem", "caption"));
        // A combo config is a JSON list, and parseAlias joins the option captions of any list
        // before it looks at the rule.
        PARSERS.put(FieldTypeEnum.COMBOFIELD.getType(), new JsonMetaDataFieldParser("hrbm_comboitem", "options"));
        PARSERS.put(FieldTypeEnum.BILLSTATUSFIELD.getType(), new JsonMetaDataFieldParser("hrbm_billstatusitem", "status"));
        PARSERS.put(FieldTypeEnum.BASEDATAFIELD.getType(), new JsonMetaDataFieldParser("hrbm_basedatafielditem", "caption"));
        // History base-data fields open the same dialog form as plain base-data fields.
        PARSERS.put(FieldTypeEnum.HISBASEDATAFIELD.getType(), new JsonMetaDataFieldParser("hrbm_basedatafielditem", "caption"));
        PARSERS.put(FieldTypeEnum.BASEDATAPROPFIELD.getType(), new JsonMetaDataFieldParser("hrbm_basedatapropitem", "caption"));
        PARSERS.put(FieldTypeEnum.ASSISTANTFIELD.getType(), new JsonMetaDataFieldParser("hrbm_assistantitem", "caption"));
        PARSERS.put(FieldTypeEnum.HRPERSONFIELD.getType(), new JsonMetaDataFieldParser("hrbm_hrpersonitem", "caption"));
    }

    private MetaDataFieldParserFactory() {
    }

    /** The parser of the field type, or null when the type has no field-attribute dialog. */
    public static IMetaDataFieldParser getMetaDataFieldParser(String fieldType) {
        // A null type gives null, just as an unregistered type does.
        return fieldType == null ? null : PARSERS.get(fieldType);
    }
}
