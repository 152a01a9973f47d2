/*
 * Chooses a computer Buraco player's turn: where to draw from, which melds to lay down or extend,
 * and which card to discard. The calls share state with AIManager and AIProcess. start() and
 * decideDiscard() fill AIManager.playerCards and then run AIManager.process on a new thread. The
 * decide methods then read AIProcess.actionList, one call per step. decideActions() queues chosen
 * actions in necessaryActions and hands one out per call through AIManager.deck and
 * AIManager.meld. decideDiscard() goes through two extra rounds of the process before it picks a
 * card.
 */
package com.dornevex.buraco.ai.type;

import com.dornevex.buraco.ai.AIAction;
import com.dornevex.buraco.ai.AIActionList;
import com.dornevex.buraco.ai.AIManager;
import com.dornevex.buraco.ai.AIProcess;
import com.dornevex.buraco.lite.BuracoPoints;
import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.analysis.SequenceAnalysis;
import com.dornevex.library.cards.melds.MeldsOnTable;

public class AINormal implements IAIType {
	public static final int PROCESS_OWN_MELDS = 1;
	public static final int PROCESS_RIVAL_MELDS = 2;
	
	/**
	 * Both tables are indexed by retentionDegree (0..9). For example, degree 4 needs 50 points for
	 * a new meld and allows it to be dirty, while degree 5 needs 50 points and requires it to be
	 * clean.
	 */
	private static final int[] minPointsNewMeld = new int[]{0, 0, 25, 25, 50, 50, 100, 100, 200, 200};
	private static final boolean[] allowNewDirtyMeld = new boolean[]{true, false, true, false, true, false, true, false, true, false};
	private AIAction action;
	private int meldedPoints;
	private AIAction targetAction;
	/**
	 * Cloned hand cards whose points are raised by each discard stage, so the real hand's cards
	 * keep their own points.
	 */
	private Deck cardsToDiscard = new Deck();
	
