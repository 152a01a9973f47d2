/*
 * Builds the list of candidate meld plays for a hand. startProcess splits the hand by suit,
 * copying wild ranks into every suit from 1 to 4. It then proposes additions to each existing team
 * meld, new sequences per suit and new groups across the whole hand. Every candidate goes into the
 * shared static actionList, which ends sorted by descending score. The static separatedCards decks
 * and MeldsOnTable.meldBase serve as scratch space, so calls must not overlap.
 */
package com.dornevex.buraco.ai;

import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.melds.Meld;
import com.dornevex.library.cards.melds.MeldSprite;
import com.dornevex.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

public class AIProcess {

	public static AIActionList actionList = new AIActionList(100);
	/**
	 * Indexed directly by card suit; slots 1 to 4 are the ones read for sequences.
	 */
	private static Deck[] separatedCards = { new Deck(), new Deck(), new Deck(), new Deck(), new Deck() };


	private AIProcess() {
	}

	public static void startProcess(Deck cards, ArrayList<MeldSprite> melds) {
		actionList.reset();

		for (int i = 0; i <= 4; i++) {
			separatedCards[i].reset();
		}

		int numMelds = 0;
		// Sorting first gives each suit deck the same descending value order.
		cards.sortByValue(false);
		cards.startLoop();

		// Separating the cards by suit
		while (cards.next()) {

			// Wild cards go into all four suit decks so every suit can use them in its runs.
			if (MeldsOnTable.meldBase.wildRanks.contains(cards.card.rank)) {
				for (int y = 1; y <= 4; y++) {
					separatedCards[y].addBottom(cards.card);
				}
			} else {
				separatedCards[cards.card.suit].addBottom(cards.card);
			}

		}

		numMelds = melds.size();
		for (int x = 0; x < numMelds; x++) {

			// A meld with mainSuit 0 is offered the whole hand; any other meld is offered only its
			// suit's deck, wilds included. Clones are passed because processAddToMeld removes the
			// cards it uses.
			if (melds.get(x).meld.mainSuit != 0) {

				processAddToMeld(separatedCards[melds.get(x).meld.mainSuit].clone(), melds.get(x));

			} else {
				processAddToMeld(cards.clone(), melds.get(x));
			}

		}
		
		for (int i = 1; i <= 4; i++) {
			processNewSequence(separatedCards[i]);
		}

		processNewGroup(cards);

		actionList.sort(false);
	}

	public static void processAddToMeld(Deck cards, MeldSprite meldSprite) {
		boolean doTest = true;

		if (cards.numCards <= 0) {
			return;
		}

		Meld meld = meldSprite.meld.clone();

		Deck cardsToUse = new Deck();
		AIAction newAction;

		// Repeats full passes. Each pass adds the first card the cloned meld accepts, removes it
		// and records the cards added so far; it stops after a pass adds nothing. Example: meld
		// 4-5-6 with 7 and 8 in hand gives one action with {7} and another with {7,8}. AIAction
		// clones cardsToUse, so each recorded action keeps its own cards.
		while (doTest) {
			cards.startLoop();
			doTest = false;
			while (cards.next()) {
				if(meld.add(cards.card)) {
					doTest = true;
					cardsToUse.addBottom(cards.remove(cards.card));
					newAction = new AIAction(cardsToUse, meldSprite);
					actionList.add(newAction);
					break;
				}
			}
		}
	}

