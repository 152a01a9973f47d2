package com.galrelio.adlib.ads.criteria;

import android.app.Activity;

import com.galrelio.adlib.dao.CriteriaDAO;
import com.galrelio.adlib.enuns.SmartAdCriteriaTag;
import com.galrelio.adlib.util.LogAd;

import java.util.Random;

/**
 * ShowAdByCriteria is an abstract class to control the criteria
 */
public abstract class ShowAdByCriteria {
    protected Activity activity;
    protected int displayProbability;
    protected Runnable runnable;
    protected CriteriaDAO dao;

    /**
     * Construtor
     *
     * @param activity Activity for the abstract class
     * @param displayProbability Probability to run the runnable
     * @param runnable Runnable that is run on the UI thread when the ad is shown
     */
    protected ShowAdByCriteria(Activity activity, int displayProbability, Runnable runnable) {
        this.activity = activity;
        this.displayProbability = displayProbability;
        this.runnable = runnable;
        this.dao = new CriteriaDAO(activity);
    }

    /**
     * This method will return the instance of others classes dependending on the CriteriaTag enuns: {@link com.galrelio.adlib.enuns.SmartAdCriteriaTag}
     */
    public static ShowAdByCriteria getInstance(Activity activity,
                                               SmartAdCriteriaTag smartAdCriteriaTag,
                                               int criteriaValue,
                                               int displayProbability,
                                               Runnable runnable) {
        // TIME_IN_SECONDS and TOTAL_ITERATIONS use criteriaValue. Any other tag yields None and
        // ignores it. A null tag throws in the switch.
        ShowAdByCriteria criteria;
        switch (smartAdCriteriaTag) {
            case TIME_IN_SECONDS:
                criteria = new TimeInSeconds(activity, displayProbability, runnable, criteriaValue);
                break;
            case TOTAL_ITERATIONS:
                criteria = new TotalIterations(activity, displayProbability, runnable, criteriaValue);
                break;
            default:
                criteria = new None(activity, displayProbability, runnable);
                break;
        }
        return criteria;
    }
    /**
     * Only TimeInSeconds acts here, restarting its countdown. Other criteria are left untouched,
     * so no iteration is counted.
     */
    public void restartCriteria() {
        if(this instanceof TimeInSeconds)
            tryToShowAd();
    }

    public void onDestroy(){

    }
    public abstract boolean tryToShowAd();

    public abstract void clearEvents();

    /**
     * Method for controlling if runnable should run or not (display Ad or not)
     */
    protected boolean getProbabilityToDisplay() {
        // target is uniform in 0..99, and the check passes for exactly displayProbability of those
        // 100 values. Example: 30 gives probability 70, so targets 70..99 pass, which is 30%. Zero
        // or less never shows, and 100 or more always does.
        int target = new Random().nextInt(100);
        int probability = 100 - this.displayProbability;
        LogAd.info("Probability to display: "+this.displayProbability);
        return (target >= probability);
    }

    /**
     * Method that starts the runnable
     */
    protected void show() {
        // Posts to the UI thread, so callers on any thread may show the ad.
        this.activity.runOnUiThread(runnable);
    }
}
