/*
 * Holds a card meld and decides, under a bit mask of rules and a set of wild ranks, which cards
 * may join it. Each add goes through canBeAdded, which joins the new cards with the current ones
 * in the scratch deck sortedDeck and tries them first as a run (sortInSequence, with a
 * round-the-corner fallback) and then as a same-rank group. Under the run rule add keeps the
 * arrangement canBeAdded built; otherwise it appends and re-sorts by cardsSortType. After add and
 * remove, updateProperties recomputes the wild count and the isClean, areSameSuit, isGroup and
 * isHalfClean flags, fixing mainSuit and mainRank from candidates that canBeAdded found.
 */
package com.dornevex.library.cards.melds;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;

import java.util.HashSet;

/**
 * Representation of a Meld.
 */
public class Meld {
	/**
	 * Sort orders stored in cardsSortType; sortBy maps any other value to SORT_NONE. Besides
	 * picking the plain sort, the two ascending value types flip the neighbour direction that
	 * canBeAdded and updateProperties expect.
	 */
	public final static int SORT_NONE = 0;
	public final static int SORT_BY_RANK_ASC = 1;
	public final static int SORT_BY_RANK_DEC = 2;
	public final static int SORT_BY_POINTS_ASC = 3;
	public final static int SORT_BY_POINTS_DEC = 4;
	public final static int SORT_BY_VALUE_ASC = 5;
	public final static int SORT_BY_VALUE_DEC = 6;
	public final static int SORT_BY_POINTS_SUIT_ASC = 7;
	public final static int SORT_BY_POINTS_SUIT_DEC = 8;
	public final static int SORT_BY_VALUE_SUIT_ASC = 9;
	public final static int SORT_BY_VALUE_SUIT_DEC = 10;
	
	/**
	 * Rule flags are distinct powers of two, so a rule set is their bitwise OR and each is tested
	 * with rules & FLAG. RULE_SEQ_RANKS selects runs and RULE_SAME_RANK selects groups; a meld
	 * with neither accepts any nonempty set of new cards.
	 */
	public final static int RULE_SEQ_RANKS = 1;
	public final static int RULE_SAME_RANK = 2;
	public final static int RULE_SAME_SUIT = 4;
	public final static int RULE_ONE_WILD = 8;
	public final static int RULE_ACE_START = 16;
	public final static int RULE_ACE_END = 32;
	public final static int RULE_ALLOW_AA_RUNS = 64;
	public final static int RULE_THREE_WILD = 128;
	public final static int RULE_NOT_MORE_WILD = 256;
	public final static int RULE_NOT_ONLY_WILD = 512;
	public final static int RULE_ACE_ROUND_THE_CORNER = 1024;
	
	public int cardsSortType = SORT_NONE;
	/**
	 * Recomputed by updateProperties from the wild cards only; naturals never turn isClean or
	 * areSameSuit false.
	 */
	public boolean isClean = true;
	public boolean areSameSuit = true;
	public boolean isHalfClean = false;
	/**
	 * Must be set before cards are added for isHalfClean to be computed; clone carries it over.
	 */
	public boolean testHalfClean = false;	//by default we don't do this
	public boolean isGroup = false;
	public int numWildCards = 0;
	/**
	 * mainSuit and mainRank stay 0 until updateProperties copies in the candidates; once nonzero
	 * they are kept until reset, and canBeAdded checks new cards against them.
	 */
	public int mainSuit = 0;
	public int mainRank = 0;
	/**
	 * Written by canBeAdded during its suit and group checks and read only by updateProperties, so
	 * a check not followed by add still leaves them changed.
	 */
	private int mainSuitCadidate = 0;
	private int mainRankCandidate = 0;
	/**
	 * Ranks treated as wild; constructors taking a set store a shallow copy of it, so later
	 * changes go through registerWildRank and unregisterWildRank.
	 */
	public HashSet<Integer> wildRanks = null;
	public int rules = 0;
	public int numCards = 0;
	/**
	 * Scratch deck: canBeAdded leaves in it the new cards joined with the current ones, arranged
	 * by the run or group check, and add copies it into cards under RULE_SEQ_RANKS, so canBeAdded
	 * must run just before that copy.
	 */
	protected Deck sortedDeck = new Deck();
	/**
	 * Run size cap checked in canBeAdded; setRules, addRule and removeRule set it to 14 with
	 * RULE_ALLOW_AA_RUNS and 13 without, but only while it is above 0.
	 */
	public int maxCards = 13;
	/**
	 * -1 until a round-corner layout places a natural in its descending pass; it then holds the
	 * last such value, which makes sortInSequenceNormal refuse and stops the ascending pass of
	 * later round-corner layouts. reset does not clear it.
	 */
	protected int startRoundValue = -1;
	
	public Deck cards = new Deck();
	
	
	
