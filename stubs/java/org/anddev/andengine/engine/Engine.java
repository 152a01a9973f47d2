package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndEngine GLES1 (no engine can be had here; nothing is rendered). While started it
 * ticks on the main looper about every 16 ms of its clock, so engine time follows the looper's
 * time. Each tick runs, in order: queued touch events, runOnUpdateThread runnables, the update
 * handlers, then the scene.
 */
public class Engine {
    private static final long TICK_MS = 16;

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
    private final List<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private boolean mRunning;
    private long mLastTick;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            onUpdate((now - mLastTick) / 1000f);
            mLastTick = now;
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public Engine(EngineOptions pEngineOptions) {
        this.mEngineOptions = pEngineOptions;
    }

    public EngineOptions getEngineOptions() {
        return this.mEngineOptions;
    }

    public TextureManager getTextureManager() {
        return this.mTextureManager;
    }

    public FontManager getFontManager() {
        return this.mFontManager;
    }

    public Scene getScene() {
        return this.mScene;
    }

    public void setScene(Scene pScene) {
        this.mScene = pScene;
    }

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    /**
     * Thread-safe: the runnable runs at the start of the next tick.
     */
    public void runOnUpdateThread(Runnable pRunnable) {
        synchronized (this.mUpdateThreadRunnables) {
            this.mUpdateThreadRunnables.add(pRunnable);
        }
    }

    public void start() {
        if (!this.mRunning) {
            this.mRunning = true;
            this.mLastTick = SystemClock.uptimeMillis();
            this.mHandler.postDelayed(this.mTick, TICK_MS);
        }
    }

    public void stop() {
        this.mRunning = false;
        this.mHandler.removeCallbacks(this.mTick);
    }

    /**
     * A touch in scene coordinates. It waits for the next tick when the touch options say so, and
     * goes to the scene at once otherwise.
     */
    public boolean onTouch(TouchEvent pTouchEvent) {
        if (this.mEngineOptions.getTouchOptions().isRunOnUpdateThread()) {
            synchronized (this.mTouchEvents) {
                this.mTouchEvents.add(pTouchEvent);
            }
            return true;
        }
        return this.mScene != null && this.mScene.onSceneTouchEvent(pTouchEvent);
    }

    public void onUpdate(float pSecondsElapsed) {
        List<TouchEvent> touchEvents;
        synchronized (this.mTouchEvents) {
            touchEvents = new ArrayList<TouchEvent>(this.mTouchEvents);
            this.mTouchEvents.clear();
        }
        for (TouchEvent touchEvent : touchEvents) {
            if (this.mScene != null) {
                this.mScene.onSceneTouchEvent(touchEvent);
            }
        }
        List<Runnable> runnables;
        synchronized (this.mUpdateThreadRunnables) {
            runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
            this.mUpdateThreadRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
        for (IUpdateHandler updateHandler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
            updateHandler.onUpdate(pSecondsElapsed);
        }
        if (this.mScene != null) {
            this.mScene.onUpdate(pSecondsElapsed);
        }
    }
}
