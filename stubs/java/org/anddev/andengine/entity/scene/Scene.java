package org.anddev.andengine.entity.scene;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndEngine GLES1 (nothing is rendered): the root of the entity tree and the place
 * that hands out touches. A touch goes to the first registered area that contains it and takes
 * it, back to front unless told front to back (the newest area first); with binding on, an area
 * that took a DOWN gets the rest of that touch wherever it moves. What no area takes goes to the
 * scene touch listener.
 */
public class Scene extends Entity {
    private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
    private boolean mTouchAreaBindingEnabled;
    private boolean mFrontToBack;
    private ITouchArea mBoundTouchArea;
    private IOnSceneTouchListener mOnSceneTouchListener;
    private IBackground mBackground;

    public void registerTouchArea(ITouchArea pTouchArea) {
        this.mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(ITouchArea pTouchArea) {
        if (this.mBoundTouchArea == pTouchArea) {
            this.mBoundTouchArea = null;
        }
        return this.mTouchAreas.remove(pTouchArea);
    }

    public void setTouchAreaBindingEnabled(boolean pTouchAreaBindingEnabled) {
        this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
    }

    public void setOnAreaTouchTraversalFrontToBack() {
        this.mFrontToBack = true;
    }

    public void setOnSceneTouchListener(IOnSceneTouchListener pOnSceneTouchListener) {
        this.mOnSceneTouchListener = pOnSceneTouchListener;
    }

    public IBackground getBackground() {
        return this.mBackground;
    }

    public void setBackground(IBackground pBackground) {
        this.mBackground = pBackground;
    }

    public boolean onSceneTouchEvent(TouchEvent pTouchEvent) {
        int action = pTouchEvent.getAction();
        boolean ends = action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL;
        if (action != TouchEvent.ACTION_DOWN && this.mBoundTouchArea != null) {
            ITouchArea bound = this.mBoundTouchArea;
            if (ends) {
                this.mBoundTouchArea = null;
            }
            if (areaTakes(bound, pTouchEvent)) {
                return true;
            }
            this.mBoundTouchArea = null;
        }
        List<ITouchArea> areas = new ArrayList<ITouchArea>(this.mTouchAreas);
        for (int i = 0; i < areas.size(); i++) {
            ITouchArea area = areas.get(this.mFrontToBack ? areas.size() - 1 - i : i);
            if (area.contains(pTouchEvent.getX(), pTouchEvent.getY()) && areaTakes(area, pTouchEvent)) {
                if (action == TouchEvent.ACTION_DOWN && this.mTouchAreaBindingEnabled) {
                    this.mBoundTouchArea = area;
                }
                return true;
            }
        }
        return this.mOnSceneTouchListener != null && this.mOnSceneTouchListener.onSceneTouchEvent(this, pTouchEvent);
    }

    private static boolean areaTakes(ITouchArea pTouchArea, TouchEvent pTouchEvent) {
        float[] local = pTouchArea.convertSceneToLocalCoordinates(pTouchEvent.getX(), pTouchEvent.getY());
        return pTouchArea.onAreaTouched(pTouchEvent, local[0], local[1]);
    }

    public interface ITouchArea {
        boolean contains(float pX, float pY);

        float[] convertSceneToLocalCoordinates(float pX, float pY);

        boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }

    public interface IOnSceneTouchListener {
        boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
    }
}
