package com.dornevex.library.cards.analysis;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;

/**
 * Contains a deck of cards after a sequence analysis.
 * To run the analysis call the function analyze and pass the cards on which the anlysis is to be run.
 * After the analysis 3 lists are filled:
 *  Sequenced: form an uninterrupted sequence (3,4,5,6)
 *  Separated: cards which are not part of a sequence
 *  Gap: Cards missing to form sequences
 *
 */

public class SequenceAnalysis {
	public int suit;
	public Deck cards;
	public Deck gap;
	public Deck sequenced;
	public Deck separated;
	
	public SequenceAnalysis(int mSuit) {
		suit = mSuit;
		cards = new Deck();
		gap = new Deck();
		sequenced = new Deck();
		separated = new Deck();
	}
	
	/**
	 * Clears all four decks first, so results come only from this call. Only cards of this suit
	 * are kept, and a card matching one already kept (isSame) is skipped.
	 */
	public void analyze(Deck mCards) {
		cards.reset();
		gap.reset();
		sequenced.reset();
		separated.reset();
		mCards.startLoop();
		while (mCards.next()) {
			if (mCards.card.suit == suit) {
				boolean okToAdd = true;
				cards.startLoop();
				while (cards.next()) {
					if (mCards.card.isSame(cards.card)) {okToAdd = false; break;}
				}
				if (okToAdd) {cards.addBottom(mCards.card);}
			}
		}
		cards.sortByRank(true);
		// Every card starts as separated; a card that touches a neighbour (value difference 0 or
		// 1) is moved to sequenced below.
		separated = cards.clone();
		
		for (int i=0; i<cards.numCards-1; i++) {
			// Adjacent values 4 and 7 give gapNum 3, so two cards are added to gap: rank+1 and
			// rank+2 of the lower card.
			int gapNum = cards.get(i+1).value - cards.get(i).value;
			if (gapNum >1) {
				for (int j=1; j<gapNum; j++) {
					gap.addBottom(new Card(suit, cards.get(i).rank+j));
				}
			} else {
				separated.startLoop();
				while (separated.next()) {
					if (separated.card == cards.get(i+1)) {
						sequenced.addBottom(cards.get(i+1));
						separated.remove(separated.card);
					} else if (separated.card == cards.get(i)) {
						sequenced.addBottom(cards.get(i));
						separated.remove(separated.card);
					}
				}
			}
		}
	}
}
