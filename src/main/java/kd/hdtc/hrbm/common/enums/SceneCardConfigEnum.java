/* Scene cards (hrbm_scenecardconfig ids) that the designer treats in their own way. */
package kd.hdtc.hrbm.common.enums;

public enum SceneCardConfigEnum {
    HR_ADD_SALARY_FILE_ATT(900001L),
    HR_ADD_PERSON(900002L),
    HR_ADD_PERSON_ENTRY(900003L),
    HR_ADD_PART_ENTRY(900004L),
    HR_ADD_REG_ENTRY(900005L),
    HR_ADD_DISPAT_ENTRY(900006L),
    HR_ADD_DISPBACK_ENTRY(900007L),
    HR_ADD_QUIT_ENTRY(900008L),
    HR_ADD_HCF(900009L),
    HR_ADD_PERSON_ENTRY_EXT(900010L),
    HR_ADD_MGPERSON_FILE(900011L),
    HR_ADD_PSPERSON_FILE(900012L),
    HR_ADD_MGPERSON_FILE_NEW(900013L),
    HR_ADD_PSPERSON_FILE_NEW(900014L),
    HR_ADD_BATCHMENU_FILE(900015L),
    HR_ADD_EMPLOY_PERSON(900016L),
    HR_ADD_PERSON_BILL(900017L),
    HR_IMPORT_EXT_BILL(900018L),
    SIHC_ADD_MGCADRE_FILE(900019L),
    WTC_RULE(900020L),
    HRMP_ADD_ACTIVITY_OBJ_RULE(2073935014181182464L),
    HRMP_MODIFY_ACTIVITY_OBJ_RULE(900022L),
    HRMP_ADD_ACTIVITY_RULE(900023L),
    HRMP_MODIFY_ACTIVITY_RULE(900024L),
    HRCC_SYN_CONFIGITEM_RULE(900025L),
    COMM_ADD_ENTRY_RULE(900026L);

    /**
     * The hrbm_scenecardconfig row id; the ids run from 900001 to 900026 except
     * HRMP_ADD_ACTIVITY_OBJ_RULE, whose id is a large long outside that run.
     */
    private final long id;

    SceneCardConfigEnum(long id) {
        this.id = id;
    }

    /**
     * Returns a primitive long, unlike ExtCaseEnum.getId, which returns a boxed Long.
     */
    public long getId() {
        return id;
    }

    /**
     * Decimal text of the id, compared with a card's getString("id");
     * QuestBizModelCardJumpStrategy uses this to pick a separate question dialog for
     * HR_ADD_SALARY_FILE_ATT and for HR_ADD_HCF, and the schedule dialog for every other card.
     */
    public String getStrId() {
        return String.valueOf(id);
    }
}
