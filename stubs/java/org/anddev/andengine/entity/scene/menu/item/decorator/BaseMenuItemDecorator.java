package org.anddev.andengine.entity.scene.menu.item.decorator;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

/**
 * Stand-in for AndEngine GLES1: a menu item that passes everything to the item it wraps and adds
 * its own part when the item is selected, unselected or reset.
 */
public abstract class BaseMenuItemDecorator implements IMenuItem {
    private final IMenuItem mMenuItem;

    public BaseMenuItemDecorator(IMenuItem pMenuItem) {
        this.mMenuItem = pMenuItem;
    }

    public abstract void onMenuItemSelected(IMenuItem pMenuItem);

    public abstract void onMenuItemUnselected(IMenuItem pMenuItem);

    public abstract void onMenuItemReset(IMenuItem pMenuItem);

    @Override
    public float getScaleX() {
        return this.mMenuItem.getScaleX();
    }

    @Override
    public void setScale(float pScale) {
        this.mMenuItem.setScale(pScale);
    }

    @Override
    public void registerEntityModifier(IEntityModifier pEntityModifier) {
        this.mMenuItem.registerEntityModifier(pEntityModifier);
    }

    @Override
    public void clearEntityModifiers() {
        this.mMenuItem.clearEntityModifiers();
    }

    @Override
    public void onSelected() {
        this.mMenuItem.onSelected();
        onMenuItemSelected(this.mMenuItem);
    }

    @Override
    public void onUnselected() {
        this.mMenuItem.onUnselected();
        onMenuItemUnselected(this.mMenuItem);
    }

    @Override
    public void reset() {
        this.mMenuItem.reset();
        onMenuItemReset(this.mMenuItem);
    }
}
