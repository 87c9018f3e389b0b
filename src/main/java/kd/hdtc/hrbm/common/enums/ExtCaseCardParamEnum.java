/* Keys of a recommended function's parameter rule (a JSON object) on the scene-card tab page. */
package kd.hdtc.hrbm.common.enums;

public enum ExtCaseCardParamEnum {
    /** "list" opens the function as a list. */
    OPEN_TYPE("opentype"),
    /** The list form of a list (default bos_list). */
    LIST_FORM_ID("listformid"),
    /** Class name of an ISceneCardShowParameterHandler that adjusts the parameter. */
    PLUGIN("plugin"),
    /** Any value opens the list as a look-up. */
    LOOK_UP("lookup"),
    /** Pk of the row a bill or base-data page opens. */
    PK_ID("pkid");

    private final String paramKey;

    ExtCaseCardParamEnum(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamKey() {
        return paramKey;
    }
}
