package com.galrelio.adlib.ads.size;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;
import com.galrelio.adlib.util.ScreenUtil;

/**
 * SmartAdSize gets the size of banner according to the type of screen
 * where it is showed
 */
public class SmartAdSize {
    /**
     * Returns the banner size for the type of screen given by {@link ScreenUtil}
     *
     * @param activity
     * @return Size for MobileAds
     */
    public static AdSize getAdSize(Activity activity) {
        AdSize adSize;
        ScreenUtil screenUtil = new ScreenUtil(activity);
        int typeOfScreen = screenUtil.getTypeOfScreen();
        // Phones, small ones and any other value fall back to BANNER.
        switch (typeOfScreen) {
            case ScreenUtil.TABLET_BIGGER_8:
                adSize = AdSize.LEADERBOARD;
                break;
            case ScreenUtil.TABLET_7_8_IN:
                adSize =  AdSize.FULL_BANNER;
                break;
            case ScreenUtil.PHONE_DEVICES:
            case ScreenUtil.PHONE_DEVICES_SMALL:
            default:
                adSize = AdSize.BANNER;
                break;
        }
        return adSize;
    }

    /**
     * Always the fixed 300x250 medium rectangle, whatever the screen type.
     */
    public static AdSize get300x250(){
        return AdSize.MEDIUM_RECTANGLE;
    }
}
