package org.anddev.andengine.engine.handler.timer;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * Stand-in for AndEngine GLES1: counts engine time and calls back once its seconds have passed,
 * once per reset (or each period when it resets itself).
 */
public class TimerHandler implements IUpdateHandler {
    private float mTimerSeconds;
    private float mSecondsElapsed;
    private boolean mTimerCallbackTriggered;
    private final boolean mAutoReset;
    private final ITimerCallback mTimerCallback;

    public TimerHandler(float pTimerSeconds, ITimerCallback pTimerCallback) {
        this(pTimerSeconds, false, pTimerCallback);
    }

    public TimerHandler(float pTimerSeconds, boolean pAutoReset, ITimerCallback pTimerCallback) {
        this.mTimerSeconds = pTimerSeconds;
        this.mAutoReset = pAutoReset;
        this.mTimerCallback = pTimerCallback;
    }

    public void setTimerSeconds(float pTimerSeconds) {
        this.mTimerSeconds = pTimerSeconds;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        if (this.mTimerCallbackTriggered) {
            return;
        }
        this.mSecondsElapsed += pSecondsElapsed;
        if (this.mSecondsElapsed >= this.mTimerSeconds) {
            // Marked before the call, so a reset inside the callback arms the timer again.
            if (this.mAutoReset) {
                this.mSecondsElapsed -= this.mTimerSeconds;
            } else {
                this.mTimerCallbackTriggered = true;
            }
            this.mTimerCallback.onTimePassed(this);
        }
    }

    @Override
    public void reset() {
        this.mTimerCallbackTriggered = false;
        this.mSecondsElapsed = 0;
    }
}
