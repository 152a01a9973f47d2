package com.galrelio.adlib.enuns;

/**
 * Name of a tag group. NONE, like a missing name, makes the group serve every place.
 */
public enum SmartAdTagType {
    NONE,
    INGAME_SP;

    /**
     * Null for an unknown name.
     */
    public static SmartAdTagType getValue(String name) {
        for (SmartAdTagType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
