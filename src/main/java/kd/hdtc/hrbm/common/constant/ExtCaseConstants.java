/* Entities and preset extension cases of the scene cards and extension cases. */
package kd.hdtc.hrbm.common.constant;

public interface ExtCaseConstants {
    String EXT_CASE_ENTITY = "hrbm_extcase";
    String SCENE_CARD_CONFIG_ENTITY = "hrbm_scenecardconfig";

    /** Preset extension cases (hrbm_extcase ids) that the file-view forms apply. */
    interface ExtCasePreData {
        /** Management file view: a new attached table of the developer's own entity. */
        Long THREE_NEW = 800021L;
        /** Management file view: the standard case of a configured person-information entity. */
        Long TEN = 800022L;
        /** Person file view, new view. */
        Long EXT_PERSON_NEW_VIEW = 800023L;
    }
}
