package org.anddev.andengine.util.modifier;

/**
 * Stand-in for AndEngine GLES1: a change of an item that runs over engine time.
 */
public interface IModifier<T> {
    boolean isFinished();

    void reset();

    void onUpdate(float pSecondsElapsed, T pItem);

    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
