/* Replacement for a sibling product's enum: generate metadata as the developer's own or as an extension. */
package kd.hdtc.hrdbs.common.enums;

public enum MetadataGenTypeEnum {
    NORMAL_METADATA,
    EXTEND_METADATA
}
