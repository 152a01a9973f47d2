package com.galrelio.adlib.enuns;

/**
 * Criterion that decides when a full-screen banner shows. The names are the keys of the stored
 * counters.
 */
public enum SmartAdCriteriaTag {
    NONE,
    TIME_IN_SECONDS,
    TOTAL_ITERATIONS;

    /**
     * Never null: an unknown or missing name gives NONE.
     */
    public static SmartAdCriteriaTag getValor(String name) {
        for (SmartAdCriteriaTag tag : values()) {
            if (tag.name().equalsIgnoreCase(name)) {
                return tag;
            }
        }
        return NONE;
    }
}
