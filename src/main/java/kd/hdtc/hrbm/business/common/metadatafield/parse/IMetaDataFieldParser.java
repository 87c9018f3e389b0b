/* Reads the configuration (fieldconfig JSON) of a property of one field type for its field-attribute dialog. */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

public interface IMetaDataFieldParser {
    /** The form id of the field-attribute dialog of this field type. */
    String getMetaDataNumber();

    /** The configuration as the dialog reads it (its "value" parameter); empty config gives null. */
    Object parseItems(String fieldConfig);

    /** The display text of the configuration (fieldextattrname). */
    String parseAlias(String fieldConfig);
}
