/*
 * Plays the game activity end to end under Robolectric. Each test opens a fresh game with play(),
 * lets engine time run with Table.pass, and works the board through Table's touch and press
 * helpers. It then checks seat hands, the stock, the pots, dialogs and toasts. The controller and
 * table fields are shared state that play() replaces, and leave() runs after each test and at the
 * start of play(), so only one game activity is in use at a time. Rule and interface choices go to
 * the shared preferences before play(), and the saved game is cleared where a new deal must pick
 * them up, since an existing save is resumed instead.
 */
package com.dornevex.buraco.lite;

import static com.dornevex.buraco.lite.Table.pass;
import static com.dornevex.buraco.lite.Program.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dornevex.buraco.ai.AIManager;
import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game as Menu opens it, played by touch on its scene with engine time passing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Application context used to read and write the preferences and the saved game that each
     * opened game reads.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controller of the game activity now in use; it is null until the first play() and is
     * replaced on each call.
     */
    ActivityController<BuracoLite> controller;
    Table table;

    @After
    public void leave() {
        // Hands the current controller to Table.leave; play() also calls this before building
        // another activity, and on its first call controller is still null.
        Table.leave(controller);
    }

    /** Opens the game as Menu does, leaving the one before. */
    Table play() {
        leave();
        // setup() takes the activity through create, start and resume, so the game scene exists
        // and the deal begins; the Table wraps that activity.
        controller = Robolectric.buildActivity(BuracoLite.class).setup();
        table = new Table(controller.get());
        return table;
    }

    /** The human's turn: draw from the stock and discard the first card of the hand. */
    void drawAndDiscard() {
        // Precondition: the human must be due to draw, so callers first wait with
        // waitForHumanTurn. The three steps leave the hand at the size it had before the draw.
        table.drawFromStock();
        table.pressCard(table.hand().get(0));
        table.pressDiscardPile();
    }

    @Test
    public void fourPlayersGetElevenCardsEachAndTwoPotsAreMade() {
        play();
        // Waits up to 60 seconds of engine time for the deal to finish before any count is read.
        assertTrue(table.waitForDeal(60));
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(11, table.seat(seat).getNumCards());
        }
        assertEquals(11, table.<Deck>field("potTop").numCards);
        assertEquals(11, table.<Deck>field("potBottom").numCards);
        assertEquals(1, table.discardPile().meld.numCards);
        // A double deck of 104 cards, minus 4 hands of 11 (44), two pots (22) and the card turned
        // up on the pile, leaves 37 in the stock, and the counter text must show the same number.
        assertEquals(104 - 44 - 22 - 1, table.stock().numCards);
        assertEquals("37", table.<ChangeableText>field("deckNumCards").getText());
        for (Card card : table.hand().cards) {
            assertTrue(card.isFacedUp);
        }
        for (Card card : table.seat(1).getCards().cards) {
            assertFalse(card.isFacedUp);
        }
    }

    @Test
    public void twoPlayersSitFacingEachOther() {
        // Stored before play() so the new game reads it; only the human and seat 2 are then dealt.
        PreferenceRules.setNumPlayers(context, "2");
        play();
        assertTrue(table.waitForDeal(60));
        assertEquals(11, table.seat(2).getNumCards());
        // Two hands of 11, two pots and the pile card: 104 - 22 - 22 - 1 leaves 59 in the stock.
        assertEquals(104 - 22 - 22 - 1, table.stock().numCards);
        assertTrue(table.waitForHumanTurn(60));
        drawAndDiscard();
        // After the human discards, play goes straight to seat 2, skipping seats 1 and 3, and
        // later comes back to the human.
        assertEquals(2, table.turn());
        assertTrue(table.waitForHumanTurn(60));
    }

    @Test
    public void theFirstGameShowsATipUnlessTurnedOff() {
        play();
        // The tip dialog appears only after engine time has passed, so 1.5 seconds are let run
        // before it is looked up.
        pass(1.5);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        String text = ((TextView) tip.findViewById(R.id.dialog_startup_tip_message)).getText().toString();
        List<String> firstTips = new ArrayList<String>();
        // Collects the first five tip strings; the loop relies on the resource ids dialog_tip_1 to
        // dialog_tip_5 being consecutive.
        for (int id = R.string.dialog_tip_1; id <= R.string.dialog_tip_5; id++) {
            firstTips.add(context.getString(id));
        }
        // The first game's tip must be one of those five; the message argument makes a failure
        // show the text that was found.
        assertTrue(text, firstTips.contains(text));

        // Clears the recorded dialog so the null check below sees only what the second game shows.
        ShadowDialog.reset();
        PreferenceInterface.setShowStartupTips(context, false);
        play();
        pass(1.5);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHumanDrawsOnlyByLiftingOnTheStockThenDiscardsOneCard() {
        play();
        assertTrue(table.waitForHumanTurn(60));
        RectangularShape stock = table.field("stockTouchArea");
        // middle() gives the centre point of the stock's touch area in scene coordinates.
        float[] middle = Table.middle(stock);
        touch(table.engine, middle[0], middle[1], TouchEvent.ACTION_DOWN);
        // A press that drags 400 units up before lifting ends off the stock, so no card is drawn
        // and the hand stays at 11.
        touch(table.engine, middle[0], middle[1] - 400, TouchEvent.ACTION_MOVE);
        touch(table.engine, middle[0], middle[1] - 400, TouchEvent.ACTION_UP);
        pass(1);
        assertEquals(11, table.hand().numCards);

        Card top = table.stock().getTop();
        // The helper draw does take a card: the card that was on top of the stock joins the hand,
        // and the counter follows the new stock size.
        table.drawFromStock();
        assertEquals(12, table.hand().numCards);
        assertTrue(table.hand().indexOf(top) >= 0);
        assertEquals("" + table.stock().numCards, table.<ChangeableText>field("deckNumCards").getText());

        // With 12 cards in hand and none selected, pressing the pile is refused with the one-card
        // hint.
        table.pressDiscardPile();
        assertEquals(context.getString(R.string.hint_discard_one), ShadowToast.getTextOfLatestToast());
        Card discarded = table.hand().get(0);
        table.pressCard(discarded);
        assertEquals(1, table.seat(0).getSelectedCards().numCards);
        // With exactly one card selected the discard goes through: the hand is back to 11, that
        // card is the pile's last, and the turn leaves seat 0.
        table.pressDiscardPile();
        assertEquals(11, table.hand().numCards);
        assertEquals(discarded, table.discardPile().meld.cards.last());
        assertNotEquals(0, table.turn());
    }

    @Test
    public void anOpenPileGoesWholeIntoTheHandAndAClosedPilesTopIsMarked() {
        play();
        assertTrue(table.waitForHumanTurn(60));
        // Under the default open pile, pressing the pile before drawing takes every card in it.
        int pile = table.discardPile().meld.numCards;
        table.pressDiscardPile();
        assertEquals(11 + pile, table.hand().numCards);
        assertEquals(0, table.discardPile().meld.numCards);

        // Switches to a closed pile on top of the Italian preset, and clears the save so play()
        // deals a new game that reads these rules instead of resuming the old one.
        PreferenceRules.setPresetItalian(context);
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("discard_open", false).commit();
        SaveGameManager.clearSavedGame(context);
        play();
        assertTrue(table.waitForHumanTurn(60));
        // On a closed pile the press moves nothing into the hand; the pile's top card is only
        // recorded as discardPileTop.
        table.pressDiscardPile();
        assertEquals(11, table.hand().numCards);
        assertEquals(table.discardPile().meld.cards.last(), table.<Card>field("discardPileTop"));
    }

    @Test
    public void theComputerSeatsPlayInTurnWhileThinking() {
        play();
        assertTrue(table.waitForHumanTurn(60));
        // Keeps the real analysis so the wrapper can run it and the finally block can put it back.
        final Runnable analysis = AIManager.process;
        final CountDownLatch thinking = new CountDownLatch(1);
        final AtomicInteger analyses = new AtomicInteger();
        AIManager.process = new Runnable() {
            @Override
            public void run() {
                // The turn's first analysis runs; the next one thinks until the test lets it.
                try {
                    if (analyses.incrementAndGet() > 1) {
                        // Registers the waiting thread in Table.HELD before it blocks on the
                        // latch.
                        Table.HELD.add(Thread.currentThread());
                        thinking.await();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                analysis.run();
            }
        };
        // The finally block puts back the real analysis, opens the latch and clears HELD even when
        // an assert fails, so the blocked thread is let go and later code runs the normal AI.
        try {
            drawAndDiscard();
            // Waits at most 100 steps of 0.1 seconds, 10 seconds of engine time, for the second
            // analysis to start and block.
            for (int i = 0; i < 100 && analyses.get() < 2; i++) {
                pass(0.1);
            }
            AnimatedSprite sprite = table.field("thinkingSprite");
            assertEquals(1, table.turn());
            assertTrue(sprite.isVisible());
            // While the analysis is held, seat 1 keeps the turn and the thinking sprite is
            // visible; 0.2 seconds later the sprite shows another frame, so the animation runs
            // while the computer thinks.
            int frame = sprite.getCurrentTileIndex();
            pass(0.2);
            assertNotEquals(frame, sprite.getCurrentTileIndex());
        } finally {
            AIManager.process = analysis;
            thinking.countDown();
            Table.HELD.clear();
        }

        List<Integer> turns = new ArrayList<Integer>();
        // Records each turn once per change, until the human must draw again or ten entries are
        // taken. The default direction gives seats 1, 2 and 3 in that order, and the sprite is
        // hidden afterwards.
        while (!table.humanMustDraw() && turns.size() < 10) {
            if (turns.isEmpty() || turns.get(turns.size() - 1) != table.turn()) {
                turns.add(table.turn());
            }
            pass(0.1);
        }
        assertEquals("[1, 2, 3]", turns.toString());
        assertFalse(table.<AnimatedSprite>field("thinkingSprite").isVisible());

        // With dir_clock off and a fresh deal, the turn after the human's goes to seat 3, the
        // reverse order.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dir_clock", false).commit();
        SaveGameManager.clearSavedGame(context);
        play();
        assertTrue(table.waitForHumanTurn(60));
        drawAndDiscard();
        assertEquals(3, table.turn());
    }

    @Test
    public void anEmptyStockTakesThePotsThenEndsTheRound() {
        play();
        // Three human turns. On the first two, drawing the stock's last card makes the empty stock
        // take potTop and then potBottom, each time refilling it to 11; on the third turn no pot
        // is left.
        for (String pot : new String[] {"potTop", "potBottom", null}) {
            assertTrue(table.waitForHumanTurn(60));
            // Strips the stock from the bottom so the card the human draws is its last.
            while (table.stock().numCards > 1) {
                table.stock().removeBottom();
            }
            table.drawFromStock();
            if (pot != null) {
                assertEquals(0, table.<Deck>field(pot).numCards);
                assertEquals(11, table.stock().numCards);
            }
            table.pressCard(table.hand().get(0));
            table.pressDiscardPile();
        }
        // After the third discard and two seconds of engine time, the round is over and the
        // end-round dialog, with its player-round view, is showing.
        pass(2);
        Dialog endRound = ShadowDialog.getLatestDialog();
        assertTrue(endRound.isShowing());
        assertTrue(endRound.findViewById(R.id.dialog_end_round_player_round) != null);
    }

    @Test
    public void continueResumesTheSavedGame() {
        play();
        assertTrue(table.waitForHumanTurn(60));
        drawAndDiscard();
        assertTrue(table.waitForHumanTurn(60));
        // Snapshots the human's hand, the pile and the stock as save strings, and seat 1's card
        // count, to compare after the game resumes.
        String hand = table.hand().save();
        String pile = table.discardPile().meld.cards.save();
        String stock = table.stock().save();
        int rivalCards = table.seat(1).getNumCards();

        // The back key opens the exit dialog; its negative button keeps the game running.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(0.1);
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialog_exit_negative_button).performClick();
        assertFalse(controller.get().isFinishing());
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(0.1);
        // The positive button finishes the activity and leaves a saved game behind.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_positive_button).performClick();
        assertTrue(controller.get().isFinishing());
        assertTrue(SaveGameManager.hasSavedGame(context));
        // A save that fails to write leaves the one before it.
        SaveGameManager.saveGame(context, new Object());

        // With the save in place, play() resumes instead of dealing. After 3 seconds the turn,
        // hand, pile, stock and rival count match the snapshot, the human is due to draw again,
        // and one draw and discard passes the turn to seat 1.
        play();
        pass(3);
        assertEquals(0, table.turn());
        assertEquals(hand, table.hand().save());
        assertEquals(pile, table.discardPile().meld.cards.save());
        assertEquals(stock, table.stock().save());
        assertEquals(rivalCards, table.seat(1).getNumCards());
        assertTrue(table.humanMustDraw());
        drawAndDiscard();
        assertEquals(1, table.turn());
    }
}