	public Meld() {
		wildRanks = new HashSet<Integer>();
	}
	/**
	 * Assigns rules directly rather than through setRules, so maxCards stays 13 even when mRules
	 * has RULE_ALLOW_AA_RUNS.
	 */
	public Meld(int mRules) {
		wildRanks = new HashSet<Integer>();
		rules = mRules;
	}
	/**
	 * rules is 0 here, so canBeAdded accepts any nonempty deck.
	 */
	public Meld(Deck mCards) {
		wildRanks = new HashSet<Integer>();
		add(mCards.clone());
	}
	/**
	 * Rules and wild ranks are set before the cards are added, so the cards are checked under
	 * them; if rejected the meld stays empty, since add's result is dropped.
	 */
	public Meld(Deck mCards, HashSet<Integer> mWildSet, int mRules) {
		wildRanks = (HashSet)mWildSet.clone();
		setRules(mRules);
		add(mCards.clone());
	}
	public Meld(HashSet<Integer> mWildSet) {
		wildRanks = (HashSet)mWildSet.clone();
	}
	public Meld(HashSet<Integer> mWildSet, int mRules) {
		wildRanks = (HashSet)mWildSet.clone();
		setRules(mRules);
	}
	
	/**
	 * Clears the cards and derived state but keeps rules, wildRanks, cardsSortType, testHalfClean,
	 * maxCards and startRoundValue; isGroup and isHalfClean keep their values until the next
	 * updateProperties.
	 */
	public void reset() {
		cards.reset();
		numCards = 0;
		mainRank = 0;
		mainSuit = 0;
		mainSuitCadidate = 0;
		mainRankCandidate = 0;
		isClean = true;
		areSameSuit = true;
		numWildCards = 0;
	}
	
	/**
	 * Returns false for null or a card canBeAdded rejects. Under the run rule the arrangement left
	 * in sortedDeck is copied; otherwise the card is appended and re-sorted by cardsSortType,
	 * which drops the wild-first order of the group check.
	 */
	public boolean add(Card mCard) {
		boolean out = false;
		if(mCard != null && canBeAdded(mCard)) {
			if((rules & RULE_SEQ_RANKS) == 0) {
				cards.addBottom(mCard);
				sort();
			}
			else
				cards.copyFrom(sortedDeck);
			numCards = cards.numCards;
			updateProperties();
			out = true;
		}
		return out;
	}
	/**
	 * Same flow as add(Card) for several cards; canBeAdded judges them together, so all are
	 * accepted or none.
	 */
	public boolean add(Deck mDeck) {
		boolean out = false;
		if(canBeAdded(mDeck)) {
			if((rules & RULE_SEQ_RANKS) == 0) {
				cards.join(mDeck);
				sort();
			}
			else
				cards.copyFrom(sortedDeck);
			numCards = cards.numCards;
			updateProperties();
			out = true;
		}
		return out;
	}
	public Card get(int index) {
		return cards.get(index);
	}
	public Deck getAll() {
		return cards.clone();
	}
	public int getNumCards() {
		return cards.numCards;
	}
	/**
	 * Removing neither re-sorts nor re-checks the rules, so a run may be left with a gap; only the
	 * derived fields are refreshed.
	 */
	public void remove(Card card) {
		cards.remove(card);
		numCards = cards.numCards;
		updateProperties();
	}
	public void remove(Deck mDeck) {
		mDeck.startLoop();
		while(mDeck.next()) {
			cards.remove(mDeck.card);
		}
		numCards = cards.numCards;
		updateProperties();
	}
	/**
	 * Unlike remove, these update numCards only; numWildCards and the flags keep their old values
	 * until the next add or remove.
	 */
	public Card removeLast() {
		Card out = cards.removeBottom();
		numCards = cards.numCards;
		return out;
	}
	public Card removeFirst() {
		Card out = cards.removeTop();
		numCards = cards.numCards;
		return out;
	}
	/**
	 * Returns the current cards and empties the meld through reset.
	 */
	public Deck removeAll() {
		Deck out = cards.clone();
		reset();
		return out;
	}
	
	public boolean hasCard(Card mCard) {
		return cards.indexOf(mCard) >= 0;
	}
	/**
	 * True for an empty deck; stops at the first card not in the meld.
	 */
	public boolean hasCards(Deck deck) {
		boolean out = true;
		deck.startLoop();
		while(deck.next()) {
			if(cards.indexOf(deck.card) < 0) {
				out = false;
				break;
			}
		}
		return out;
	}
	
	/**
	 * Builds a new meld with the same wild ranks, rules and sort type set before the cards are
	 * re-added, so they pass canBeAdded again and mainSuit, mainRank and the flags are derived
	 * anew; startRoundValue starts at -1 in the copy.
	 */
	@Override
	public Meld clone() {
		Meld out = new Meld(wildRanks, rules);
		out.testHalfClean = testHalfClean;
		out.sortBy(cardsSortType);
		out.add(cards.clone());
		return out;
	}
	
