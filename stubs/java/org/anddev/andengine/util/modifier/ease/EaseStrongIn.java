package org.anddev.andengine.util.modifier.ease;

/**
 * Stand-in for AndEngine GLES1: starts slow and ends fast, t to the fifth.
 */
public class EaseStrongIn implements IEaseFunction {
    private static final EaseStrongIn INSTANCE = new EaseStrongIn();

    public static EaseStrongIn getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        return (float) Math.pow(EaseLinear.getInstance().getPercentage(pSecondsElapsed, pDuration), 5);
    }
}
