package org.anddev.andengine.util.modifier.ease;

/**
 * Stand-in for AndEngine GLES1: the share of a change made after some of its duration, 0 at the
 * start and exactly 1 at the end.
 */
public interface IEaseFunction {
    float getPercentage(float pSecondsElapsed, float pDuration);
}