	/**
	 * Unknown types fall back to SORT_NONE, and the cards are re-sorted at once.
	 */
	public void sortBy(int mSortType) {
		switch(mSortType) {
		case SORT_BY_RANK_ASC:
		case SORT_BY_RANK_DEC:
		case SORT_BY_POINTS_ASC:
		case SORT_BY_POINTS_DEC:
		case SORT_BY_VALUE_ASC:
		case SORT_BY_VALUE_DEC:
		case SORT_BY_POINTS_SUIT_ASC:
		case SORT_BY_POINTS_SUIT_DEC:
		case SORT_BY_VALUE_SUIT_ASC:
		case SORT_BY_VALUE_SUIT_DEC:
			cardsSortType = mSortType;
			break;
		default:
			cardsSortType = SORT_NONE;
			break;
		}
		sort();
	}
	/**
	 * Under RULE_SEQ_RANKS the plain sort is followed by sortInSequence, which rearranges cards
	 * into run order; its result is ignored here.
	 */
	public void sort() {
		switch(cardsSortType) {
		case SORT_BY_RANK_ASC:
			cards.sortByRank(true);
			break;
		case SORT_BY_RANK_DEC:
			cards.sortByRank(false);
			break;
		case SORT_BY_POINTS_ASC:
			cards.sortByPoints(true);
			break;
		case SORT_BY_POINTS_DEC:
			cards.sortByPoints(false);
			break;
		case SORT_BY_VALUE_ASC:
			cards.sortByValue(true);
			break;
		case SORT_BY_VALUE_DEC:
			cards.sortByValue(false);
			break;
		case SORT_BY_POINTS_SUIT_ASC:
			cards.sortByPointsSuit(true);
			break;
		case SORT_BY_POINTS_SUIT_DEC:
			cards.sortByPointsSuit(false);
			break;
		case SORT_BY_VALUE_SUIT_ASC:
			cards.sortByValueSuit(true);
			break;
		case SORT_BY_VALUE_SUIT_DEC:
			cards.sortByValueSuit(false);
			break;
		}
		if((rules & RULE_SEQ_RANKS) > 0) {
			sortInSequence(cards);
		}
	}
	/**
	 * Tries the plain layout, then, only when RULE_ACE_ROUND_THE_CORNER is set, the wrap-around
	 * one; deck is rearranged in place either way.
	 */
	public boolean sortInSequence(Deck deck) {
		boolean out = sortInSequenceNormal(deck);
		if(!out && (rules & RULE_ACE_ROUND_THE_CORNER) > 0) {
			out = sortInSequenceRoundCorner(deck);
		}
		return out;
	}
	/**
	 * Arranges deck in place as an ascending run, filling gaps with wilds, and returns false when
	 * the rules forbid it. Steps: sort by value, put jokers first, move every wild to the front,
	 * check wild limits, walk the naturals downward filling gaps, then place a held-back ace at
	 * the start or end.
	 */
	public boolean sortInSequenceNormal(Deck deck) {
		if(startRoundValue != -1)
			return false;
		deck.sortByValue(true);
		
		Deck jokers = new Deck();
		deck.startLoop();
		while(deck.next()) {	//remove joker if present
			// Jokers are taken out and put back on top, ahead of the value-sorted cards.
			if(deck.card.rank == Card.JOKER) {
				jokers.addBottom(deck.remove(deck.card));
			}
		}
		jokers.startLoop();
		while(jokers.next()) {	//add them back on top
			deck.addTop(jokers.card);
		}
		
		Deck wildCards = new Deck(11);
		deck.startLoop();
		while(deck.next()) {
			if(wildRanks.contains(deck.card.rank)) {
				wildCards.addBottom(deck.card);
			}
		}
		// Wilds go below the naturals, as 2s and jokers already sort, so that each natural is
		// compared with the next natural below it.
		for(int k = 0; k < wildCards.numCards; k++) {
			deck.move(wildCards.get(k), k);
		}
		// numWild caps the wilds in any single gap; -1 leaves gaps uncapped, limited only by the
		// wilds on hand.
		int numWild = -1;
		if((rules & RULE_ONE_WILD) > 0) {
			numWild = 1;
			if(wildCards.numCards > 2) {
				return false;
			}
		}
		else
		if((rules & RULE_THREE_WILD) > 0) {
			numWild = 3;
			if(wildCards.numCards > 3) {
				return false;
			}
		}
		// RULE_NOT_MORE_WILD forbids wilds outnumbering naturals, e.g. 3 wilds with 2 naturals
		// fail; RULE_NOT_ONLY_WILD rejects a deck of wilds alone.
		if((rules & RULE_NOT_MORE_WILD) > 0 && wildCards.numCards > deck.numCards - wildCards.numCards) {
			return false;
		}
		if((rules & RULE_NOT_ONLY_WILD) > 0 && wildCards.numCards == deck.numCards) {
			return false;
		}
		// The walk runs from the top index down to 1, comparing each natural with the card just
		// below; index 0 is seen only as that lower neighbour. topCard ends as the last natural
		// visited, the lowest at index 1 or above.
		int numAces = 0;
		Card checkACE = null;
		Card topCard = null;
		int i;
		for(i = deck.numCards - 1; i > 0; i--) {
			if(!wildRanks.contains(deck.get(i).rank)) {
				topCard = deck.get(i);
				if(deck.get(i).rank == Card.ACE) {
					numAces++;
					// A second ace needs RULE_ALLOW_AA_RUNS and then RULE_ACE_END, as it stays at
					// the top as the high end of the run.
					if((numAces > 1 || checkACE != null) && (rules & RULE_ALLOW_AA_RUNS) == 0) {
						return false;
					}
					if(checkACE == null) {
						checkACE = deck.get(i);
						// Only the first ace is held back; it is placed after the loop,
						// at the start or the end of the run.
						continue;	//the ace is placed after the loop
					}
					else
					if((rules & RULE_ACE_END) == 0) {
						return false;
					}
				}
				// A wild just below needs no check, as it already fills one step. Between naturals
				// the gap is filled from wildCards, e.g. 9 over 6 gives gap = 9 - 6 - 1 = 2, so
				// two wilds move beneath the 9; equal values give gap -1 and fail, as does a gap
				// above a set cap or above the wilds left.
				if(!wildRanks.contains(deck.get(i - 1).rank)) {
					if(deck.get(i).value != deck.get(i - 1).value + 1) {
						int gap = deck.get(i).value - deck.get(i - 1).value - 1;
						if(gap > numWild && numWild > 0) {
							return false;
						}
						else
						if(wildCards.numCards >= gap && gap > 0) {
							Card wild;
							for(int j = 1; j <= gap; j++) {
								wild = wildCards.removeTop();
								deck.move(wild, i - j);
							}
						}
						else
							return false;
					}
				}
			}
		}
		// topCard is null when no natural sits at index 1 or above, and the ace placement is
		// skipped.
		if(topCard != null) {
			if(checkACE != null) {	//if we have an  ace
				boolean aceUsed = false;
				// Ace first: every wild is pushed to the end, then, unless a natural two is
				// already first, gap = topCard.value - 1 wilds go right after the ace, e.g. a
				// topCard value of 4 needs 3 wilds.
				if((rules & RULE_ACE_START) > 0) {
					wildCards.startLoop();
					while(wildCards.next()) {
						deck.move(wildCards.card, deck.numCards - 1);
					}
					if(deck.first().rank != Card.TWO || wildRanks.contains(Card.TWO)) {
						int gap = topCard.value - 1;
						if(wildCards.numCards >= gap) {
							aceUsed = true;
							Card card;	//format the deck in order so the last cards (wilds) would be in front of Ace
							for(i = 0; i < gap; i++) {
								card = wildCards.removeTop();
								deck.move(card, 0);
							}
							deck.move(checkACE, 0);
							// Swaps a main-suit two, if one is present, into index 1 so it follows
							// the ace directly.
							if(deck.get(1).rank != Card.TWO || deck.get(1).suit != mainSuit) {
								deck.startLoop();
								while(deck.next()) {
									if(deck.card.rank == Card.TWO && deck.card.suit == mainSuit) {
										deck.swap(deck.get(1), deck.card);
										break;
									}
								}
							}
						}
					}
					else {	//a natural two comes first, so the ace goes right before it
						aceUsed = true;
						deck.move(checkACE, 0);
					}
				}
				// Ace last is tried only when the ace-first step did not place it; an equal rank
				// below the ace gives gap -1 and fails.
				if(!aceUsed && (rules & RULE_ACE_END) > 0) {
					wildCards.startLoop();
					while(wildCards.next()) {	//pull all the wilds back to the front
						deck.move(wildCards.card, 0);
					}
					// The wilds needed after the card below the ace, e.g. a jack there gives ACE -
					// JACK - 1 = 2 wilds before the ace.
					int gap = Card.ACE - deck.get(deck.indexOf(checkACE) - 1).rank - 1;
					if(wildCards.numCards >= gap && gap >= 0) {
						aceUsed = true;
						while(gap > 0) {	//format the deck in order so the last cards (wilds) would be in front of Ace
							deck.move(wildCards.removeTop(), deck.numCards - 1);
							gap--;
						}
						deck.move(checkACE, deck.numCards - 1);
					}
				}
				// Any other natural below an unplaced ace fails the run.
				if(!aceUsed) {
					if(topCard != checkACE) {
						return false;
					}
					// A lone ace with nothing but wilds is accepted only under
					// RULE_ACE_START, and goes first.
					if(wildCards.numCards == deck.numCards - 1 && (rules & RULE_ACE_START) > 0) {	//all wilds and one ace
						deck.move(checkACE, 0);
					}
					else
						return false;
				}
			}
			else 
			if(wildCards.numCards > topCard.value) {	//no ACES and the number of wilds is larger than the top card
				int dif = wildCards.numCards - topCard.value;
				while(dif > 0) {
					Card card = wildCards.removeTop();
					deck.move(card, deck.numCards - 1);
					dif--;
				}
			}
		}
		// Runs are built ascending; only these two descending value types reverse them.
		if(cardsSortType == SORT_BY_VALUE_DEC || cardsSortType == SORT_BY_VALUE_SUIT_DEC) {
			deck.reverse();
		}
		return true;
	}
	/**
	 * On failure the deck and startRoundValue are restored, so the caller sees them unchanged.
	 */
	public boolean sortInSequenceRoundCorner(Deck deck) {
		// Builds a wrap-around run: a pivot (the single ace, else a joker among the wilds, else
		// the first wild) goes first, an ascending pass appends values from 1 upward, and a
		// descending pass prepends values from 12 downward, so the high end lands ahead of the
		// pivot. It succeeds only if every natural is placed.
		boolean out = false;
		Card ace = null;
		deck.startLoop();
		while(deck.next()) {
			if(deck.card.rank == Card.ACE) {
				// A second ace makes this layout impossible.
				if(ace != null) {
					return out;
				}
				ace = deck.card;
			}
		}
		// savedDeck and savedStartRoundValue serve the restore on failure; temp keeps only
		// naturals once the wilds are pulled out, and deck is rebuilt from empty.
		Deck savedDeck = deck.clone();
		int savedStartRoundValue = startRoundValue;
		Deck temp = deck.clone();	//used in checking for values and crossed run
		deck.reset();
		Deck wildCards = new Deck();
		temp.startLoop();
		while(temp.next()) {
			if(wildRanks.contains(temp.card.rank)) {
				wildCards.addBottom(temp.remove(temp.card));
			}
		}
		// With no ace and no wild there is no pivot, so the layout fails.
		if(ace == null) {
			if(wildCards.numCards == 0) {
				deck.reset();
				deck.join(savedDeck);
				return out;
			}
			// Without an ace, a joker is the preferred pivot, otherwise the first
			// wild.
			boolean found = false;
			wildCards.startLoop();
			while(wildCards.next()) {
				if(wildCards.card.rank == Card.JOKER) {
					deck.addBottom(wildCards.remove(wildCards.card));
					found = true;
					break;
				}
			}
			if(!found) {
				deck.addBottom(wildCards.remove(wildCards.first()));
			}
		}
		else {
			deck.addBottom(temp.remove(ace));
		}
		temp.sortByValue(true);
		// Ascending pass: a natural of the wanted value is appended, else a wild, preferring one
		// whose own value matches, and the value steps on either way. It stops at a value nothing
		// can fill or at startRoundValue from an earlier layout.
		int value = 1;
		boolean found;
		boolean okToContinue = true;
		Deck usedWild = new Deck();
		while(okToContinue && value != startRoundValue) {
			found = false;
			temp.startLoop();
			while(temp.next()) {
				if(temp.card.value == value) {
					found = true;
					deck.addBottom(temp.remove(temp.card));
					value++;
					// Wilds in usedWild are provisional until a natural follows them; that natural
					// commits them by removing them from wildCards. Filling stops once no wild is
					// left unused.
					if(usedWild.numCards > 0) {	//remove all wilds used so far from the wild list
						usedWild.startLoop();
						while(usedWild.next()) {
							wildCards.remove(usedWild.card);
						}
						usedWild.reset();
					}
					break;
				}
			}
			if(found) {
				continue;
			}
			else {
				if(wildCards.numCards > 0 && usedWild.numCards < wildCards.numCards) {
					found = false;
					wildCards.startLoop();
					while(wildCards.next()) {
						if(wildCards.card.value == value && usedWild.indexOf(wildCards.card) < 0) {
							deck.addBottom(wildCards.card);
							usedWild.addBottom(wildCards.card);
							found = true;
							break;
						}
					}
					if(!found) {
						wildCards.startLoop();
						while(wildCards.next()) {
							if(usedWild.indexOf(wildCards.card) < 0) {
								deck.addBottom(wildCards.card);
								usedWild.addBottom(wildCards.card);
								break;
							}
						}
					}
					value++;
				}
				else {
					okToContinue = false;
					break;
				}
			}
		}
		// Provisional wilds at the tail are taken back out of deck; they are still in wildCards,
		// so the descending pass can use them.
		usedWild.startLoop();
		while(usedWild.next()) {
			deck.remove(usedWild.card);
		}
		usedWild.reset();
		// Descending pass: same scheme from 12 down, prepending; startRoundValue follows each
		// natural placed, ending at the lowest one.
		value = 12;
		okToContinue = true;
		while(okToContinue) {
			found = false;
			temp.startLoop();
			while(temp.next()) {
				if(temp.card.value == value) {
					found = true;
					deck.addTop(temp.remove(temp.card));
					startRoundValue = value;
					value--;
					if(usedWild.numCards > 0) {	//remove all wilds used so far from the wild list
						usedWild.startLoop();
						while(usedWild.next()) {
							wildCards.remove(usedWild.card);
						}
						usedWild.reset();
					}
					break;
				}
			}
			if(found) {
				continue;
			}
			else {
				if(wildCards.numCards > 0 && usedWild.numCards < wildCards.numCards) {
					found = false;
					wildCards.startLoop();
					while(wildCards.next()) {
						if(wildCards.card.value == value && usedWild.indexOf(wildCards.card) < 0) {
							deck.addTop(wildCards.card);
							usedWild.addBottom(wildCards.card);
							found = true;
							break;
						}
					}
					if(!found) {
						wildCards.startLoop();
						while(wildCards.next()) {
							if(usedWild.indexOf(wildCards.card) < 0) {
								deck.addTop(wildCards.card);
								usedWild.addBottom(wildCards.card);
								break;
							}
						}
					}
					value--;
				}
				else {
					okToContinue = false;
					break;
				}
			}
		}
		// A natural left in temp was reached from neither side, so deck and startRoundValue are
		// restored.
		if(temp.numCards == 0) {
			out = true;
		}
		else {
			deck.reset();
			deck.join(savedDeck);
			startRoundValue = savedStartRoundValue;
			out = false;
		}
		return out;
	}
	
