package org.anddev.andengine.engine.camera;

/**
 * Stand-in for AndEngine GLES1: the scene rectangle that the surface shows.
 */
public class Camera {
    private final float mWidth;
    private final float mHeight;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public float getWidth() {
        return this.mWidth;
    }

    public float getHeight() {
        return this.mHeight;
    }
}
