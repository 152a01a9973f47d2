package org.anddev.andengine.entity.scene.menu.item;

import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Stand-in for AndEngine GLES1: an item of a menu, which is told when it is selected.
 */
public interface IMenuItem {
    float getScaleX();

    void setScale(float pScale);

    void registerEntityModifier(IEntityModifier pEntityModifier);

    void clearEntityModifiers();

    void onSelected();

    void onUnselected();

    void reset();
}
