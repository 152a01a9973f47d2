package org.anddev.andengine.util.modifier.ease;

/**
 * Stand-in for AndEngine GLES1: an even pace, for modifiers given no ease.
 */
public class EaseLinear implements IEaseFunction {
    private static final EaseLinear INSTANCE = new EaseLinear();

    public static EaseLinear getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        return pDuration <= 0 ? 1 : pSecondsElapsed / pDuration;
    }
}
