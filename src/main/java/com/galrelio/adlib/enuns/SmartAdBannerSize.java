package com.galrelio.adlib.enuns;

/**
 * Size of a full-screen banner. NULL stands for a size the configuration does not give.
 */
public enum SmartAdBannerSize {
    INTERSTITIAL,
    SIZE_300_x_250,
    NULL;

    /**
     * Never null: an unknown or missing name gives NULL.
     */
    public static SmartAdBannerSize getValor(String name) {
        for (SmartAdBannerSize size : values()) {
            if (size.name().equalsIgnoreCase(name)) {
                return size;
            }
        }
        return NULL;
    }
}
