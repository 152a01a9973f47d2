package com.dornevex.library.cards;

import com.dornevex.library.cards.melds.Meld;
import com.dornevex.library.cards.melds.MeldsOnTable;

/**
 * Cards and meld tables as BuracoLite makes them: a rank's points and run value follow its
 * tables, jokers are worth 30, and the table plays with 2s and jokers wild.
 */
public class Cards {
    static final int[] POINTS = {20, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 15};

    public static Card card(int rank, int suit) {
        if (rank == Card.JOKER) {
            return new Card(Card.JOKER, Card.JOKER, 30, 1);
        }
        return new Card(suit, rank, POINTS[rank - Card.TWO], rank - Card.TWO + 1);
    }

    /** Cards of one suit, "J" standing for a joker. */
    public static Deck deck(int suit, Object... ranks) {
        Deck deck = new Deck();
        for (Object rank : ranks) {
            deck.addBottom(rank.equals("J") ? card(Card.JOKER, 0) : card((Integer) rank, suit));
        }
        return deck;
    }

    /** A table meld as MeldsOnTable.createNewMeld sets it up; null when the cards are refused. */
    public static Meld meld(Deck cards) {
        Meld meld = new Meld();
        meld.setRules(MeldsOnTable.RULES);
        meld.sortBy(MeldsOnTable.SORT_TYPE);
        meld.wildRanks = MeldsOnTable.WILD_RANKS;
        meld.testHalfClean = MeldsOnTable.CHECK_HALF_CLEAN;
        return meld.add(cards) ? meld : null;
    }

    public static MeldsOnTable table(int rules, boolean halfClean) {
        MeldsOnTable.SORT_TYPE = 9;
        MeldsOnTable.WILD_RANKS.add(Card.TWO);
        MeldsOnTable.WILD_RANKS.add(Card.JOKER);
        MeldsOnTable table = new MeldsOnTable(0, 0, 0, 480, 300, 5, 5, 85, 122);
        MeldsOnTable.RULES = rules;
        MeldsOnTable.CHECK_HALF_CLEAN = halfClean;
        table.updateRules();
        return table;
    }
}
