package com.galrelio.adlib.enuns;

/**
 * Where a banner shows: the standard banner and the single player full-screen ones.
 */
public enum SmartAdBannerType {
    STANDARD,
    SINGLE_PLAYER_FULL_MATCHSTART,
    SINGLE_PLAYER_FULL_INGAME,
    SINGLE_PLAYER_FULL_MATCHEND;

    /**
     * Null for an unknown name, so such a banner matches no type.
     */
    public static SmartAdBannerType getValue(String name) {
        for (SmartAdBannerType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
