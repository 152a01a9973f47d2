/*
 * Exercises meld rules, ace placement, the deck cursor, deck save, load and shuffle, meld layout
 * and meld scoring through the helpers in Cards. Most tests first call table, which writes the
 * rule mask, half-clean flag, sort type and wild ranks into static MeldsOnTable fields. Every meld
 * later built by Cards.meld reads those fields, so a test's rules last until the next table call.
 * MeldsOnTable.DIRECTION and two BuracoPoints flags are also shared static state, and the tests
 * that change them set them back.
 */
package com.dornevex.library.cards;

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
import static com.dornevex.library.cards.Cards.deck;
import static com.dornevex.library.cards.Cards.meld;
import static com.dornevex.library.cards.Cards.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornevex.buraco.lite.BuracoPoints;
import com.dornevex.library.cards.melds.Meld;
import com.dornevex.library.cards.melds.MeldSprite;
import com.dornevex.library.cards.melds.MeldsOnTable;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
    /**
     * 127 has its low seven bits set and is passed where every rule flag is wanted; other tests
     * pass smaller sums to leave single rules out.
     */
    static final int ALL_RULES = 127;

    @Test
    public void runsAreOneSuitInSequenceWithOneWild() {
        table(ALL_RULES, false);
        // The cards arrive out of order and are still accepted as the run 3-4-5.
        assertNotNull(meld(deck(HEART, FIVE, THREE, FOUR)));
        // A gap with no wild to fill it, a repeated rank and a card of another suit each make meld
        // return null.
        assertNull(meld(deck(HEART, THREE, FOUR, SIX)));
        assertNull(meld(deck(HEART, FIVE, FIVE, SIX)));
        Deck offSuit = deck(HEART, THREE, FIVE);
        offSuit.addBottom(Cards.card(FOUR, SPADE));
        assertNull(meld(offSuit));

        // A joker standing in for the missing four is allowed, but it marks the run as not clean.
        assertFalse(meld(deck(HEART, THREE, "J", FIVE)).isClean);
        // Two jokers beside one natural card are refused.
        assertNull(meld(deck(HEART, "J", "J", THREE)));
        // A 2 of the run's suit in its own place counts as natural, so 2-3-4 stays clean.
        assertTrue(meld(deck(HEART, TWO, THREE, FOUR)).isClean);
        Meld naturalTwoAndJoker = meld(deck(HEART, TWO, THREE, FOUR, "J"));
        assertFalse(naturalTwoAndJoker.isClean);
        // With the joker already the wild, a spade 2 could only join as a second wild, so add
        // refuses it.
        assertFalse(naturalTwoAndJoker.add(Cards.card(TWO, SPADE)));
    }

    @Test
    public void theAceGoesWhereTheRulesLetIt() {
        table(ALL_RULES, false);
        // The ace may sit low before 2-3 or high after Q-K, but J-Q-A leaves the king's place
        // empty and is refused.
        assertNotNull(meld(deck(HEART, ACE, TWO, THREE)));
        assertNotNull(meld(deck(HEART, QUEEN, KING, ACE)));
        assertNull(meld(deck(HEART, JACK, QUEEN, ACE)));
        // 13 + 16 lacks the 32 flag and refuses Q-K-A; 13 + 32 lacks the 16 flag and refuses
        // A-2-3.
        table(13 + 16, false);
        assertNull(meld(deck(HEART, QUEEN, KING, ACE)));
        table(13 + 32, false);
        assertNull(meld(deck(HEART, ACE, TWO, THREE)));
    }

    @Test
    public void wildsCountAgainstTheNaturalsAndARefusedProbeLeavesTheMeldAsItWas() {
        // Under this reduced mask, 3-4-J passes because the wild does not outnumber the naturals,
        // while 3-J-J fails.
        table(Meld.RULE_SEQ_RANKS + Meld.RULE_SAME_SUIT + Meld.RULE_NOT_MORE_WILD, false);
        assertNotNull(meld(deck(HEART, THREE, FOUR, "J")));
        assertNull(meld(deck(HEART, THREE, "J", "J")));

        java.util.HashSet<Integer> fives = new java.util.HashSet<Integer>();
        fives.add(FIVE);
        // This meld has five as its only wild rank and no not-more-wild rule, so a five of another
        // suit can join a heart run as a wild.
        Meld fiveWild = new Meld(fives, Meld.RULE_SEQ_RANKS + Meld.RULE_SAME_SUIT);
        Deck gapped = deck(HEART, THREE, NINE);
        gapped.addBottom(Cards.card(FIVE, CLUB));
        // 3 and 9 leave five ranks missing, and one wild five cannot fill them all.
        assertFalse(fiveWild.add(gapped));
        Deck filled = deck(HEART, THREE, FOUR, SIX);
        filled.addBottom(Cards.card(FIVE, CLUB));
        // In 3-4-_-6 the club five fills the single missing place.
        assertTrue(fiveWild.add(filled));

        table(ALL_RULES, false);
        Meld corner = new Meld(MeldsOnTable.WILD_RANKS, Meld.RULE_SEQ_RANKS + Meld.RULE_SAME_SUIT + Meld.RULE_ACE_ROUND_THE_CORNER);
        // canBeAdded refuses K-5-2, and the following add of 3-4-5 still succeeds, so the refused
        // probe left the meld as it was.
        assertFalse(corner.canBeAdded(deck(HEART, KING, FIVE, TWO)));
        assertTrue(corner.add(deck(HEART, THREE, FOUR, FIVE)));
    }

    @Test
    public void meldLayoutsKeepTheirSizeWhenShrunkOrReset() {
        MeldsOnTable table = table(ALL_RULES, false);
        // DIRECTION 2 is in force only while the sixteen melds are created and laid out, and it is
        // set back to 1 before the asserts.
        MeldsOnTable.DIRECTION = 2;
        for (int i = 0; i < 16; i++) {
            assertNotNull(table.createNewMeld(deck(HEART, THREE, FOUR, FIVE)));
        }
        table.update(false);
        MeldsOnTable.DIRECTION = 1;
        MeldSprite last = table.melds.get(15);
        assertTrue(last.scale < 0.94f);
        // The sixteenth meld is shrunk so that startX plus 85 times scale lands on 480, both
        // values passed to the table in Cards.table; at scale 0.9, for example, startX would be
        // 403.5.
        assertEquals(480, last.startX + 85 * last.scale, 0.5);

        MeldSprite pile = new MeldSprite(85, 122, 0, 0, 0, null);
        pile.setFixedTouchArea(85, 122);
        // reset must keep the fixed 85 by 122 touch area.
        pile.reset();
        assertEquals(85, ((RectangularShape) pile.getTouchShape()).getWidth(), 0);
        assertEquals(122, ((RectangularShape) pile.getTouchShape()).getHeight(), 0);
    }

    @Test
    public void aDecksCursorStaysOnItsCardsAsTheDeckChanges() {
        Deck deck = deck(HEART, TWO, THREE, FOUR);
        // addTop puts the ace above the 2, so the first next lands on it.
        deck.addTop(Cards.card(ACE, HEART));
        assertTrue(deck.next());
        assertEquals(ACE, deck.card.rank);

        // startLoop rewinds the cursor; removing the ace and the 2 leaves next on the 3, and
        // removing that 3 leaves next on the 4.
        deck.startLoop();
        assertEquals(2, deck.removeTopDeck(2).numCards);
        assertTrue(deck.next());
        assertEquals(THREE, deck.card.rank);
        assertEquals(1, deck.removeTopDeck(1).numCards);
        assertTrue(deck.next());
        assertEquals(FOUR, deck.card.rank);
    }

    @Test
    public void groupsNeedTheirRule() {
        Deck fives = deck(HEART, FIVE);
        fives.addBottom(Cards.card(FIVE, SPADE));
        fives.addBottom(Cards.card(FIVE, CLUB));
        // Three fives of different suits form a group under mask 15 and are refused under 13,
        // which is 15 minus 2.
        table(15, false);
        assertTrue(meld(fives.clone()).isGroup);
        table(13, false);
        assertNull(meld(fives));
    }

    @Test
    public void theAIsValidatorAgreesWithTheTable() {
        table(ALL_RULES, false);
        Deck twoWithJoker = deck(HEART, TWO, THREE, FOUR, "J");
        // meldBase is reset before each probe and given a clone, and its verdict must match the
        // one meld gives for the same cards.
        MeldsOnTable.meldBase.reset();
        assertTrue(MeldsOnTable.meldBase.add(twoWithJoker.clone()));
        assertNotNull(meld(twoWithJoker));

        // The gaps at 4 and 7 need two wilds, and both checks refuse this.
        Deck needsTwoWilds = deck(HEART, TWO, THREE, FIVE, SIX, "J", EIGHT);
        MeldsOnTable.meldBase.reset();
        assertFalse(MeldsOnTable.meldBase.add(needsTwoWilds.clone()));
        assertNull(meld(needsTwoWilds));

        // Ace through king with the 2 given last; a clone accepts a second ace of hearts for 14
        // cards.
        Meld aceToAce = meld(deck(HEART, ACE, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, JACK, QUEEN, KING, TWO));
        Meld clone = aceToAce.clone();
        assertTrue(clone.add(Cards.card(ACE, HEART)));
        assertEquals(14, clone.numCards);
    }

    @Test
    public void canastasEarnTheirBonuses() {
        table(ALL_RULES, true);
        BuracoPoints.isHalfCleanAllowed = true;
        BuracoPoints.doAKWorth500 = true;
        BuracoPoints.doAAWorth1000 = true;
        // Each total is card points from Cards.POINTS plus a bonus: 3 to 8 is 35 with no bonus,
        // clean 3 to 9 is 45 + 200, and with a joker for the six it is 70 + 100.
        assertEquals(35, BuracoPoints.meldPoints(meld(deck(DIAMOND, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT))));
        assertEquals(245, BuracoPoints.meldPoints(meld(deck(HEART, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE))));
        assertEquals(170, BuracoPoints.meldPoints(meld(deck(HEART, THREE, FOUR, FIVE, "J", SEVEN, EIGHT, NINE))));
        Meld halfClean = meld(deck(HEART, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, "J"));
        assertTrue(halfClean.isHalfClean);
        // The half-clean meld is 75 points plus 150, or plus 100 once half-clean is turned off.
        assertEquals(225, BuracoPoints.meldPoints(halfClean));
        BuracoPoints.isHalfCleanAllowed = false;
        assertEquals(175, BuracoPoints.meldPoints(halfClean));

        Meld aceToKing = meld(deck(SPADE, ACE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, JACK, QUEEN, KING));
        // Ace to king is 120 points plus 500, or plus 200 without the AK flag; with a second ace,
        // 135 points earn 1000 more.
        assertEquals(620, BuracoPoints.meldPoints(aceToKing));
        BuracoPoints.doAKWorth500 = false;
        assertEquals(320, BuracoPoints.meldPoints(aceToKing));
        assertTrue(aceToKing.add(Cards.card(ACE, SPADE)));
        assertEquals(1135, BuracoPoints.meldPoints(aceToKing));
        BuracoPoints.doAKWorth500 = true;
        BuracoPoints.isHalfCleanAllowed = true;
    }

    @Test
    public void aDeckSavesLoadsAndShuffles() {
        Deck full = deck(HEART, TWO, THREE, ACE, KING);
        full.addBottom(Cards.card(Card.JOKER, 0));
        full.addBottom(Cards.card(TEN, CLUB));
        Deck saved = deck(HEART, ACE);
        saved.addBottom(Cards.card(TEN, CLUB));
        saved.addBottom(Cards.card(Card.JOKER, 0));

        Deck loaded = new Deck();
        // load takes the saved cards out of full, so its six cards drop to three.
        loaded.load(saved.save(), full);
        assertEquals(saved.save(), loaded.save());
        assertEquals(3, full.numCards);

        boolean stayed = false;
        boolean swapped = false;
        // The chance of missing either order over 200 two-card shuffles is 2 in 2 to the 200th.
        for (int i = 0; i < 200; i++) {
            Deck two = deck(HEART, TWO, THREE);
            two.shuffle();
            stayed |= two.get(0).rank == TWO;
            swapped |= two.get(0).rank == THREE;
        }
        assertTrue(stayed && swapped);
    }
}
