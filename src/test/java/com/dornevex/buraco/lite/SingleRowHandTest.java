/*
 * Builds hands by hand on a dealt BuracoLite table and checks them: a top-aligned single row lays
 * out and toggles selection, an expanded bottom hand lines up its sort keys with its select-all
 * key, and the flip and stock-move animations each call back once. Each test waits for the deal so
 * the stock and the game's sizes can be read through Table's reflection, drives touches through
 * the engine, lets engine time run the animations, and leaves the activity so the computer seats'
 * threads are joined.
 */
package com.dornevex.buraco.lite;

import static com.dornevex.buraco.lite.Table.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.animation.CardsAnimation;
import com.dornevex.library.cards.animation.IAnimationCallBack;
import com.dornevex.library.cards.hands.HandReleaseMultiple;
import com.dornevex.library.cards.hands.HandReleaseMultipleExpand;
import com.dornevex.library.cards.hands.IPlayerHand;
import com.dornevex.library.cards.manager.CardSpriteManager;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.entity.shape.IShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * HandReleaseMultiple, a single-row hand that the game offers but does not use, on the game's
 * table: its cards come from the stock.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleRowHandTest {

    @Test
    public void aSingleRowHandLaysItsCardsOutAndTogglesTheTouchedOne() {
        // The deal must be over before the stock is drawn from; waitForDeal gives it at most 60
        // seconds of engine time.
        ActivityController<BuracoLite> controller = Robolectric.buildActivity(BuracoLite.class).setup();
        Table table = new Table(controller.get());
        assertTrue(table.waitForDeal(60));
        int width = table.<Integer>field("CAMERA_WIDTH");
        float cardWidth = table.<Float>field("cardWidth");
        HandReleaseMultiple hand = new HandReleaseMultiple(IPlayerHand.ALIGN_TOP, width, table.<Integer>field("CAMERA_HEIGHT"),
                cardWidth, table.<Float>field("cardHeight"), table.engine);
        // As the game does with its hands, the align is set again once the hand exists, which
        // turns its touch area too.
        hand.setAlign(IPlayerHand.ALIGN_TOP);
        // The hand's touch shape must be both attached and registered on the scene, or the engine
        // would never route the presses below to the hand.
        IShape area = hand.getTouchShape();
        table.engine.getScene().attachChild(area);
        table.engine.getScene().registerTouchArea(area);
        for (int i = 0; i < 3; i++) {
            hand.add(table.stock().removeTop());
        }
        // update lays the cards out and animate moves their sprites there; the 1.5 seconds let
        // that movement finish before positions are read.
        hand.update();
        CardsAnimation.animate(hand, true, null);
        pass(1.5);

        // Three cards and four equal gaps fill the width; with a width of 480 and cards 100 wide,
        // the gap is 45 and the cards sit at x 435, 290 and 145, right to left.
        float gap = (width - 3 * cardWidth) / 4;
        for (int i = 0; i < 3; i++) {
            Sprite sprite = CardSpriteManager.get(hand.get(i));
            // A hand aligned to the top is drawn turned half round, facing the seat across the
            // table.
            assertEquals(180, sprite.getRotation(), 0);
            assertEquals(width - (i + 1) * gap - i * cardWidth, sprite.getX(), 0.5);
        }
        Card middle = hand.get(1);
        // Each press touches the middle card's sprite, so the first press selects it and the
        // second deselects it.
        table.press(Table.middle(CardSpriteManager.get(middle)));
        assertEquals(1, hand.getSelectedCards().numCards);
        assertEquals(middle, hand.getSelectedCards().get(0));
        table.press(Table.middle(CardSpriteManager.get(middle)));
        assertEquals(0, hand.getSelectedCards().numCards);
        // The card is selected again before it is removed, so the check shows that removing a card
        // also drops it from the selection.
        table.press(Table.middle(CardSpriteManager.get(middle)));
        hand.remove(middle);
        assertEquals(0, hand.getSelectedCards().numCards);
        Table.leave(controller);
    }

    @Test
    public void anExpandedHandsSortKeysShareTheKeyRowAboveTheMargin() {
        ActivityController<BuracoLite> controller = Robolectric.buildActivity(BuracoLite.class).setup();
        Table table = new Table(controller.get());
        assertTrue(table.waitForDeal(60));
        // Down, all, none, then the two sort keys, each a new key of the game's own look.
        Sprite[] keys = new Sprite[5];
        for (int i = 0; i < 5; i++) {
            // Each key takes the 48 by 47 region at the texture's origin and the same scale as the
            // game's own select-all key.
            keys[i] = new Sprite(0, 0, TextureRegionFactory.extractFromTexture(table.<BitmapTextureAtlas>field("keyTexture"), 0, 0, 48, 47, false));
            keys[i].setScale(table.<Sprite>field("keyAll").getScaleX());
        }
        HandReleaseMultipleExpand hand = new HandReleaseMultipleExpand(IPlayerHand.ALIGN_BOTTOM, table.<Integer>field("CAMERA_WIDTH"),
                table.<Integer>field("CAMERA_HEIGHT"), table.<Float>field("cardWidth"), table.<Float>field("cardHeight"), table.engine,
                keys[0], keys[1], keys[2], keys[3], keys[4]);
        hand.setMarginBottonAllowed(true);
        for (int i = 0; i < 3; i++) {
            hand.add(table.stock().removeTop());
        }
        hand.expand();
        // keys[1] is the select-all key and keys[3] and keys[4] the sort keys; after expanding,
        // all three must share one y.
        assertEquals(keys[1].getY(), keys[3].getY(), 0.5);
        assertEquals(keys[1].getY(), keys[4].getY(), 0.5);
        Table.leave(controller);
    }

    @Test
    public void theStockAndHandAnimationsEachEndInTheirCallBack() {
        // No game is open yet, so humanFirst leaves nothing and opens games until the human plays
        // first.
        ActivityController<BuracoLite> controller = Table.humanFirst(null);
        Table table = new Table(controller.get());
        // The counter is a one-element array so that the anonymous callback can increment it.
        final int[] ended = new int[1];
        IAnimationCallBack end = new IAnimationCallBack() {
            @Override
            public void onAnimationEnd() {
                ended[0]++;
            }
        };
        // The human's cards already face up, as the hand asks, so none of them flips.
        CardsAnimation.flipHandCards(table.seat(0), end);
        pass(2);
        // The callback still runs once even though no card flipped.
        assertEquals(1, ended[0]);

        Sprite stock = CardSpriteManager.get(table.stock().getTop());
        float x = stock.getX() + 10;
        // The stock is moved 10 pixels right, keeping its y and rotation, so the new x of its top
        // card shows the move was carried out.
        CardsAnimation.moveStockCards(x, stock.getY(), stock.getRotation(), end);
        pass(2);
        assertEquals(2, ended[0]);
        assertEquals(x, CardSpriteManager.get(table.stock().getTop()).getX(), 0.5);

        Table.leave(controller);
    }
}
