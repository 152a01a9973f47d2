package org.anddev.andengine.util.modifier.ease;

/**
 * Stand-in for AndEngine GLES1: the first half eases in and the second half eases out.
 */
public class EaseStrongInOut implements IEaseFunction {
    private static final EaseStrongInOut INSTANCE = new EaseStrongInOut();

    public static EaseStrongInOut getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        float t = EaseLinear.getInstance().getPercentage(pSecondsElapsed, pDuration);
        return t < 0.5f ? 16 * (float) Math.pow(t, 5) : 1 + 16 * (float) Math.pow(t - 1, 5);
    }
}
