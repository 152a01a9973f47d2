package org.anddev.andengine.engine.handler;

/**
 * Stand-in for AndEngine GLES1 (no engine can be had here; nothing is rendered): work that the
 * engine runs on each tick of engine time.
 */
public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);

    void reset();
}
