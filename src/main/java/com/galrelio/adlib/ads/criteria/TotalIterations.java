/*
 * Counts calls to tryToShowAd and saves the count through CriteriaDAO after each increment, so the
 * count carries over to new instances. Once the count reaches maxIterations, each further call
 * draws against the display probability to show the ad. clearEvents resets the stored count to
 * zero.
 */
package com.galrelio.adlib.ads.criteria;

import android.app.Activity;

import com.galrelio.adlib.enuns.SmartAdCriteriaTag;
import com.galrelio.adlib.util.LogAd;

/**
 * TotalIterations is a controller that counts iterations and may show the Ad
 * once the count reaches maxIterations
 */
public class TotalIterations extends ShowAdByCriteria {
    private int numberOfIterations;
    private int maxIterations;

    public TotalIterations(Activity activity, int displayProbability, Runnable runnable, int maxIterations) {
        super(activity, displayProbability, runnable);
        this.maxIterations = maxIterations;
        LogAd.info("maxIterations "+this.maxIterations);
        // Resumes from the saved count, or 0 when none has been saved.
        numberOfIterations = dao.getInterations();
    }

    @Override
    public boolean tryToShowAd() {
        boolean isShowed = false;
        numberOfIterations++;
        dao.save(SmartAdCriteriaTag.TOTAL_ITERATIONS, numberOfIterations);
        LogAd.info("Interation "+numberOfIterations);
        // With maxIterations 3, the first two calls never show the ad. The third and later calls
        // may show it, until clearEvents resets the count.
        if(numberOfIterations >= maxIterations) {
            if(getProbabilityToDisplay()) {
                isShowed = true;
                super.show();
            }
        }
        return isShowed;
    }

    @Override
    public void clearEvents() {
        numberOfIterations = 0;
        dao.save(SmartAdCriteriaTag.TOTAL_ITERATIONS, numberOfIterations);
    }

    public int getMaxIterations() {
        return maxIterations;
    }

    public int getNumberOfIterations() {
        return numberOfIterations;
    }
}
