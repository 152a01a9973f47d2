package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

/**
 * Stand-in for AndEngine GLES1: what an activity asks of its engine.
 */
public class EngineOptions {

    public enum ScreenOrientation {
        LANDSCAPE,
        PORTRAIT
    }

    private final boolean mFullscreen;
    private final ScreenOrientation mScreenOrientation;
    private final Camera mCamera;
    private final TouchOptions mTouchOptions = new TouchOptions();

    /**
     * This stub ignores the resolution policy argument, unlike AndEngine, whose EngineOptions
     * keeps it and returns it from getResolutionPolicy.
     */
    public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, IResolutionPolicy pResolutionPolicy, Camera pCamera) {
        this.mFullscreen = pFullscreen;
        this.mScreenOrientation = pScreenOrientation;
        this.mCamera = pCamera;
    }

    public boolean isFullscreen() {
        return this.mFullscreen;
    }

    public ScreenOrientation getScreenOrientation() {
        return this.mScreenOrientation;
    }

    public Camera getCamera() {
        return this.mCamera;
    }

    public TouchOptions getTouchOptions() {
        return this.mTouchOptions;
    }
}
