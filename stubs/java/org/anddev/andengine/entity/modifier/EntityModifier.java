package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseLinear;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Stand-in for AndEngine GLES1: moves one or two values of an entity from their start to their
 * end over its duration of engine time. The start values apply on the first update, the end
 * values exactly at the end, and the listener hears of each once.
 */
public abstract class EntityModifier implements IEntityModifier {
    private final float mDuration;
    private final float mFromA;
    private final float mToA;
    private final float mFromB;
    private final float mToB;
    private final IEntityModifierListener mListener;
    private final IEaseFunction mEaseFunction;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;

    protected EntityModifier(float pDuration, float pFromA, float pToA, float pFromB, float pToB,
                             IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        this.mDuration = pDuration;
        this.mFromA = pFromA;
        this.mToA = pToA;
        this.mFromB = pFromB;
        this.mToB = pToB;
        this.mListener = pListener;
        this.mEaseFunction = pEaseFunction == null ? EaseLinear.getInstance() : pEaseFunction;
    }

    protected abstract void onSetValues(IEntity pEntity, float pA, float pB);

    @Override
    public boolean isFinished() {
        return this.mFinished;
    }

    @Override
    public void reset() {
        this.mSecondsElapsed = 0;
        this.mStarted = false;
        this.mFinished = false;
    }

    @Override
    public void onUpdate(float pSecondsElapsed, IEntity pEntity) {
        if (this.mFinished) {
            return;
        }
        if (!this.mStarted) {
            this.mStarted = true;
            onSetValues(pEntity, this.mFromA, this.mFromB);
            if (this.mListener != null) {
                this.mListener.onModifierStarted(this, pEntity);
            }
        }
        this.mSecondsElapsed = Math.min(this.mSecondsElapsed + pSecondsElapsed, this.mDuration);
        if (this.mSecondsElapsed >= this.mDuration) {
            this.mFinished = true;
            onSetValues(pEntity, this.mToA, this.mToB);
            if (this.mListener != null) {
                this.mListener.onModifierFinished(this, pEntity);
            }
        } else {
            float p = this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration);
            onSetValues(pEntity, this.mFromA + (this.mToA - this.mFromA) * p, this.mFromB + (this.mToB - this.mFromB) * p);
        }
    }
}