	private boolean isTryingToGoOut = false;
	private boolean isSecondStage = false;
	/**
	 * Minimum total score of the open pile's actions needed to buy the pile. It is not reset by
	 * start(), so a branch that doesn't assign it keeps the previous turn's value.
	 */
	private int pointsToByFromDiscard = 0;
	private float getDiscardProbability = (float) 0.2;
	private boolean allowGroup = false;
	/**
	 * True only while the team has no melds and a minimum opening score applies; queued actions
	 * must then reach minPointsToMeld together.
	 */
	private boolean checkMinPoints = false;
	/**
	 * Working copy of the available cards; cards of accepted actions are removed so that later
	 * actions cannot reuse them.
	 */
	private Deck handCards = new Deck();
	private AIActionList necessaryActions = new AIActionList(50);
	/**
	 * Makes the action filter in decideActions() run only once per process result.
	 */
	private boolean hasProcessedActions = false;
	private boolean okToExecute = false;
	/**
	 * 1 scores the hand, 2 adds own-meld fits; after that the final pick runs.
	 */
	public int discardProcessStage = 0;
	/**
	 * Only slots 1 to 4 are filled, one per suit index; slot 0 stays null.
	 */
	private SequenceAnalysis[] sequences = new SequenceAnalysis[5];
	/**
	 * Math.random()*7 truncates to 0..6, so the starting degree is 3..9.
	 */
	private int retentionDegree = (int)(Math.random()*7) + 3;
	
	
	public AINormal() {
		if (retentionDegree >= 10) {
			retentionDegree = 9;
		}
		for (int i=1; i<=4; i++) {
			sequences[i] = new SequenceAnalysis(i);
		}
	}

	
	public void start() {
		AIManager.cardBought = null;
		
		// With a closed pile, only its top card is offered to the process; with an open pile, the
		// whole pile is offered.
		Deck deck = new Deck();
		deck.join(AIManager.playerHandCards);
		if (!AIManager.isDiscardOpen) {
			deck.addBottom(AIManager.discardPile.cards.last());
		}
		else {
			deck.join(AIManager.discardPile.cards);
		}
		
		AIManager.playerCards = deck;
		handCards.reset();
		handCards.join(deck);
		meldedPoints = 0;
		necessaryActions.reset();
		targetAction = null;
		
		checkMinPoints = false;
		// A team that already has melds never needs the opening minimum.
		if (AIManager.minPointsToMeld > 0) {
			checkMinPoints = AIManager.playerTeamMelds.size() == 0;
		}

		isSecondStage = false;
		
		// The game counts as second stage once a pot is taken or the two pots are not both
		// available.
		if (AIManager.playerTeamHasGotPot || AIManager.rivalTeamHasGotPot) {
			isSecondStage = true;
		}
		else if (!AIManager.bothPotAvailable) {
			isSecondStage = true;
		}
		
		// Two-player first stage changes no settings, so values from the previous turn stay in
		// force.
		if (AIManager.numPlayers == 2) { // 2 jogadores
			if (isSecondStage) { // segunda fase
				if (AIManager.nextRivalNumCards < 6) { // esperando fechar
					if (AIManager.stock.numCards > 5) {
						retentionDegree = 3;
					}
					else {
						retentionDegree = 0; // baixa tudo
					}
					allowGroup = true;
				}
				else if (AIManager.stock.numCards < 5) {
					retentionDegree = 2;
					pointsToByFromDiscard = 25;
					allowGroup = true;
				}
				else {
					allowGroup = false;
				}
			}
		}
		else { // 4 jogadores
			if (!isSecondStage) { // primeira fase
				if (AIManager.partnerNumCards < 11) {
					isTryingToGoOut = false;
					retentionDegree = 4;
					pointsToByFromDiscard = 0;
					getDiscardProbability = (float) 0.7;
					allowGroup = false; // so pega discard sequencia
				}
				else { // parceiro ainda muitas cartas
					if (AIManager.playerHandCards.numCards < 4) {
						isTryingToGoOut = true;
						allowGroup = true;
					}
					else {
						isTryingToGoOut = false;
					}
					retentionDegree = 0;
					pointsToByFromDiscard = 50;
					getDiscardProbability = 0;
				}
			}
			else { // segunda fase
				if (AIManager.nextRivalNumCards < 6) {
					// esperando fechar
					if (AIManager.stock.numCards > 5) {
						retentionDegree = 3;
					}
					else {
						retentionDegree = 0; // baixa tudo
					}
					getDiscardProbability = (float) 0.2;
					allowGroup = true;
				}
				else {
					pointsToByFromDiscard = 15;
					getDiscardProbability = (float) 0.3;
					
					if (AIManager.playerHandCards.numCards < 5 || AIManager.partnerNumCards < 5) {
						allowGroup = true;
						isTryingToGoOut = true;
					}
					else {
						allowGroup = false;
						isTryingToGoOut = false;
					}
				}
			}
		}
		
		AIManager.hasProcessed = false;
		// The decide methods read AIProcess.actionList only after this background run fills it.
		new Thread(AIManager.process).start();
	}
	
	
	/**
	 * Returns ACTION_BUY_STOCK by default, ACTION_BUY_DISCARD_MELD_TOP_CARD to take the closed
	 * top discard with AIManager.deck and meld set, or ACTION_BUY_DISCARD to buy the open pile.
	 */
	public int decideBuyFrom() {
		int result = AIManager.ACTION_BUY_STOCK;
		
		// Skips buying when the pile is empty, or when the hand's single card is the same as the
		// pile's single card.
		if (AIManager.discardPile.numCards != 0) {
			if (AIManager.discardPile.numCards != 1 || AIManager.playerHandCards.numCards != 1 ||
				AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0)) == false) {
				
				if (AIManager.isDiscardOpen == false) {
					if (AIProcess.actionList.numActions > 0) {
						Card targetCard = AIManager.discardPile.cards.last();
						
						for (int i=0; i<AIProcess.actionList.numActions; i++) {
							action = AIProcess.actionList.actions[i];
							
							// The first qualifying action that uses the closed top card becomes
							// the target; others only count toward the minimum.
							if (targetAction == null && action.cards.indexOf(targetCard) >= 0) {
								// valid action
								if (action.score > 0 && (action.areSameSuit == true || action.isGroup == true ||
									(action.dest != null && action.dest.meld.areSameSuit == false))) {
									if (handCards.hasCards(action.cards) == true) {
										// Unless the whole hand may be used, the action must leave
										// cards over: with 8 hand cards and 5 in the pile, it may
										// use at most 10.
										if (AIManager.canUseAllCards == true || action.cards.numCards < 
											handCards.numCards + AIManager.discardPile.numCards - 2) {
											// Without a minimum to reach, returns at once with
											// this action in AIManager.deck and AIManager.meld and
											// nothing queued.
											if (checkMinPoints == false) {
												AIManager.deck = action.cards;
												AIManager.meld = action.dest;
												return 7;
											}
											else {
												targetAction = action;
												meldedPoints += BuracoPoints.cardsPoints(action.cards);
												action.cards.startLoop();
												while (action.cards.next() == true) {
													handCards.remove(action.cards.card);
												}
											}
										}
									}
								}
							}
							else if (meldedPoints < AIManager.minPointsToMeld || 
								checkMinPoints == false) {
								// Actions that don't use the top card are queued only while they
								// help reach the opening minimum, or when no minimum applies.
								if (action.areSameSuit == true || action.isGroup == true ||
									(action.dest != null && action.dest.meld.areSameSuit == false)) {
									if (handCards.hasCards(action.cards) == true) {
										if (AIManager.canUseAllCards == true || action.cards.numCards < 
											handCards.numCards + AIManager.discardPile.numCards - 2) {
												
											meldedPoints += BuracoPoints.cardsPoints(action.cards);
											action.cards.startLoop();
											while (action.cards.next() == true) {
												handCards.remove(action.cards.card);
											}
											necessaryActions.add(action);
										}
									}
								}
							}
						}
						
						// The top card is taken only if the target exists and the queued points
						// meet the minimum. Otherwise the queue is dropped.
						if (targetAction != null &&
							(meldedPoints >= AIManager.minPointsToMeld || checkMinPoints == false)) {
							checkMinPoints = false;
								
							AIManager.deck = targetAction.cards;
							AIManager.meld = targetAction.dest;
							result = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
						}
						else {
							necessaryActions.reset();
						}
					}
				}
				else {
					// is open
					if (AIProcess.actionList.numActions > 0) {
						AIProcess.actionList.sort(false);
						// Each positive action that uses a pile card adds its score once. Its
						// cards leave temp, so two actions cannot share cards.
						int discardPoints = 0;
						Deck temp = AIManager.playerHandCards.clone();
						temp.join(AIManager.discardPile.cards);
						
						for (int i=0; i<AIProcess.actionList.numActions; i++) {
							action = AIProcess.actionList.actions[i];
							
							if (temp.hasCards(action.cards) && action.score > 0) {
								AIManager.discardPile.cards.startLoop();
								while (AIManager.discardPile.cards.next() == true) {
									if (action.cards.indexOf(AIManager.discardPile.cards.card) >= 0) {
										discardPoints += action.score;
										action.cards.startLoop();
										while (action.cards.next() == true) {
											temp.remove(action.cards.card);
										}
										break;
									}
								}
							}
						}
						
						// With pointsToByFromDiscard 25, actions scoring 15 and 20 give 35, and
						// the pile is bought 95% of the time; below the threshold, only by chance.
						if (discardPoints >= pointsToByFromDiscard) {
							if (Math.random() > 0.05) {
								// A single bought card is recorded so that decideActions() and
								// decideDiscard() don't throw it straight back.
								if (AIManager.discardPile.numCards == 1) {
									AIManager.cardBought = AIManager.discardPile.get(0);
								}
								result = AIManager.ACTION_BUY_DISCARD;
							}
						}
						else if (Math.random() < getDiscardProbability) {
							if (AIManager.discardPile.numCards == 1) {
								AIManager.cardBought = AIManager.discardPile.get(0);
							}
							result = AIManager.ACTION_BUY_DISCARD;
						}
					}
					else if (Math.random() < getDiscardProbability) {
						if (AIManager.discardPile.numCards == 1) {
							AIManager.cardBought = AIManager.discardPile.get(0);
						}
						result = AIManager.ACTION_BUY_DISCARD;
					}
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns ACTION_CREATE_MELD for a new meld, ACTION_ADD_TO_MELD to add to a meld,
	 * ACTION_USED_ALL with an empty hand, ACTION_WAIT while a run is pending, else the discard
	 * code.
	 */
	public int decideActions() {
		int result = AIManager.ACTION_WAIT;
		
		// Set after the player's hand has changed; queued actions are handed out first, then the
		// hand is processed again.
		if (AIManager.mustStartProcess == true) {
			if (necessaryActions.numActions > 0) {
				action = necessaryActions.removeFirst();
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				
				if (action.dest == null) {
					result = AIManager.ACTION_CREATE_MELD;
				}
				else {
					result = AIManager.ACTION_ADD_TO_MELD;
				}
			}
			else {
				// Resyncs the working copy with the real hand, because the laid cards have left
				// it.
				handCards.reset();
				handCards.join(AIManager.playerHandCards);
				meldedPoints = 0;
				hasProcessedActions = false;
				necessaryActions.reset();
				
				AIManager.mustStartProcess = false;
				AIManager.hasProcessed = false;
				AIManager.playerCards = AIManager.playerHandCards;

				new Thread(AIManager.process).start();
			}
		}
		else {
			// With no possible actions, the next pile purchase needs no points.
			if (AIProcess.actionList.numActions == 0) {
				pointsToByFromDiscard = 0;
			}
			
			if (!hasProcessedActions) {
				while (AIProcess.actionList.numActions > 0) {
					action = AIProcess.actionList.removeFirst();
					
					// Extending a meld always passes this check. A new meld needs
					// minPointsNewMeld[retentionDegree] points, and must be clean when the table
					// disallows dirty melds.
					if (action.score >= 0 && (action.dest != null || ( 
						action.score >= minPointsNewMeld[retentionDegree]  && (action.isClean ||
						allowNewDirtyMeld[retentionDegree] == true)))) {
						// Same-suit actions always pass. Adding to a same-suit meld, or starting a
						// new meld that isn't same-suit, needs isTryingToGoOut and fewer than 5
						// hand cards. Adding to any other meld is allowed while it has under 7
						// cards.
						if (action.areSameSuit == true || (action.dest != null ?	(action.dest.meld.areSameSuit ?
							// mesmo naipe
							isTryingToGoOut && AIManager.playerHandCards.numCards < 5 :
							// adicionando a outro
							action.dest.meld.numCards < 7 || (isTryingToGoOut && AIManager.playerHandCards.numCards < 5)) :
							// nova sequência
							isTryingToGoOut &&  AIManager.playerHandCards.numCards < 5)) {
							if (allowGroup || action.isGroup == false || action.dest != null) {
								if (handCards.hasCards(action.cards) == true) {
									// When the whole hand may not be used, each action must leave
									// at least two working cards.
									if (AIManager.canUseAllCards == false) {
										if (action.cards.numCards >= handCards.numCards - 1) {
											continue;
										}
									}
									else if (AIManager.cardBought != null) {
										// não pode ficar com a carta da compra e descartar a restante baixando todas
										if (action.cards.numCards == handCards.numCards - 1) {
											// If the one card left would be the bought card, the
											// action is skipped.
											Deck temp = handCards.clone();
											action.cards.startLoop();
											while (action.cards.next() == true) {
												temp.remove(action.cards.card);
											}
											if (temp.getBottom().isSame(AIManager.cardBought)) {
												continue;
											}
										}
									}
									
									// Two or more wild cards are allowed only when going out with
									// under 5 cards, or when extending a meld of under 7 cards
									// that doesn't hold exactly one wild card.
									if (action.numWildCards > 1 && 
										(AIManager.playerHandCards.numCards >= 5 || isTryingToGoOut == false) && 
										(action.dest == null || action.dest.meld.numWildCards == 1 ||
										action.dest.meld.numCards >= 7)) {
										continue;
									}
									meldedPoints += BuracoPoints.cardsPoints(action.cards);
									necessaryActions.add(action);
									action.cards.startLoop();
									while (action.cards.next() == true) {
										handCards.remove(action.cards.card);
									}
								}
							}
						}
					}
				}
			
				hasProcessedActions = true;
				okToExecute = true;
				
				// With an opening minimum, nothing is laid unless all queued actions reach it
				// together.
				if (checkMinPoints == true) {
					okToExecute = meldedPoints >= AIManager.minPointsToMeld;
				}
			}
			
			// Hands out one queued action per call; the caller repeats until the queue is empty.
			if (okToExecute && necessaryActions.numActions > 0) {
				action = necessaryActions.removeFirst();
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				
				if (action.dest == null) {
					result = AIManager.ACTION_CREATE_MELD;
				}
				else {
					result = AIManager.ACTION_ADD_TO_MELD;
				}
			}
			else {
				// An empty hand ends the turn without a discard.
				if (AIManager.playerHandCards.numCards == 0) {
					AIManager.mustStartProcess = true;
					result = AIManager.ACTION_USED_ALL;
				}
				else {
					// Stage 1 starts at once, and mustStartProcess makes decideDiscard() take its
					// processing branch.
					AIManager.state = AIManager.STATE_DISCARD;
					AIManager.mustStartProcess = true;
					discardProcessStage = 1;
					result = decideDiscard();
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Stage 1 scores a copy of the hand and reruns the process. Stage 2 adds meld scores and
	 * reruns against rival melds. The last pass picks the card and returns ACTION_DISCARD.
	 */
	public int decideDiscard() {
		int result = AIManager.ACTION_WAIT;
		
		if (AIManager.mustStartProcess == true) {
			if (discardProcessStage == 1) {
				cardsToDiscard.reset();
				AIManager.playerHandCards.startLoop();
				while (AIManager.playerHandCards.next() == true) {
					cardsToDiscard.addBottom(AIManager.playerHandCards.card.clone());
				}
				
				// analisa sequências e distancia
				for (int i=1; i<=4; i++) {
					// Cards in a run gain 10 per card of that run, so each card of a 3-card run
					// gains 30.
					sequences[i].analyze(cardsToDiscard);
					Deck temp = sequences[i].sequenced;
					temp.startLoop();
					
					while (temp.next() == true) {
						temp.card.points += temp.numCards*10;
					}
					
					temp = sequences[i].separated;
					temp.startLoop();
					
					while (temp.next() == true) {
						// Loose cards lose a tenth of the gap size per 7ths, truncated: a gap of 3
						// gives 30/7, so they lose 4.
						temp.card.points = temp.card.points - (int)(sequences[i].gap.numCards*10/7.0F);
					}
				}
				
				// Each card gains 10 per other card of its rank, plus 10 if there is any: each of
				// three sevens gains 30.
				if (AIManager.areGroupsAllowed == true) {
					for (int i=0; i<cardsToDiscard.numCards; i++) {
						boolean moreThanOne = false;
						cardsToDiscard.startLoop();
						while (cardsToDiscard.next() == true) {
							if (cardsToDiscard.get(i) != cardsToDiscard.card) {
								if (cardsToDiscard.get(i).rank == cardsToDiscard.card.rank) {
									moreThanOne = true;
									cardsToDiscard.get(i).points += 10;
								}
							}
						}
						if (moreThanOne) {
							cardsToDiscard.get(i).points += 10;
						}
					}
				}
				
				cardsToDiscard.startLoop();
				while (cardsToDiscard.next() == true) {
					// Wild ranks gain 50.
					if (MeldsOnTable.WILD_RANKS.contains(cardsToDiscard.card.rank)) {
						cardsToDiscard.card.points += 50;
					}
				}
				
				AIManager.playerCards = cardsToDiscard;
				discardProcessStage = 2;
			}
			else if (discardProcessStage == 2) {
				// Actions that add to the team's own melds raise the matching cards by the action
				// score.
				while (AIProcess.actionList.numActions > 0) {
					action = AIProcess.actionList.removeFirst();
					
					if (action.dest != null) {
						action.cards.startLoop();
						
						while (action.cards.next() == true) {
							for (int i=0; i<cardsToDiscard.numCards; i++) {
								if (cardsToDiscard.get(i).isSame(action.cards.card)) {
									cardsToDiscard.get(i).points += action.score;
								}
							}
						}
					}
				}
				
				AIManager.playerCards = cardsToDiscard;
				// The next process run treats the rival melds as the team's, so it finds cards
				// that would fit the rivals.
				AIManager.playerTeamMelds = AIManager.rivalTeamMelds;
				
				AIManager.mustStartProcess = false;
			}

			AIManager.hasProcessed = false;
			// Both stages return ACTION_WAIT; the caller calls again once the process is done.
			new Thread(AIManager.process).start();
		}
		else {
			// Rival meld fits add their scores the same way.
			while (AIProcess.actionList.numActions > 0) {
				action = AIProcess.actionList.removeFirst();
				
				if (action.dest != null) {
					action.cards.startLoop();
					
					while (action.cards.next() == true) {
						for (int i=0; i<cardsToDiscard.numCards; i++) {
							if (cardsToDiscard.get(i).isSame(action.cards.card)) {
								cardsToDiscard.get(i).points += action.score;
							}
						}
					}
				}
			}
			
			// The top card of this sorted copy is the first discard candidate.
			cardsToDiscard.sortByPoints(true);

			AIManager.card = null;
			// Matches each candidate against the real hand, skipping the bought card, and drops
			// candidates until one fits.
			while (AIManager.card == null) {
				AIManager.playerHandCards.startLoop();
				while (AIManager.playerHandCards.next() == true) {
					if (AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop())) {
						if (AIManager.playerHandCards.card.isSame(AIManager.cardBought) == false) {
							AIManager.card = AIManager.playerHandCards.card;
							break;
						}
					}
				}
				
				if (AIManager.card == null) {
					cardsToDiscard.removeTop();
					if (cardsToDiscard.numCards <= 0) {
						// When no candidate fits, a random hand card is tried, and the draw
						// repeats while it hits the bought card.
						AIManager.card = AIManager.playerHandCards.get((int)(Math.random()*AIManager.playerHandCards.numCards));
						
						if (AIManager.card != null && AIManager.card.isSame(AIManager.cardBought)) {
							AIManager.card = null;
						}
					}
				}
			}
			
			result = AIManager.ACTION_DISCARD;
		}
		
		return result;
	}
}
