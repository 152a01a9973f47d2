package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Stand-in for AndEngine GLES1 (nothing is rendered): an entity of a width and height, turned and
 * scaled about its middle unless told otherwise. It takes no touch unless a subclass does.
 */
public class RectangularShape extends Entity implements IShape {
    protected float mWidth;
    protected float mHeight;
    private final float mBaseWidth;
    private final float mBaseHeight;

    public RectangularShape(float pX, float pY, float pWidth, float pHeight) {
        super(pX, pY);
        this.mWidth = pWidth;
        this.mHeight = pHeight;
        this.mBaseWidth = pWidth;
        this.mBaseHeight = pHeight;
        resetCenters();
    }

    protected void resetCenters() {
        setRotationCenter(this.mWidth * 0.5f, this.mHeight * 0.5f);
        setScaleCenter(this.mWidth * 0.5f, this.mHeight * 0.5f);
    }

    public float getWidth() {
        return this.mWidth;
    }

    public float getHeight() {
        return this.mHeight;
    }

    public void setWidth(float pWidth) {
        this.mWidth = pWidth;
    }

    public void setHeight(float pHeight) {
        this.mHeight = pHeight;
    }

    public float getWidthScaled() {
        return this.mWidth * getScaleX();
    }

    public float getHeightScaled() {
        return this.mHeight * getScaleY();
    }

    @Override
    public boolean contains(float pX, float pY) {
        float[] local = convertSceneToLocalCoordinates(pX, pY);
        return local[0] >= 0 && local[0] <= this.mWidth && local[1] >= 0 && local[1] <= this.mHeight;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        this.mWidth = this.mBaseWidth;
        this.mHeight = this.mBaseHeight;
        resetCenters();
    }
}
