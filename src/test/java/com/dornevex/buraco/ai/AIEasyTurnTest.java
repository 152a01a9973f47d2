/*
 * Runs whole computer turns through AIManager with a fixed hand, a one-card stock and a one-card
 * discard pile, the test playing the table's part. Each action read from next is applied to the
 * hand before the next one is asked for. The tests cover the bot AIManager builds and an AINormal
 * seat, each reaching the stock draw, a heart meld and a discard, and whether an open or closed
 * pile's top card is taken.
 */
package com.dornevex.buraco.ai;

import static com.dornevex.library.cards.Card.CLUB;
import static com.dornevex.library.cards.Card.DIAMOND;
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
import static com.dornevex.library.cards.Card.THREE;
import static com.dornevex.library.cards.Cards.card;
import static com.dornevex.library.cards.Cards.deck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornevex.buraco.ai.type.AINormal;
import com.dornevex.buraco.ai.type.IAIType;
import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Cards;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.melds.Meld;
import com.dornevex.library.cards.melds.MeldSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A computer seat's turn as BuracoLite drives it: start, then getNextAction after each analysis
 * until the discard, the table taking each meld out of the hand.
 */
@RunWith(RobolectricTestRunner.class)
public class AIEasyTurnTest {
    /**
     * A field, so JUnit's new instance per test gives each test a fresh pile; within a test it
     * keeps its cards across startTurn calls.
     */
    final Meld discardPile = new Meld(0);
    /**
     * Holds the single card the tests draw; the test moves it into the hand with removeTop, as the
     * table would.
     */
    final Deck stock = deck(DIAMOND, JACK);

    Deck hand() {
        Deck hand = deck(HEART, THREE, FOUR, FIVE, SIX);
        hand.addBottom(card(KING, SPADE));
        hand.addBottom(card(NINE, CLUB));
        hand.addBottom(card(QUEEN, DIAMOND));
        hand.addBottom(card(SEVEN, DIAMOND));
        return hand;
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, for the analysis thread to set
     * hasProcessed, then reads the action either way.
     */
    int next() throws InterruptedException {
        for (int i = 0; i < 500 && !AIManager.hasProcessed; i++) {
            Thread.sleep(10);
        }
        return AIManager.getNextAction();
    }

    void startTurn(Deck hand, boolean openPile) {
        startTurn(hand, openPile, null);
    }

    /** A turn for the bot that AIManager builds, or for the one given. */
    void startTurn(Deck hand, boolean openPile, IAIType bot) {
        Cards.table(127, false);
        // The callback does nothing because next polls hasProcessed instead; the 4 sets up the
        // four-player game that the AINormal test's note relies on.
        AIManager.init(discardPile, stock, 4, new IAIProcessFinished() {
            @Override
            public void onProcessFinished() {
            }
        });
        // setType builds the default bot, so a bot passed in must be assigned after it or it would
        // be replaced.
        AIManager.setType(AIManager.TYPE_HARD);
        if (bot != null) {
            AIManager.AIBot = bot;
        }
        // Set before start so the analysis sees them; AIEasy checks isDiscardOpen to refuse an
        // open pile.
        AIManager.isDiscardOpen = openPile;
        AIManager.areGroupsAllowed = true;
        AIManager.start(hand, new ArrayList<MeldSprite>(), new ArrayList<MeldSprite>(), 0, false, false, false, 11, 11, true);
    }

    @Test
    public void aTurnDrawsMeldsTheRunAndDiscards() throws InterruptedException {
        Deck hand = hand();
        discardPile.add(card(SEVEN, CLUB));
        startTurn(hand, true);

        // With the pile open the bot draws from the stock, and the test then moves the stock card
        // into the hand itself, since the AI only decides.
        assertEquals(AIManager.ACTION_BUY_STOCK, next());
        hand.addBottom(stock.removeTop());
        meldsAndDiscards(hand);
    }

    /** Plays the rest of the turn as the table would, and checks it melded the run and discarded. */
    void meldsAndDiscards(Deck hand) throws InterruptedException {
        List<Integer> actions = new ArrayList<Integer>();
        int action;
        // Reads actions until the discard, failing once ten other actions pile up, so a bot that
        // never discards cannot loop forever.
        while ((action = next()) != AIManager.ACTION_DISCARD) {
            actions.add(action);
            assertTrue(actions.size() < 10);
            if (action == AIManager.ACTION_CREATE_MELD) {
                // AIManager.deck holds the cards of the meld just created. Each must be a heart
                // and is taken out of the shared hand, so the next analysis sees the smaller hand.
                assertTrue(AIManager.deck.numCards >= 3);
                for (Card melded : AIManager.deck.cards) {
                    assertEquals(HEART, melded.suit);
                    hand.remove(melded);
                }
            }
        }
        assertTrue(actions.contains(AIManager.ACTION_CREATE_MELD));
        // Five cards remain: the four non-heart cards added in hand and the drawn stock card. So
        // every heart went into melds, and the discard has not been taken out yet.
        assertEquals(5, hand.numCards);
        // AIManager.card is the discard choice; it must still be in the hand, because this loop
        // never removes it.
        assertTrue(hand.indexOf(AIManager.card) >= 0);
    }

    @Test
    public void aNormalSeatPlaysThroughTheSameProtocol() throws InterruptedException {
        Deck hand = hand();
        discardPile.add(card(SEVEN, CLUB));
        startTurn(hand, true, new AINormal());
        // Early in a four-player game, with a partner holding eleven cards, a pile worth less than
        // 50 is left.
        assertEquals(AIManager.ACTION_BUY_STOCK, next());
        hand.addBottom(stock.removeTop());
        meldsAndDiscards(hand);
    }

    @Test
    public void theEasyPlayerTakesOnlyAClosedPilesMeldableTop() throws InterruptedException {
        // A seven of hearts extends the hand's heart run, yet with the pile open the bot still
        // draws from the stock.
        discardPile.add(card(SEVEN, HEART));
        startTurn(hand(), true);
        assertEquals(AIManager.ACTION_BUY_STOCK, next());

        // Same pile, now closed: the bot takes just its top card to meld, so AIManager.deck must
        // contain that card.
        startTurn(hand(), false);
        assertEquals(AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD, next());
        assertTrue(AIManager.deck.indexOf(discardPile.cards.last()) >= 0);
    }
}