	public static void processNewSequence(Deck cards) {
		
		// Wilds are counted here, so fewer than three cards of any kind cannot form a run.
		if (cards.numCards < 3) {
			return;
		}
		
		AIActionList actionListTemp = new AIActionList(30);
		Deck cardsToUse = new Deck();
		Deck cardsTemp = new Deck();
		Deck cardsWilds = new Deck();
		int x = 0;
		
		cards.startLoop();
		while (cards.next()) {
			if (MeldsOnTable.meldBase.wildRanks.contains(cards.card.rank)) {
				cardsWilds.addBottom(cards.card);
			} else {
				cardsTemp.addBottom(cards.card);
			}
		}
		
		cardsTemp.startLoop();

		// Removing repeated cards (same suit and rank)
		while (cardsTemp.next() && x + 1 < cardsTemp.numCards) {
			// Scans from the end down to x+1, so removals do not shift the indices still to be
			// checked.
			for (int i = cardsTemp.numCards - 1; i >= x + 1; i--) {
				if (cardsTemp.card.suit == cardsTemp.get(i).suit && cardsTemp.card.rank == cardsTemp.get(i).rank) {
					cardsTemp.remove(i);
				}
			}
			x++;
		}
		// An ascending order puts neighbouring run cards next to each other.
		cardsTemp.sortByValueSuit(true);
		
		// Generating all sequence combinations given the cards collected 
		int size = cardsTemp.numCards;
		// For each start card, the run is extended with the following cards until get returns
		// null. Each prefix the meld accepts with at least three cards is recorded. On the first
		// rejection the top wild is appended once; a second rejection ends this start. Example:
		// 3,4,6 is rejected, then 3,4,6,W is accepted and recorded.
		for (int i = 0; i < size; i++) {
			boolean wildUsed = false;
			boolean doTest = true;
			cardsToUse.reset();
			cardsToUse.addBottom(cardsTemp.get(i));
			
			for(int k = 1; doTest && cardsTemp.get(i + k) != null; k++) {
				cardsToUse.addBottom(cardsTemp.get(i + k));
				// meldBase is shared, so it must be cleared before every test.
				MeldsOnTable.meldBase.reset();
				
				if(MeldsOnTable.meldBase.add(cardsToUse)) {
					if(cardsToUse.numCards >= 3) {
						AIAction newAction = new AIAction(cardsToUse);
						actionListTemp.add(newAction);
						actionList.add(newAction);
						
					}
					continue;
				}else {
					if(cardsWilds.numCards > 0) {
						if(!wildUsed) {
							cardsToUse.addBottom(cardsWilds.getTop());
							MeldsOnTable.meldBase.reset();
							if(MeldsOnTable.meldBase.add(cardsToUse)) {
								AIAction newAction = new AIAction(cardsToUse);
								actionListTemp.add(newAction);
								actionList.add(newAction);
								wildUsed = true;
								continue;
							}else {
								break;
							}
						}else{
							break;
						}
					}else{
						break;
					}
				}
			}	
			
		}
		
		int pos;
		
		// Same sequences using each of the other wild cards
		if(cardsWilds.numCards > 1) {
			for (int i = 0; i < actionListTemp.numActions; i++) {
				pos = actionListTemp.actions[i].cards.indexOf(cardsWilds.getTop());
				
				if (pos >= 0) {
					Deck newDeck = new Deck();
					for (int k = 1; k < cardsWilds.numCards; k++) {
						newDeck.reset();
						newDeck.join(actionListTemp.actions[i].cards);
						newDeck.replace(cardsWilds.get(k), pos);
						AIAction newAction = new AIAction(newDeck);
						actionList.add(newAction);
					}
				}
			}			
		}
	}
	

	

	public static void processNewGroup(Deck cards) {
		AIActionList actionListTemp = new AIActionList(30);
		Deck cardsToUse = new Deck();
		Deck cardsTemp = new Deck();
		Deck cardsWilds = new Deck();
		int x = 0;
		
		cards.startLoop();
		while (cards.next()) {
			if (MeldsOnTable.meldBase.wildRanks.contains(cards.card.rank)) {
				cardsWilds.addBottom(cards.card);
			} else {
				cardsTemp.addBottom(cards.card);
			}
		}
		
		cardsTemp.startLoop();

		// Separando em conjuntos de cartas que possuem mesmo rank
		while (cardsTemp.next() && x + 1 < cardsTemp.numCards) {
			cardsToUse.reset();
			cardsToUse.addBottom(cardsTemp.card);
			
			for (int i = cardsTemp.numCards - 1; i >= x + 1; i--) {
				if (cardsTemp.card.rank == cardsTemp.get(i).rank) {
					cardsToUse.addBottom(cardsTemp.remove(i));
				}
			}
			
			// Only a pair plus the top wild reaches three cards; a single card plus a wild is
			// never tested.
			if(cardsToUse.numCards < 3) {
				if (cardsWilds.numCards > 0) {
					cardsToUse.addBottom(cardsWilds.getTop());
					if(cardsToUse.numCards >= 3) {
						MeldsOnTable.meldBase.reset();
						if(MeldsOnTable.meldBase.add(cardsToUse)) {
							AIAction newAction = new AIAction(cardsToUse);
							actionListTemp.add(newAction);
							actionList.add(newAction);
						}
					}
				}
			}else {
				// A natural set of three or more is recorded on its own and then again with the
				// top wild added, as a separate candidate.
				MeldsOnTable.meldBase.reset();
				if(MeldsOnTable.meldBase.add(cardsToUse)) {
					AIAction newAction = new AIAction(cardsToUse);
					actionListTemp.add(newAction);
					actionList.add(newAction);
				}
				
				if(cardsWilds.numCards > 0) {
					
					cardsToUse.addBottom(cardsWilds.getTop());
					MeldsOnTable.meldBase.reset();
					
					if(MeldsOnTable.meldBase.add(cardsToUse)) {
						AIAction newAction = new AIAction(cardsToUse);
						actionListTemp.add(newAction);
						actionList.add(newAction);
					}
				}
			}
			x++;
		}
		
		int pos;
		
		// Applies the same wild-swap variants used for sequences.
		if(cardsWilds.numCards > 1) {
			for (int i = 0; i < actionListTemp.numActions; i++) {
				pos = actionListTemp.actions[i].cards.indexOf(cardsWilds.getTop());
				
				if (pos >= 0) {
					Deck newDeck = new Deck();
					for (int k = 1; k < cardsWilds.numCards; k++) {
						newDeck.reset();
						newDeck.join(actionListTemp.actions[i].cards);
						newDeck.replace(cardsWilds.get(k), pos);
						AIAction newAction = new AIAction(newDeck);
						actionList.add(newAction);
					}
				}
			}			
		}
	}

}
