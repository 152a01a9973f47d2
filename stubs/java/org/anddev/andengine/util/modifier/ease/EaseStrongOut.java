package org.anddev.andengine.util.modifier.ease;

/**
 * Stand-in for AndEngine GLES1: starts fast and ends slow, 1 + (t - 1) to the fifth.
 */
public class EaseStrongOut implements IEaseFunction {
    private static final EaseStrongOut INSTANCE = new EaseStrongOut();

    public static EaseStrongOut getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        return 1 + (float) Math.pow(EaseLinear.getInstance().getPercentage(pSecondsElapsed, pDuration) - 1, 5);
    }
}
