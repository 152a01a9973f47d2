package com.dornevex.buraco.ai;

import com.dornevex.buraco.lite.BuracoPoints;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.melds.Meld;
import com.dornevex.library.cards.melds.MeldSprite;
import com.dornevex.library.cards.melds.MeldsOnTable;

public class AIAction {

	public Deck cards;
	public MeldSprite dest;
	public int score;
	public int hasDiscardUsed = 0;
	
	public boolean areSameSuit, isGroup, isClean;
	public int numWildCards;
	// the meld a new-meld action made on the table, so undo can remove it; null for additions
	public MeldSprite createdMeld;

	// в dest текущая мельда на доске
	// в cards добавленные карты

	// if it's a new meld (dest is null),
	// create a meld with the cards and calculate the score
	
	// if it's not a new meld we calculate the difference between actual meld and possible new meld (dest + cards)
	
	public AIAction(Deck cardsToUse) {
		// The deck is cloned because callers keep growing the deck they pass in. Without the
		// clone, those later additions would change this action.
		cards = cardsToUse.clone();
		dest = null;
		
		scorePoints();
	}

	public AIAction(Deck cardsToUse, MeldSprite destiny) {
		cards = cardsToUse.clone();
		dest = destiny;

		scorePoints();
	}

	/**
	 * Score is the points this action gains. For a new meld it is that meld's full points. With
	 * dest, it is points after adding the cards minus points before, worked out on a clone so
	 * dest's meld stays unchanged.
	 */
	private void scorePoints() {
		if (dest == null) {
			score = 0;
			
			Meld meld = MeldsOnTable.meldBase.clone();
			meld.reset();
			meld.add(cards);
			meld.updateProperties();
			
			isClean = meld.isClean;
			isGroup = meld.isGroup;
			areSameSuit = meld.areSameSuit;
			numWildCards = meld.numWildCards;
			
			score = BuracoPoints.meldPoints(meld);
		} else {
			score = 0;
			Meld meld = dest.meld.clone();
			meld.updateProperties();
			
			isClean = meld.isClean;
			isGroup = meld.isGroup;
			areSameSuit = meld.areSameSuit;
			numWildCards = meld.numWildCards;
			
			int scoreBefore = BuracoPoints.meldPoints(meld);
			
			meld.add(cards);
			meld.updateProperties();
			
			isClean = meld.isClean;
			isGroup = meld.isGroup;
			areSameSuit = meld.areSameSuit;
			numWildCards = meld.numWildCards;
			
			int scoreAfter = BuracoPoints.meldPoints(meld);

			// Melds under 7 cards add a share of the canasta bonus for each added card, using
			// integer division. For 2 clean cards that is 2*200/7 = 57; for 2 dirty cards it is
			// 2*100/7 = 28.
			if (meld.numCards < 7) {
				if (meld.isClean)
					scoreAfter += cards.numCards * 200 / 7;
				else
					scoreAfter += cards.numCards * 100 / 7;
			}

			score = scoreAfter - scoreBefore;
		}
	}
}
