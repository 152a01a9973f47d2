package com.dornevex.buraco.lite;

import static com.dornevex.buraco.lite.Program.touch;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.animation.CardsAnimation;
import com.dornevex.library.cards.hands.IPlayerHand;
import com.dornevex.library.cards.manager.CardSpriteManager;
import com.dornevex.library.cards.melds.MeldSprite;
import com.dornevex.library.cards.melds.MeldsOnTable;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

import static org.junit.Assert.assertTrue;

import com.dornevex.library.cards.savegame.SaveGameManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game table as a player sees it: BuracoLite's seats, piles and areas (read from its fields),
 * and touches on them through the engine, with engine time passing.
 */
public class Table {
    /** Computer seats' threads that a test keeps thinking. */
    static final Set<Thread> HELD = ConcurrentHashMap.newKeySet();
    final BuracoLite game;
    final Engine engine;

    Table(BuracoLite game) {
        this.game = game;
        this.engine = game.getEngine();
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) {
        try {
            Field field = BuracoLite.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            Field field = BuracoLite.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int turn() {
        return this.<Integer>field("turn");
    }

    IPlayerHand seat(int index) {
        return this.<IPlayerHand[]>field("players")[index];
    }

    Deck hand() {
        return seat(0).getCards();
    }

    Deck stock() {
        return field("deck");
    }

    MeldSprite discardPile() {
        return field("discardPile");
    }

    MeldsOnTable melds(boolean player) {
        return field(player ? "playerMelds" : "rivalMelds");
    }

    boolean humanMustDraw() {
        return turn() == 0 && this.<Boolean>field("mustBuy") && this.<Boolean>field("hasGameStarted");
    }

    /** Leaves a game, waiting for its computer seats' threads. */
    static void leave(ActivityController<BuracoLite> controller) {
        if (controller != null) {
            controller.pause().stop().destroy();
            settle();
        }
    }

    /**
     * Leaves the game before, if any, and opens new ones, with no save, until the human is the
     * first seat to play; then waits for that turn.
     */
    static ActivityController<BuracoLite> humanFirst(ActivityController<BuracoLite> before) {
        ActivityController<BuracoLite> controller = before;
        Table table;
        do {
            leave(controller);
            SaveGameManager.clearSavedGame(RuntimeEnvironment.getApplication());
            controller = Robolectric.buildActivity(BuracoLite.class).setup();
            table = new Table(controller.get());
            assertTrue(table.waitForDeal(60));
        } while (table.turn() != 0);
        assertTrue(table.waitForHumanTurn(60));
        return controller;
    }

    /** Lets engine time pass until the deal is over and the first seat is to play. */
    boolean waitForDeal(int seconds) {
        for (int i = 0; i < seconds * 10 && !this.<Boolean>field("hasGameStarted"); i++) {
            pass(0.1);
        }
        return this.<Boolean>field("hasGameStarted");
    }

    /**
     * Lets engine time pass one tick at a time. A computer seat thinks on threads of its own,
     * which a device runs alongside the engine; here each tick waits for them to be done, so
     * engine time never runs ahead of them.
     */
    static void pass(double seconds) {
        for (int tick = 0; tick < seconds * 60; tick++) {
            settle();
            Program.pass(1 / 60.0);
        }
    }

    /** Waits for the computer seats' threads to end, unless a test holds them. */
    static void settle() {
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        for (Thread thread : java.util.Arrays.copyOf(threads, Thread.enumerate(threads))) {
            if (thread.getName().startsWith("Thread-") && !HELD.contains(thread)) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Lets engine time pass until the human must draw, at most the given seconds of it. */
    boolean waitForHumanTurn(int seconds) {
        for (int i = 0; i < seconds * 4 && !humanMustDraw(); i++) {
            pass(0.25);
        }
        return humanMustDraw();
    }

    static float[] middle(RectangularShape shape) {
        return shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
    }

    /** A finger put down on a point, moved a little there and lifted, then the animations run. */
    void press(float[] at) {
        touch(engine, at[0], at[1], TouchEvent.ACTION_DOWN);
        touch(engine, at[0] + 1, at[1], TouchEvent.ACTION_MOVE);
        touch(engine, at[0] + 1, at[1], TouchEvent.ACTION_UP);
        pass(1.5);
    }

    void press(RectangularShape area) {
        press(middle(area));
    }

    /** Touches a hand card on its left edge, which the next card leaves uncovered. */
    void pressCard(Card card) {
        Sprite sprite = CardSpriteManager.get(card);
        press(sprite.convertLocalToSceneCoordinates(4, sprite.getHeight() / 2));
    }

    /**
     * Deals the human exactly these cards, as (rank, suit) pairs, taken from the stock and the
     * other seats; the hand's own cards go to the bottom of the stock.
     */
    Deck setHand(int... rankSuits) {
        Deck hand = hand();
        Deck stock = stock();
        while (hand.numCards > 0) {
            Card card = hand.get(0);
            seat(0).remove(card);
            stock.addBottom(card);
        }
        for (int i = 0; i < rankSuits.length; i += 2) {
            seat(0).add(take(rankSuits[i], rankSuits[i + 1]));
        }
        seat(0).update();
        CardsAnimation.animate(seat(0), true, null);
        pass(1.5);
        return hand();
    }

    /** A card of that rank and suit, from the stock, a hand, a pot or the pile. */
    Card take(int rank, int suit) {
        Card card = find(stock(), rank, suit);
        if (card != null) {
            stock().remove(card);
            return card;
        }
        for (int seat = 0; seat < 4; seat++) {
            if (seat(seat) != null && (card = find(seat(seat).getCards(), rank, suit)) != null) {
                seat(seat).remove(card);
                return card;
            }
        }
        for (String pot : new String[] {"potBottom", "potTop"}) {
            if ((card = find(this.<Deck>field(pot), rank, suit)) != null) {
                this.<Deck>field(pot).remove(card);
                return card;
            }
        }
        if ((card = find(discardPile().meld.cards, rank, suit)) != null) {
            discardPile().meld.remove(card);
            return card;
        }
        throw new AssertionError("no card " + rank + "/" + suit + " left");
    }

    static Card find(Deck deck, int rank, int suit) {
        for (Card card : deck.cards) {
            if (card.rank == rank && card.suit == suit) {
                return card;
            }
        }
        return null;
    }

    /** Lays these (rank, suit) cards on the discard pile, the last on top, as the turn's pile. */
    void setPile(int... rankSuits) {
        Deck pile = discardPile().meld.cards;
        while (pile.numCards > 0) {
            stock().addBottom(pile.get(0));
            discardPile().meld.remove(pile.get(0));
        }
        for (int i = 0; i < rankSuits.length; i += 2) {
            discardPile().add(take(rankSuits[i], rankSuits[i + 1]));
        }
        discardPile().update();
        CardsAnimation.animate(discardPile(), true, false, null);
        set("savedDiscard", discardPile().meld.cards.clone());
        pass(1.5);
    }

    Card inHand(int rank, int suit) {
        Card card = find(hand(), rank, suit);
        if (card == null) {
            throw new AssertionError("no card " + rank + "/" + suit + " in hand");
        }
        return card;
    }

    /** Touches the hand's cards of these (rank, suit) pairs, selecting each. */
    void select(int... rankSuits) {
        for (int i = 0; i < rankSuits.length; i += 2) {
            pressCard(inHand(rankSuits[i], rankSuits[i + 1]));
        }
    }

    /** Touches the team's meld area near its far corner, away from the melds laid so far. */
    void pressMeldArea() {
        RectangularShape area = melds(true).touchArea;
        press(area.convertLocalToSceneCoordinates(area.getWidth() * 0.95f, area.getHeight() * 0.9f));
    }

    /** Touches a meld on its first card. */
    void pressMeld(MeldSprite meld) {
        Sprite first = CardSpriteManager.get(meld.meld.cards.get(0));
        press(first.convertLocalToSceneCoordinates(8, 20));
    }

    void drawFromStock() {
        press(this.<RectangularShape>field("stockTouchArea"));
    }

    void pressDiscardPile() {
        press(discardPile().touchArea);
    }
}
