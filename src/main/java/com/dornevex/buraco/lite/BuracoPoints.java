/*
 * Scores Buraco melds and loose cards: meldPoints adds a bonus for runs of seven or more cards,
 * chosen by cleanliness, length and the static rule flags, to the summed point values of the
 * cards, while cardsPoints only sums card values. The rule flags are mutable static state shared
 * by every caller, so they must be set from the current game's rules before scoring.
 */
package com.dornevex.buraco.lite;

import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.melds.Meld;

public class BuracoPoints {

	private BuracoPoints() {
	}

	public static final int goingOut = 100;

	public static final int notGettingPot = -100;

	public static final int dirtRun = 100;
	public static final int cleanRun = 200;
	public static final int AKRun = 500;
	public static final int AARun = 1000;
	public static final int halfCleanRun = 150;

	public static final int JOKER = 30, TWO = 20, THREE = 5, FOUR = 5, FIVE = 5;
	public static final int SIX = 5, SEVEN = 5, EIGHT = 10, NINE = 10, TEN = 10;
	public static final int JACK = 10, QUEEN = 10, KING = 10;
	public static final int ACE = 15;

	public static boolean doAKWorth500 = true;
	public static boolean doAAWorth1000 = true;
	public static boolean isAAAlowed = true;
	public static boolean isHalfCleanAllowed = true;

	public static int meldPoints(Meld mMeld) {
		int pointsmeld = 0;

		// Only melds of seven or more cards earn a bonus; shorter melds score just their cards.
		if (mMeld.numCards >= 7) {

			// A dirty meld earns 150 only when half-clean melds are allowed and this one is half
			// clean; every other dirty meld earns 100.
			if (!mMeld.isClean) {
				if (isHalfCleanAllowed) {
					if (mMeld.isHalfClean)
						pointsmeld += halfCleanRun;
					else
						pointsmeld += dirtRun;
				}
				else {
					pointsmeld += dirtRun;
				}
				
			}
			else {
				// A clean 14-card meld earns AARun (1000) when doAAWorth1000 is set, a 13-card one
				// AKRun (500) when doAKWorth500 is set, otherwise 200; e.g. a clean 7-card meld
				// whose cards total 60 scores 260.
				if (mMeld.numCards == 14) {
					if (doAAWorth1000)
						pointsmeld += AARun;
					else
						pointsmeld += cleanRun;
				}
				else if (mMeld.numCards == 13) {
					if (doAKWorth500)
						pointsmeld += AKRun;
					else
						pointsmeld += cleanRun;
				}
				else {
					pointsmeld += cleanRun;
				}
			}

		}
		// add up values of cards
		mMeld.cards.startLoop();
		// startLoop resets the deck's cursor, and each next() advances it so that card holds the
		// current card.
		while (mMeld.cards.next()) {
			pointsmeld += mMeld.cards.card.points;
		}

		return pointsmeld;
	}

	public static int cardsPoints(Deck mCards) {
		int pointsmeld = 0;

		// add up values of cards
		mCards.startLoop();
		while (mCards.next()) {
			pointsmeld += mCards.card.points;
		}
		return pointsmeld;
	}

}
