package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

/**
 * Stand-in for AndEngine GLES1 (no engine can be had here; nothing is rendered): an activity that
 * runs a game. onCreate loads the engine, applies its options and sets the content view; the
 * first resume loads the resources, the scene and the rest; every resume starts the engine and
 * resumes the game; a pause stops the engine, so engine time stands still.
 */
public abstract class BaseGameActivity extends Activity {
    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;
    private boolean mGameLoaded;

    public abstract Engine onLoadEngine();

    public abstract void onLoadResources();

    public abstract Scene onLoadScene();

    public abstract void onLoadComplete();

    public void onResumeGame() {
    }

    public Engine getEngine() {
        return this.mEngine;
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        this.mEngine = onLoadEngine();
        EngineOptions options = this.mEngine.getEngineOptions();
        if (options.isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(options.getScreenOrientation() == EngineOptions.ScreenOrientation.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        onSetContentView();
    }

    protected void onSetContentView() {
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(this.mEngine);
        setContentView(this.mRenderSurfaceView, createSurfaceViewLayoutParams());
    }

    protected FrameLayout.LayoutParams createSurfaceViewLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.mGameLoaded) {
            onLoadResources();
            this.mEngine.setScene(onLoadScene());
            onLoadComplete();
            this.mGameLoaded = true;
        }
        this.mEngine.start();
        onResumeGame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mEngine.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mEngine.stop();
    }
}
