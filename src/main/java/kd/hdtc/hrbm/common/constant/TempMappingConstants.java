/* Ids of the template mappings (hrbm_tempmapping) the designer refers to by name. */
package kd.hdtc.hrbm.common.constant;

public interface TempMappingConstants {
    /** Template mapping of plain base data. */
    Long BASEDATA_TEMPLATE_ID = 900001L;

    /** Template mapping of organisation-controlled base data. */
    Long ORG_BASEDATA_TEMPLATE_ID = 900002L;
}
