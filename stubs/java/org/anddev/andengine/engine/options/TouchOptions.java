package org.anddev.andengine.engine.options;

/**
 * Stand-in for AndEngine GLES1: whether touch events wait for the engine's next tick.
 */
public class TouchOptions {
    private boolean mRunOnUpdateThread;

    public TouchOptions setRunOnUpdateThread(boolean pRunOnUpdateThread) {
        this.mRunOnUpdateThread = pRunOnUpdateThread;
        return this;
    }

    public boolean isRunOnUpdateThread() {
        return this.mRunOnUpdateThread;
    }
}