	/**
	 * Tests whether a Card can be added to the Meld without breaking the rules.
	 */
	public boolean canBeAdded(Card card) {
		Deck temp = new Deck(1);
		temp.addTop(card);
		return canBeAdded(temp);
	}
	/**
	 * Tests whether a Deck can be added to the Meld without breaking the rules.
	 */
	public boolean canBeAdded(Deck mDeck) {
		// Side effects: sortedDeck is overwritten with the candidate arrangement that add copies,
		// and mainSuitCadidate or mainRankCandidate may change. An empty mDeck returns false even
		// with no rule set.
		sortedDeck.copyFrom(mDeck);
		int index;
		if(sortedDeck.numCards > 0) {
			sortedDeck.startLoop();
			while(sortedDeck.next()) {
				// Only cards already in the meld count as duplicates; repeats within mDeck are not
				// checked here.
				if(cards.indexOf(sortedDeck.card) >= 0)	//cannot add cards that are already in the deck
					return false;
			}
			sortedDeck.join(cards);
			// 
			//Test sequences first
			//
			
			boolean ruleSeq = false;
			boolean okToContinue;
			if((rules & RULE_SEQ_RANKS) > 0) {	//Seq
				ruleSeq = true;
				okToContinue = true;
				// More cards than maxCards skips the run layout and falls to the group test.
				if(sortedDeck.numCards > maxCards) {
					okToContinue = false;
				}
				if(okToContinue) {
					// sortInSequence rearranges sortedDeck in place; the suit checks below read
					// that order.
					okToContinue = sortInSequence(sortedDeck);
				}
				if(okToContinue && (rules & RULE_SAME_SUIT) > 0) {	//if only in the same suit
					// The suit comes from the first natural in run order until mainSuit is fixed;
					// every natural must share it, while wilds may be of any suit.
					if(mainSuit == 0) {	//find the main suit
						sortedDeck.startLoop();
						while(sortedDeck.next()) {
							if(!wildRanks.contains(sortedDeck.card.rank)) {
								mainSuitCadidate = sortedDeck.card.suit;
								break;
							}
						}
					}
					else
						mainSuitCadidate = mainSuit;
					sortedDeck.startLoop();
					while(sortedDeck.next()) {
						if(sortedDeck.card.suit != mainSuitCadidate && !wildRanks.contains(sortedDeck.card.rank))
							okToContinue = false;
					}
					// With RULE_ONE_WILD, counts the wilds that act as wilds. A wild whose own
					// value fits beside a neighbour (one step off, or two across another wild,
					// plus some ace-two pairs) counts as natural; a fitting off-suit one is
					// swapped with a main-suit wild of equal value when one exists. Over one
					// acting wild fails. Neighbours are read as descending except for the two
					// ascending value types.
					if(okToContinue && (rules & RULE_ONE_WILD) > 0) {
						int numWild = 0;
						Card wildOfMainSuit = null;
						sortedDeck.startLoop();
						while(sortedDeck.next()) {
							if(wildRanks.contains(sortedDeck.card.rank)) {
								if(sortedDeck.card.suit != mainSuitCadidate) {
									boolean placedAsNormal = false;
									index = sortedDeck.indexOf(sortedDeck.card);
									if(index - 1 >= 0 && index - 1 < sortedDeck.numCards) {
										if(cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC) {
											if(sortedDeck.get(index - 1).value == sortedDeck.card.value + 1) {
												placedAsNormal = true;
											}
											else
											if(wildRanks.contains(sortedDeck.get(index - 1).rank) && index - 2 >= 0 && index - 2 < sortedDeck.numCards) {
												if(sortedDeck.get(index - 2).value == sortedDeck.card.value + 2) {
													placedAsNormal = true;
												}
											}
										}
										else {
											if(sortedDeck.get(index - 1).value == sortedDeck.card.value - 1) {
												placedAsNormal = true;
											}
											else {
												if(sortedDeck.get(index - 1).rank == Card.ACE && sortedDeck.card.rank == Card.TWO) {
													placedAsNormal = true;
												}
												else
												if(wildRanks.contains(sortedDeck.get(index - 1).rank) && index - 2 >= 0 && index - 2 < sortedDeck.numCards) {
													if(sortedDeck.get(index - 2).value == sortedDeck.card.value - 2) {
														placedAsNormal = true;
													}
												}
											}
										}
									}
									if(!placedAsNormal && index + 1 >= 0 && index + 1 < sortedDeck.numCards) {
										if(cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC) {
											if(sortedDeck.get(index + 1).value == sortedDeck.card.value - 1) {
												placedAsNormal = true;
											}
											else {
												if(sortedDeck.get(index + 1).rank == Card.ACE && sortedDeck.card.rank == Card.TWO) {
													placedAsNormal = true;
												}
												else
												if(wildRanks.contains(sortedDeck.get(index + 1).rank) && index + 2 >= 0 && index + 2 < sortedDeck.numCards) {
													if(sortedDeck.get(index + 2).value == sortedDeck.card.value - 2) {
														placedAsNormal = true;
													}
												}
											}
										}
										else {
											if(sortedDeck.get(index + 1).value == sortedDeck.card.value + 1) {
												placedAsNormal = true;
											}
											else
											if(wildRanks.contains(sortedDeck.get(index + 1).rank) && index + 2 >= 0 && index + 2 < sortedDeck.numCards) {
												if(sortedDeck.get(index + 2).value == sortedDeck.card.value + 2) {
													placedAsNormal = true;
												}
											}
										}
									}
									if(placedAsNormal) {
										// A main-suit wild already counted with this card's value
										// trades places with it, so the off-suit card serves as
										// the natural and the count stays the same.
										if(wildOfMainSuit != null && wildOfMainSuit.value == sortedDeck.card.value) {	//swap
											sortedDeck.swap(wildOfMainSuit, sortedDeck.card);
										}
										else {
											boolean swaped = false;
											{	//try to find main suit normal card to swap wild card with
												for(int i = index + 1; i < sortedDeck.numCards; i++) {
													if(wildRanks.contains(sortedDeck.get(i).rank) && sortedDeck.get(i).value == sortedDeck.card.value && sortedDeck.get(i).suit == mainSuitCadidate) {
														sortedDeck.swap(sortedDeck.get(i), sortedDeck.card);
														swaped = true;
														break;
													}
												}
											}
											if(!swaped) {
												numWild++;
											}
										}
									}
									else {
										numWild++;
									}
								}
								else {	//check if there's a proper normal or other wild trapped between
									// A main-suit wild counts only when neither neighbour fits; it
									// is then remembered for the swap above.
									index = sortedDeck.indexOf(sortedDeck.card);
									if(!((index - 1 >= 0 && index - 1 < sortedDeck.numCards
											&& (cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC
												? sortedDeck.get(index - 1).value == sortedDeck.card.value + 1 ||
													(wildRanks.contains(sortedDeck.get(index - 1).rank) && index - 2 >= 0 && index - 2 < sortedDeck.numCards && sortedDeck.get(index - 2).value == sortedDeck.card.value + 2)
												: sortedDeck.get(index - 1).value == sortedDeck.card.value - 1 ||
													(sortedDeck.get(index - 1).rank == Card.ACE && sortedDeck.card.rank == Card.TWO) ||
													(wildRanks.contains(sortedDeck.get(index - 1).rank) && index - 2 >= 0 && index - 2 < sortedDeck.numCards && sortedDeck.get(index - 2).value == sortedDeck.card.value - 2)))
											|| 
											(index + 1 >= 0 && index + 1 < sortedDeck.numCards
											&& (cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC
												? sortedDeck.get(index + 1).value == sortedDeck.card.value - 1 ||
													(sortedDeck.get(index + 1).rank == Card.ACE && sortedDeck.card.rank == Card.TWO) ||
													(wildRanks.contains(sortedDeck.get(index + 1).rank) && index + 2 >= 0 && index + 2 < sortedDeck.numCards && sortedDeck.get(index + 2).value == sortedDeck.card.value - 2)
												: sortedDeck.get(index + 1).value == sortedDeck.card.value + 1 ||
													(wildRanks.contains(sortedDeck.get(index + 1).rank) && index + 2 >= 0 && index + 2 < sortedDeck.numCards && sortedDeck.get(index + 2).value == sortedDeck.card.value + 2))))) {
										wildOfMainSuit = sortedDeck.card;
										numWild++;
									}
								}
							}
						}
						if(numWild > 1) {
							return false;
						}
					}
				}
				
				// Passing the run test accepts at once; failing falls through to the group test
				// with sortedDeck already rearranged.
				if(okToContinue) {	
					return true;
				}
			}
			
			//
			// Test groups if not passed sequences
			//
			boolean ruleGroup = false;
			// Group test: the rank comes from the first natural until mainRank is fixed, and a
			// wild-rank card of that rank counts as natural. Every other card must be wild, within
			// the same limits as runs, e.g. RULE_ONE_WILD allows one wild here.
			if((rules & RULE_SAME_RANK) > 0) {	//Groups
				ruleGroup = true;
				okToContinue = true;
				int numWild = 0;
				if(mainRank == 0) {	//no main rank yet
					sortedDeck.startLoop();
					while(sortedDeck.next()) {
						if(!wildRanks.contains(sortedDeck.card.rank)) {
							mainRankCandidate = sortedDeck.card.rank;
							break;
						}
					}
				}
				else
					mainRankCandidate = mainRank;
				sortedDeck.startLoop();
				while(sortedDeck.next()) {
					if(sortedDeck.card.rank != mainRankCandidate) {
						if(wildRanks.contains(sortedDeck.card.rank)) {
							numWild++;
						}
						else
							okToContinue = false;
					}
				}
				if(okToContinue) {
					if((rules & RULE_ONE_WILD) > 0) {
						if(numWild > 1) {
							okToContinue = false;
						}
					}
					else
					if((rules & RULE_THREE_WILD) > 0) {
						if(numWild > 3) {
							okToContinue = false;
						}
					}
					if((rules & RULE_NOT_MORE_WILD) > 0 && numWild > sortedDeck.numCards - numWild) {
						okToContinue = false;
					}
					if((rules & RULE_NOT_ONLY_WILD) > 0 && numWild == sortedDeck.numCards) {
						okToContinue = false;
					}
				}
				// Wilds are moved to the front of sortedDeck; add keeps that order only under
				// RULE_SEQ_RANKS.
				if(okToContinue) {
					Deck wilds = new Deck();
					sortedDeck.startLoop();
					while(sortedDeck.next()) {
						if(wildRanks.contains(sortedDeck.card.rank)){
							wilds.addBottom(sortedDeck.card);
						}
					}
					wilds.startLoop();
					while(wilds.next()) {
						sortedDeck.move(wilds.card, 0);
					}
					return true;
				}
			}
			// Reached when a set rule failed or the deck was empty; with neither rule any new
			// cards are accepted.
			if(!ruleSeq && !ruleGroup) {	//no sequence or group rule set
				return true;	//accept anything
			}
		}
		return false;
	}
	
