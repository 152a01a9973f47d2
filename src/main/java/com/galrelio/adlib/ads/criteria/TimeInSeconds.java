/*
 * Shows the ad after a countdown: the constructor builds a CountDownTimer for the given seconds,
 * tryToShowAd starts it unless it is already running, and onFinish draws against the display
 * probability before running the runnable. onTick records the remaining milliseconds, which
 * onDestroy saves through CriteriaDAO after cancelling the timer.
 */
package com.galrelio.adlib.ads.criteria;

import android.app.Activity;
import android.os.CountDownTimer;

import com.galrelio.adlib.enuns.SmartAdCriteriaTag;
import com.galrelio.adlib.util.LogAd;

/**
 * TimeInSeconds is a controller that watches a number of seconds to show Ad
 */
public class TimeInSeconds extends ShowAdByCriteria {
    private int miliSeconds;
    private CountDownTimer timer;
    private boolean started;
    private long millisUntilFinish;

    public TimeInSeconds(Activity activity, int displayProbability, Runnable runnable, int seconds) {
        super(activity, displayProbability, runnable);
        this.miliSeconds = seconds * 1000;
        getTimer();
    }

    @Override
    public boolean tryToShowAd() {
        if(timer == null) {
            getTimer();
        }
        if(!started) {
            this.timer.start();
        }
        // Always returns false, because any ad is shown later from the timer's onFinish.
        return false;
    }
    @Override
    public void onDestroy(){
        if(timer != null) {
            timer.cancel();
        }
        // The countdown stopped, so the next tryToShowAd starts it again.
        started = false;
        dao.save(SmartAdCriteriaTag.TIME_IN_SECONDS, (int) millisUntilFinish);
        super.onDestroy();
    }

    private void getTimer(){
        int timeInSeconds = miliSeconds;
        LogAd.info("TimeInSeconds CountDownTimer: "+timeInSeconds);
        // Ticks every tenth of the total, so 30 seconds gives a tick about every 3000 ms.
        timer = new CountDownTimer(timeInSeconds, timeInSeconds/10){
            @Override public void onTick(long millisUntilFinished) {
                started = true;
                LogAd.info("Time in seconds to finish: "+millisUntilFinished+"s");
                millisUntilFinish = millisUntilFinished;
            }
            @Override public void onFinish() {
                started = false;
                LogAd.info("Finish time in seconds");
                if(getProbabilityToDisplay()) {
                    show();
                    // Clearing the timer makes the next tryToShowAd build a new one. On a miss the
                    // old timer is kept, and because started is false it is restarted.
                    timer = null;
                }
            }
        };
    }

    @Override
    public void clearEvents() {}
}
