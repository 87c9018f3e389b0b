/* Kinds of business model: the level is the depth of the model's node in the business-model tree. */
package kd.hdtc.hrbm.common.enums;

public enum BizModelTypeEnum {
    CLOUD("cloud", 2),
    APP("app", 3),
    BIZ_OBJ("bizobj", 4),
    LOGIC_ENTITY("logicentity", 5);

    private final String type;
    private final int level;

    BizModelTypeEnum(String type, int level) {
        this.type = type;
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    /** The kind at that tree depth, or null for another depth (the root). */
    public static BizModelTypeEnum getBizModelTypeByLevel(int level) {
        for (BizModelTypeEnum value : values()) {
            if (value.level == level) {
                return value;
            }
        }
        return null;
    }
}
