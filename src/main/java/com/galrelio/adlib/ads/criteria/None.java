/*
 * Criterion with no counting or timing: each tryToShowAd call draws against the display
 * probability and, on a hit, runs the runnable on the UI thread, while clearEvents does nothing.
 */
package com.galrelio.adlib.ads.criteria;

import android.app.Activity;

/**
 * None only shows when getProbabilityToDisplay is calculated.
 */
public class None extends ShowAdByCriteria {

    public None(Activity activity, int displayProbability, Runnable runnable) {
        super(activity, displayProbability, runnable);
    }

    @Override
    public boolean tryToShowAd() {
        boolean isShowed = getProbabilityToDisplay();
        if(isShowed) {
            this.show();
        }
        return isShowed;
    }

    @Override
    public void clearEvents() {}
}
