package org.anddev.andengine.entity.scene.background;

/**
 * Stand-in for AndEngine GLES1: a background of one colour.
 */
public class ColorBackground implements IBackground {
    public ColorBackground(float pRed, float pGreen, float pBlue) {
    }
}