	/**
	 * Replaces the whole mask and recomputes maxCards.
	 */
	public void setRules(int newRules) {
		rules = newRules;
		if(maxCards > 0) {
			if((rules & RULE_ALLOW_AA_RUNS) > 0)
				maxCards = 14;
			else
				maxCards = 13;
		}
	}
	/**
	 * Only the ten listed flags are OR-ed in; any other value, a combined mask included, leaves
	 * rules unchanged, and maxCards is recomputed either way.
	 */
	public void addRule(int rule) {
		switch(rule) {
		case RULE_SEQ_RANKS:
		case RULE_SAME_RANK:
		case RULE_SAME_SUIT:
		case RULE_ONE_WILD:
		case RULE_ACE_START:
		case RULE_ACE_END:
		case RULE_ALLOW_AA_RUNS:
		case RULE_THREE_WILD:
		case RULE_NOT_MORE_WILD:
		case RULE_NOT_ONLY_WILD:
			rules = rules | rule;
		}
		if(maxCards > 0) {
			if((rules & RULE_ALLOW_AA_RUNS) > 0)
				maxCards = 14;
			else
				maxCards = 13;
		}
	}
	/**
	 * Clears a single listed flag by the same rule, then recomputes maxCards.
	 */
	public void removeRule(int rule) {
		switch(rule) {
		case RULE_SEQ_RANKS:
		case RULE_SAME_RANK:
		case RULE_SAME_SUIT:
		case RULE_ONE_WILD:
		case RULE_ACE_START:
		case RULE_ACE_END:
		case RULE_ALLOW_AA_RUNS:
		case RULE_THREE_WILD:
		case RULE_NOT_MORE_WILD:
		case RULE_NOT_ONLY_WILD:
			rules = rules & ~rule;
		}
		if(maxCards > 0) {
			if((rules & RULE_ALLOW_AA_RUNS) > 0)
				maxCards = 14;
			else
				maxCards = 13;
		}
	}
	/**
	 * Changing wild ranks neither re-checks nor refreshes the cards already held.
	 */
	public void registerWildRank(int rank) {
		wildRanks.add(rank);
	}
	public void unregisterWildRank(int rank) {
		wildRanks.remove(new Integer(rank));
	}
	
