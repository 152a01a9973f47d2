/*
 * Sets up exact hands, piles and melds in a game where the human plays first, then checks melding,
 * pot taking, undo, going out and scoring. firstTurn() reopens games through Table.humanFirst
 * until the human leads, with startup tips off, and most tests draw at once through
 * drawOnFirstTurn(). setHand, setPile, select and take name cards as rank and suit pairs. Rules go
 * to the shared preferences through rule() before the game opens; table.set writes game fields
 * directly to build a score or going-out case before calculatePoints() or canUseAllCards() is
 * called on the activity.
 */
package com.dornevex.buraco.lite;

import static com.dornevex.buraco.lite.Table.pass;
import static com.dornevex.library.cards.Card.ACE;
import static com.dornevex.library.cards.Card.CLUB;
import static com.dornevex.library.cards.Card.DIAMOND;
import static com.dornevex.library.cards.Card.EIGHT;
import static com.dornevex.library.cards.Card.FIVE;
import static com.dornevex.library.cards.Card.FOUR;
import static com.dornevex.library.cards.Card.HEART;
import static com.dornevex.library.cards.Card.JACK;
import static com.dornevex.library.cards.Card.KING;
import static com.dornevex.library.cards.Card.NINE;
import static com.dornevex.library.cards.Card.QUEEN;
import static com.dornevex.library.cards.Card.SEVEN;
import static com.dornevex.library.cards.Card.SIX;
import static com.dornevex.library.cards.Card.SPADE;
import static com.dornevex.library.cards.Card.TEN;
import static com.dornevex.library.cards.Card.THREE;
import static com.dornevex.library.cards.Card.TWO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.melds.MeldSprite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Melds, pots, going out and the score, played by touch on the table.
 */
@RunWith(RobolectricTestRunner.class)
public class MeldAndScoreTest {
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<BuracoLite> controller;
    Table table;

    @After
    public void leave() {
        Table.leave(controller);
    }

