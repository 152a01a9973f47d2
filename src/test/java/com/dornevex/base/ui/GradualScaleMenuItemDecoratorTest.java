/*
 * Drives the decorator by calling the item's onUpdate directly. Each selection change starts a
 * 0.5-second glide from the current scale to the target, which is 1.6 when selected and 0.8 when
 * unselected.
 */
package com.dornevex.base.ui;

import static org.junit.Assert.assertEquals;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.junit.Test;

public class GradualScaleMenuItemDecoratorTest {

    static class Item extends Rectangle implements IMenuItem {
        Item() {
            super(0, 0, 100, 40);
        }

        @Override
        public void onSelected() {
        }

        @Override
        public void onUnselected() {
        }
    }

    @Test
    public void theItemGrowsWhenSelectedAndShrinksBack() {
        Item item = new Item();
        item.setScale(2);
        // Building the decorator moves the item from scale 2 straight to the unselected scale 0.8.
        GradualScaleMenuItemDecorator decorated = new GradualScaleMenuItemDecorator(item, 1.6f, 0.8f, 0.5f);
        assertEquals(0.8f, item.getScaleX(), 0);

        decorated.onSelected();
        item.onUpdate(0.25f);
        assertEquals(1.2f, item.getScaleX(), 0.001);
        // Unselecting mid-glide starts the new glide at 1.2, so half of the 0.5 seconds covers
        // half of the 0.4 gap down to 0.8, giving 1.0.
        decorated.onUnselected();
        item.onUpdate(0.25f);
        assertEquals(1.0f, item.getScaleX(), 0.001);
        item.onUpdate(0.25f);
        assertEquals(0.8f, item.getScaleX(), 0);

        decorated.onSelected();
        item.onUpdate(0.5f);
        assertEquals(1.6f, item.getScaleX(), 0);
        decorated.reset();
        item.onUpdate(0.5f);
        assertEquals(0.8f, item.getScaleX(), 0);
    }
}