	/**
	 * Rebuilds the derived fields from cards in their current order; mainSuit and mainRank take
	 * the candidates only while still 0.
	 */
	public void updateProperties() {
		numWildCards = 0;
		isClean = true;
		areSameSuit = true;
		isHalfClean = false;
		if(mainSuit == 0)
			mainSuit = mainSuitCadidate;
		if(mainRank == 0)
			mainRank = mainRankCandidate;
		// isGroup starts true and turns false at any natural whose rank differs from mainRank, so
		// a meld of wilds only counts as a group.
		isGroup = true;	
		int index;
		cards.startLoop();
		while(cards.next()) {
			if(wildRanks.contains(cards.card.rank)) {
				numWildCards++;
				// A joker or an off-suit wild makes the meld unclean. A main-suit wild
				// stays clean only while a neighbour holds the next value in the sort direction.
				if(cards.card.rank != Card.JOKER) {
					if(cards.card.suit != mainSuit) {
						areSameSuit = false;
						isClean = false;
					}
					else {
						index = cards.indexOf(cards.card);
						if((index - 1 >= 0 && index - 1 < cards.numCards) &&
								(cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC ? cards.get(index - 1).value == cards.card.value + 1 : cards.get(index - 1).value == cards.card.value - 1) ||
								
								(index + 1 >= 0 && index + 1 < cards.numCards) &&
									(cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC ? cards.get(index + 1).value == cards.card.value - 1 : cards.get(index + 1).value == cards.card.value + 1)) {
						}
						else
							isClean = false;
					}
				}
				else {
					areSameSuit = false;
					isClean = false;
				}
				
			}
			else if(cards.card.rank != mainRank)
				isGroup = false;
		}
		if(!areSameSuit && mainRank == 0)
			isClean = false;
		// Half clean needs testHalfClean, an unclean meld and more than 7 cards. Every wild must
		// then sit at either end, except a main-suit two next to an end ace.
		if(testHalfClean && !isClean && cards.numCards > 7) {
			isHalfClean = true;
			int pos;
			
			cards.startLoop();
			while(cards.next()) {
				if(wildRanks.contains(cards.card.rank)) {
					pos = cards.indexOf(cards.card);
					if(pos != 0 && pos != cards.numCards - 1) {
						// The exception follows the sort direction: for the two ascending value
						// types the two must be at index 1 after an ace at index 0, otherwise just
						// before an ace at the last index.
						if(!(cards.card.rank == Card.TWO && cards.card.suit == mainSuit && (cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC ? pos + 1 == cards.numCards - 1 && cards.get(pos + 1).rank == Card.ACE : pos - 1 == 0 && cards.get(0).rank == Card.ACE))) {
							isHalfClean = false;
						}
					}
				}
			}
		}
	}
}
