package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Stand-in for AndEngine GLES1: the view the engine would draw on. Nothing is drawn; a touch on
 * it goes to the engine in camera coordinates, the camera stretched over the view.
 */
public class RenderSurfaceView extends View {
    private Engine mEngine;

    public RenderSurfaceView(Context pContext) {
        super(pContext);
    }

    public void setRenderer(Engine pEngine) {
        this.mEngine = pEngine;
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (this.mEngine == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        Camera camera = this.mEngine.getEngineOptions().getCamera();
        return this.mEngine.onTouch(new TouchEvent(pEvent.getX() * camera.getWidth() / getWidth(),
                pEvent.getY() * camera.getHeight() / getHeight(), pEvent.getActionMasked()));
    }
}
