/*
 * Wraps a menu item so that selecting it animates its scale toward the selected size over the
 * given duration, and unselecting or resetting it animates back to the unselected size. Each
 * callback first clears running modifiers, then starts from the current X scale, so an interrupted
 * animation continues from where it stopped instead of jumping.
 */
package com.dornevex.base.ui;

import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.BaseMenuItemDecorator;

public class GradualScaleMenuItemDecorator extends BaseMenuItemDecorator {

	private final float mSelectedScale;
	private final float mUnselectedScale;
	private final float mDuration;

	public GradualScaleMenuItemDecorator(final IMenuItem pMenuItem, final float pSelectedScale, final float pUnselectedScale, final float pDuration) {
		super(pMenuItem);
		this.mSelectedScale = pSelectedScale;
		this.mUnselectedScale = pUnselectedScale;
		this.mDuration = pDuration;
		// The item starts at rest size, so a reset before any selection has nothing to animate.
		pMenuItem.setScale(pUnselectedScale);
	}

	@Override
	public void onMenuItemSelected(final IMenuItem pMenuItem) {
		this.clearEntityModifiers();
		this.registerEntityModifier(new ScaleModifier(this.mDuration, this.getScaleX(), this.mSelectedScale));
	}

	@Override
	public void onMenuItemUnselected(final IMenuItem pMenuItem) {
		this.clearEntityModifiers();
		this.registerEntityModifier(new ScaleModifier(this.mDuration, this.getScaleX(), this.mUnselectedScale));
	}

	@Override
	public void onMenuItemReset(final IMenuItem pMenuItem) {
		this.clearEntityModifiers();
		// A reset skips the animation when the item is already at rest; with an unselected scale
		// of 1.0 and a current scale of 1.0, no modifier is registered.
		if(this.getScaleX() != this.mUnselectedScale)
			this.registerEntityModifier(new ScaleModifier(this.mDuration, this.getScaleX(), this.mUnselectedScale));
	}
}
