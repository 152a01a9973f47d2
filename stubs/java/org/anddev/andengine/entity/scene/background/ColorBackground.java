package org.anddev.andengine.entity.scene.background;

/**
 * Stand-in for AndEngine GLES1: a background of one colour.
 */
public class ColorBackground implements IBackground {
    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    public ColorBackground(float pRed, float pGreen, float pBlue) {
        this.mRed = pRed;
        this.mGreen = pGreen;
        this.mBlue = pBlue;
    }
}
