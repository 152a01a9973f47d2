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
        // Type 3 gets LEADERBOARD and type 2 gets FULL_BANNER. Types 1 and 0, and any other value,
        // fall back to BANNER.
        switch (typeOfScreen) {
            case 3:
                adSize = AdSize.LEADERBOARD;
                break;
            case 2:
                adSize =  AdSize.FULL_BANNER;
                break;
            case 1:
            case 0:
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