    /**
     * Writes a rule for the next game. Boolean values are stored as booleans and any other value
     * is cast to String, so passing another type throws ClassCastException; commit() writes at
     * once, before the game reads it.
     */
    void rule(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, (String) value).commit();
        }
    }

    /** Opens new games, without the tip, until the human is the first to play. */
    void firstTurn() {
        PreferenceInterface.setShowStartupTips(context, false);
        // The returned controller replaces the field, so leave() gets the game actually in use.
        controller = Table.humanFirst(controller);
        table = new Table(controller.get());
    }

    void drawOnFirstTurn() {
        firstTurn();
        table.drawFromStock();
    }

    Dialog dialog() {
        // Lets 0.1 seconds of engine time pass so a dialog opened by the last action is showing
        // before it is fetched.
        pass(0.1);
        return ShadowDialog.getLatestDialog();
    }

    void undoFromTheMenu() {
        // Clicks the activity's undo option through Robolectric, then lets one second pass for the
        // undo to reach the table.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_undo);
        pass(1);
    }

    @Test
    public void selectedCardsMeldOnTheTableAndOntoAMeld() {
        drawOnFirstTurn();
        table.setHand(THREE, HEART, FOUR, HEART, FIVE, HEART, SIX, HEART, KING, SPADE, NINE, CLUB, QUEEN, DIAMOND);
        table.select(KING, SPADE, NINE, CLUB, QUEEN, DIAMOND);
        // King, Nine and Queen of three different suits form no meld, so nothing is laid.
        table.pressMeldArea();
        assertEquals(0, table.melds(true).melds.size());

        table.select(KING, SPADE, NINE, CLUB, QUEEN, DIAMOND, THREE, HEART, FIVE, HEART, FOUR, HEART);
        // With the three hearts added, only the 3, 4 and 5 of hearts are laid, whatever the
        // selection order: one meld of 3, and 7 - 3 = 4 cards stay in hand.
        table.pressMeldArea();
        assertEquals(1, table.melds(true).melds.size());
        MeldSprite meld = table.melds(true).melds.get(0);
        assertEquals(3, meld.meld.numCards);
        assertEquals(4, table.hand().numCards);

        table.select(SIX, HEART);
        // Pressing the meld adds the selected Six to it, making 4 cards and leaving 3 in hand.
        table.pressMeld(meld);
        assertEquals(4, meld.meld.numCards);
        assertEquals(3, table.hand().numCards);

        table.select(KING, SPADE, NINE, CLUB);
        // Removing cards from the seat, whether one by one or as a Deck, also drops them from the
        // selection, so nothing stays selected.
        table.seat(0).remove(table.inHand(KING, SPADE));
        table.seat(0).remove(new Deck(table.inHand(NINE, CLUB)));
        assertEquals(0, table.seat(0).getSelectedCards().numCards);
    }

    @Test
    public void aClosedPilesTopMeldsAndBringsTheRestOfThePileUntilUndone() {
        // Pile cards are given bottom to top, so the Five of spades is the closed pile's top, and
        // pressing the pile marks it for a meld with the Six and Seven of spades.
        rule("discard_open", false);
        firstTurn();
        table.setPile(KING, CLUB, TEN, DIAMOND, FIVE, SPADE);
        table.setHand(SIX, SPADE, SEVEN, SPADE, ACE, HEART);

        table.pressDiscardPile();
        table.select(SIX, SPADE, SEVEN, SPADE);
        table.pressMeldArea();
        assertEquals(3, table.melds(true).melds.get(0).meld.numCards);
        // Laying the top card brings the rest of the pile into the hand: the pile is empty, the
        // pile's other two cards join the Ace in hand, and mustBuy is cleared.
        assertEquals(0, table.discardPile().meld.numCards);
        assertEquals("KP,10O,AC,", sorted(table.hand()));
        assertFalse(table.<Boolean>field("mustBuy"));

        // Undo puts it all back: no meld, the pile in its first order, the Six, Seven and Ace in
        // hand, and mustBuy set again.
        undoFromTheMenu();
        assertEquals(0, table.melds(true).melds.size());
        assertEquals("KP,10O,5E,", table.discardPile().meld.cards.save());
        assertEquals("6E,7E,AC,", sorted(table.hand()));
        assertTrue(table.<Boolean>field("mustBuy"));
    }

    static String sorted(Deck deck) {
        // Sorts a clone so the real hand keeps its order; the saved string then compares cards
        // without depending on where they sit in the hand.
        Deck copy = deck.clone();
        copy.sortByValueSuit(true);
        return copy.save();
    }

    @Test
    public void undoLastTakesBackOneStepAtATime() {
        drawOnFirstTurn();
        // The draw alone is not an undo step, so the first undo is refused with the cant-undo
        // hint.
        undoFromTheMenu();
        assertEquals(context.getString(R.string.hint_cant_undo), ShadowToast.getTextOfLatestToast());

        table.setHand(THREE, HEART, FOUR, HEART, FIVE, HEART, SIX, HEART, KING, SPADE, NINE, CLUB);
        table.select(THREE, HEART, FOUR, HEART, FIVE, HEART);
        table.pressMeldArea();
        table.select(SIX, HEART);
        table.pressMeld(table.melds(true).melds.get(0));
        assertEquals(4, table.melds(true).melds.get(0).meld.numCards);

        // Each undo takes back one action. First the Six leaves the meld, so it goes from 4 cards
        // to 3 and the hand from 2 to 3. Then the meld itself goes and the hand is back to 6.
        undoFromTheMenu();
        assertEquals(3, table.melds(true).melds.get(0).meld.numCards);
        assertEquals(3, table.hand().numCards);
        undoFromTheMenu();
        assertEquals(0, table.melds(true).melds.size());
        assertEquals(6, table.hand().numCards);
    }

    @Test
    public void belowTheOpeningMinimumADiscardAsksAndUndoAllTakesTheMeldsBack() {
        rule("min_meld_low", "50");
        drawOnFirstTurn();
        table.setHand(THREE, HEART, FOUR, HEART, FIVE, HEART, KING, SPADE, NINE, CLUB);
        table.select(THREE, HEART, FOUR, HEART, FIVE, HEART);
        table.pressMeldArea();
        table.select(KING, SPADE);
        // Discarding after a first meld worth less than the minimum opens the not-enough-points
        // dialog instead of discarding.
        table.pressDiscardPile();

        Dialog notEnough = dialog();
        assertTrue(notEnough.isShowing());
        String message = ((TextView) notEnough.findViewById(R.id.dialog_not_points_message)).getText().toString();
        // In the message template, TT becomes the minimum, 50, and CC becomes 15 for the one meld
        // laid.
        assertEquals(context.getString(R.string.dialog_not_points_message).replace("TT", "50").replace("CC", "15"), message);
        // The positive button takes all melds back: none remain and the hand holds its five cards
        // again, with the King not discarded.
        notEnough.findViewById(R.id.dialog_not_points_positive_button).performClick();
        pass(1);
        assertEquals(0, table.melds(true).melds.size());
        assertEquals(5, table.hand().numCards);
    }

    @Test
    public void emptyingTheHandTakesAPotThenGoesOutOnlyWithTheRightCanasta() {
        drawOnFirstTurn();
        table.setHand(THREE, HEART, FOUR, HEART, FIVE, HEART);
        table.select(THREE, HEART, FOUR, HEART, FIVE, HEART);
        int pot = table.<Deck>field("potTop").numCards;
        // Melding every card in hand takes the top pot: playerGotPot is set, potTop empties and
        // the hand becomes the pot's cards.
        table.pressMeldArea();
        assertTrue(table.<Boolean>field("playerGotPot"));
        assertEquals(0, table.<Deck>field("potTop").numCards);
        assertEquals(pot, table.hand().numCards);

        table.setHand(SIX, HEART, SEVEN, HEART, EIGHT, HEART, KING, SPADE);
        table.select(SIX, HEART, SEVEN, HEART, EIGHT, HEART);
        table.pressMeld(table.melds(true).melds.get(0));
        table.select(KING, SPADE);
        // Adding only the 6, 7 and 8 leaves the King to discard, and going out is refused, so the
        // dialog shows the clean-run hint.
        table.pressDiscardPile();
        Dialog cantGoOut = dialog();
        assertTrue(cantGoOut.isShowing());
        assertEquals(context.getString(R.string.hint_clean_run),
                ((TextView) cantGoOut.findViewById(R.id.dialog_not_points_message)).getText().toString());
        // The negative button takes the step back: the meld has 3 cards again and the 4 cards are
        // back in hand.
        cantGoOut.findViewById(R.id.dialog_not_points_negative_button).performClick();
        pass(1);
        assertEquals(3, table.melds(true).melds.get(0).meld.numCards);
        assertEquals(4, table.hand().numCards);

        // The Six through Nine of hearts make the run 3 to 9, seven hearts with no wild card, so
        // discarding the King goes out.
        table.setHand(SIX, HEART, SEVEN, HEART, EIGHT, HEART, NINE, HEART, KING, SPADE);
        table.select(SIX, HEART, SEVEN, HEART, EIGHT, HEART, NINE, HEART);
        table.pressMeld(table.melds(true).melds.get(0));
        table.select(KING, SPADE);
        table.pressDiscardPile();
        pass(2);
        assertTrue(table.<Boolean>field("playerWentOut"));
        Dialog endRound = dialog();
        // Round 1's scores: 100 for going out, 200 for the clean canasta, 0 for the player's pot,
        // and -100 for the rivals, who never took theirs.
        assertEquals(context.getString(R.string.dialog_end_round_title) + " 1", shadowOf(endRound).getTitle().toString());
        assertEquals("100", ((TextView) endRound.findViewById(R.id.dialog_end_round_player_going_out)).getText().toString());
        assertEquals("200", ((TextView) endRound.findViewById(R.id.dialog_end_round_player_clean_runs)).getText().toString());
        assertEquals("0", ((TextView) endRound.findViewById(R.id.dialog_end_round_player_pot)).getText().toString());
        assertEquals("-100", ((TextView) endRound.findViewById(R.id.dialog_end_round_rival_pot)).getText().toString());

        // The negative button starts round 2: seat 1 leads, the human has 11 cards once the turn
        // comes back, and the two pots are rebuilt, 22 cards in all.
        endRound.findViewById(R.id.dialog_end_round_negative_button).performClick();
        assertEquals(1, (int) table.<Integer>field("firstPlayer"));
        assertTrue(table.waitForHumanTurn(120));
        assertEquals(2, (int) table.<Integer>field("roundNum"));
        assertEquals(11, table.hand().numCards);
        assertEquals(0, table.<Deck>field("potTop").numCards + table.<Deck>field("potBottom").numCards - 22);
    }

    /** The stock down to one card and the pots gone, so the next draw makes the last turn. */
    void lastCardInTheStock() {
        while (table.stock().numCards > 1) {
            table.stock().removeBottom();
        }
        // With both pots emptied, the empty stock cannot be refilled from them.
        table.<Deck>field("potTop").reset();
        table.<Deck>field("potBottom").reset();
    }

    @Test
    public void aGameEndsWhenATeamReachesItsTotal() {
        drawOnFirstTurn();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_score);
        Dialog score = dialog();
        assertEquals(context.getString(R.string.dialog_score), shadowOf(score).getTitle().toString());
        assertEquals("0", ((TextView) score.findViewById(R.id.dialog_end_game_rival_points)).getText().toString());
        score.findViewById(R.id.dialog_end_game_negative_button).performClick();

        // Puts the rival team at 4000 game points, so this round's score carries them to the end
        // of the game.
        table.set("pointsRivalGame", 4000);
        lastCardInTheStock();
        // The human discards from the 12 cards held after the opening draw, then draws and
        // discards again with the stock down to its last card, and two seconds later the end-round
        // dialog is showing.
        table.pressCard(table.hand().get(0));
        table.pressDiscardPile();
        table.drawFromStock();
        table.pressCard(table.hand().get(0));
        table.pressDiscardPile();
        pass(2);
        Dialog endRound = dialog();
        // The rival's round score depends on the deal, so it is read from the dialog and used in
        // the checks below.
        String rivalRound = ((TextView) endRound.findViewById(R.id.dialog_end_round_rival_round)).getText().toString();
        assertEquals("0", ((TextView) endRound.findViewById(R.id.dialog_end_round_player_pot)).getText().toString());
        endRound.findViewById(R.id.dialog_end_round_negative_button).performClick();
        pass(1.5);

        Dialog endGame = dialog();
        assertEquals(context.getString(R.string.dialog_game_over), shadowOf(endGame).getTitle().toString());
        assertEquals(context.getString(R.string.dialog_end_game_lose),
                ((TextView) endGame.findViewById(R.id.dialog_end_game_desc)).getText().toString());
        // The game total shown is 4000 plus the rival's round score, and the game-over dialog
        // reports a loss.
        assertEquals("" + (4000 + Integer.parseInt(rivalRound)),
                ((TextView) endGame.findViewById(R.id.dialog_end_game_rival_points)).getText().toString());
        android.widget.TableLayout rounds = endGame.findViewById(R.id.dialog_end_table);
        // The row at child index 2 of the rounds table holds round 1: its first cell is the round
        // number and its third the rival's round score.
        android.widget.TableRow first = (android.widget.TableRow) rounds.getChildAt(2);
        assertEquals("1", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(rivalRound, ((TextView) first.getChildAt(2)).getText().toString());

        // Declining starts a new game: the rival's points are back to 0 and the round number is 1.
        endGame.findViewById(R.id.dialog_end_game_negative_button).performClick();
        assertTrue(table.waitForDeal(60));
        assertEquals(0, (int) table.<Integer>field("pointsRivalGame"));
        assertEquals(1, (int) table.<Integer>field("roundNum"));
    }

    /** A meld of these (rank, suit) cards on a team's table, as the team would lay it. */
    void meld(boolean player, int... rankSuits) {
        Deck cards = new Deck();
        // Values are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rankSuits.length; i += 2) {
            cards.addBottom(table.take(rankSuits[i], rankSuits[i + 1]));
        }
        // createNewMeld returns null when the cards form no allowed meld, which fails the test.
        assertTrue(table.melds(player).createNewMeld(cards) != null);
    }

    int points(String name) {
        // Unboxes the named Integer field of the game.
        return table.<Integer>field(name);
    }

    @Test
    public void theRoundScoresEachCanastaByTheRules() {
        rule("worth500", false);
        rule("allow_half_clean", true);
        firstTurn();
        table.setHand(KING, DIAMOND);
        // Player melds: a clean hearts run from 3 to 9, the same run in diamonds with a club Two,
        // and Ace to King of spades. Rival melds: Ace to Ace of clubs and a spade run with a
        // diamond Two.
        meld(true, THREE, HEART, FOUR, HEART, FIVE, HEART, SIX, HEART, SEVEN, HEART, EIGHT, HEART, NINE, HEART);
        meld(true, THREE, DIAMOND, FOUR, DIAMOND, FIVE, DIAMOND, SIX, DIAMOND, SEVEN, DIAMOND, EIGHT, DIAMOND, NINE, DIAMOND, TWO, CLUB);
        meld(true, ACE, SPADE, TWO, SPADE, THREE, SPADE, FOUR, SPADE, FIVE, SPADE, SIX, SPADE, SEVEN, SPADE, EIGHT, SPADE,
                NINE, SPADE, TEN, SPADE, JACK, SPADE, QUEEN, SPADE, KING, SPADE);
        meld(false, ACE, CLUB, TWO, CLUB, THREE, CLUB, FOUR, CLUB, FIVE, CLUB, SIX, CLUB, SEVEN, CLUB, EIGHT, CLUB,
                NINE, CLUB, TEN, CLUB, JACK, CLUB, QUEEN, CLUB, KING, CLUB, ACE, CLUB);
        meld(false, THREE, SPADE, FOUR, SPADE, TWO, DIAMOND, SIX, SPADE, SEVEN, SPADE, EIGHT, SPADE, NINE, SPADE);
        // Marks the player as having gone out after taking the pot, without playing the hand.
        table.set("playerWentOut", true);
        table.set("playerGotPot", true);

        // Cards left in the hands of seats 0 and 2 count against the human's team, as the negative
        // of their points.
        int teamHands = -table.hand().getTotalPoints() - table.seat(2).getCards().getTotalPoints();
        controller.get().calculatePoints();
        // The parts as the rules give them: 100 for going out, 200 for the clean hearts run, 150
        // for the half-clean diamond run and 200 for Ace to King. The rivals get 1000 for Ace to
        // Ace, 100 for their dirty run and -100 for the pot they did not take.
        assertEquals(100, points("pointsPlayerGoingOut"));
        assertEquals(200, points("pointsPlayerCleanRuns"));
        assertEquals(150, points("pointsPlayerHalfCleanRuns"));
        assertEquals(200, points("pointsPlayerRunsAK"));
        assertEquals(0, points("pointsPlayerPot"));
        assertEquals(teamHands, points("pointsPlayerCardsHands"));
        assertEquals(1000, points("pointsRivalRunsAA"));
        assertEquals(100, points("pointsRivalDirtyRuns"));
        assertEquals(-100, points("pointsRivalPot"));
        // The round total is the sum of those parts plus the points of the cards melded.
        assertEquals(100 + 200 + 150 + 200 + teamHands + points("pointsPlayerCardsMelded"), points("pointsPlayerRound"));

        // With the pot not taken, a second calculatePoints() sets both pot scores to 0 and
        // overwrites the -100 placed in pointsPlayerPot, so pot scores are recomputed, not added
        // to.
        table.set("playerGotPot", false);
        table.set("pointsPlayerPot", -100);
        controller.get().calculatePoints();
        assertEquals(0, points("pointsPlayerPot"));
        assertEquals(0, points("pointsRivalPot"));
    }

    @Test
    public void goingOutNeedsTheCanastaThatTheRuleAsks() {
        firstTurn();
        table.setHand(KING, DIAMOND);
        BuracoLite game = controller.get();
        // With a clean canasta required, a player who has not taken the pot may still use all
        // cards.
        table.set("prefGoOutCond", BuracoLite.GO_OUT_CLEAN);
        assertTrue(game.canUseAllCards(true));
        table.set("playerGotPot", true);
        // Once the pot is taken, going out needs a canasta of the required kind. The run with a
        // diamond Two counts only under GO_OUT_DIRTY, and the clean hearts run meets GO_OUT_CLEAN.
        assertFalse(game.canUseAllCards(true));
        meld(true, THREE, SPADE, FOUR, SPADE, TWO, DIAMOND, SIX, SPADE, SEVEN, SPADE, EIGHT, SPADE, NINE, SPADE);
        assertFalse(game.canUseAllCards(true));
        table.set("prefGoOutCond", BuracoLite.GO_OUT_DIRTY);
        assertTrue(game.canUseAllCards(true));
        table.set("prefGoOutCond", BuracoLite.GO_OUT_CLEAN);
        meld(true, THREE, HEART, FOUR, HEART, FIVE, HEART, SIX, HEART, SEVEN, HEART, EIGHT, HEART, NINE, HEART);
        assertTrue(game.canUseAllCards(true));

        // The rival side has taken its pot but has no melds, so it may not use all cards while a
        // dirty canasta is required, but may under GO_OUT_NONE.
        table.set("rivalGotPot", true);
        table.set("prefGoOutCond", BuracoLite.GO_OUT_DIRTY);
        assertFalse(game.canUseAllCards(false));
        table.set("prefGoOutCond", BuracoLite.GO_OUT_NONE);
        assertTrue(game.canUseAllCards(false));
    }
}
