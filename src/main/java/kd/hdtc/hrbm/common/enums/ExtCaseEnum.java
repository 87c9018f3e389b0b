/* Extension cases (rows of hrbm_extcase) that the designer refers to by name. */
package kd.hdtc.hrbm.common.enums;

/**
 * Each constant carries the id of an hrbm_extcase row; the first is 800001, and the rest run from
 * 800011 to 800019.
 */
public enum ExtCaseEnum {
    BASEDATA_EXT_ENTITY(800001L),
    PERSON_BILL_ADD_ENTRY(800011L),
    PERSON_BILL_EXT_FIELD(800012L),
    PERSON_BILL_ADD_ENTRY_EXT(800013L),
    PERSON_BILL_ADD_EXT(800014L),
    CONTRACT_APPLY_FILED(800015L),
    BIZ_BILL_IMPORT_EXT(800016L),
    TRANSFERBLL_EXT_FIELD(800017L),
    PARTTIMEAPPLYBILL_EXT_FIELD(800018L),
    REGBASEBILL_EXT_FIELD(800019L);

    private final long id;

    ExtCaseEnum(long id) {
        this.id = id;
    }

    /**
     * Returns the primitive id boxed as a Long, so callers can compare it with equals against a
     * Long primary key.
     */
    public Long getId() {
        return id;
    }

    /**
     * The id as decimal text, for example "800016", for matching against ids read with getString.
     */
    public String getStrId() {
        return String.valueOf(id);
    }
}
