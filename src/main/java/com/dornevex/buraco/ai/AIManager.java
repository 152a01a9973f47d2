/*
 * Holds one AI player's turn state in static fields and runs it as a small state machine. init
 * stores the table references and the callback and picks the bot; start loads the per-turn hand,
 * melds and counts and resets to STATE_BUY. The process runnable analyses playerCards against
 * playerTeamMelds through AIProcess and then calls onProcessEnd. getNextAction returns ACTION_WAIT
 * until hasProcessed is true, then hands the decision to the bot for the current state.
 */
package com.dornevex.buraco.ai;

import com.dornevex.buraco.ai.type.AIEasy;
import com.dornevex.buraco.ai.type.IAIType;
import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.melds.Meld;
import com.dornevex.library.cards.melds.MeldSprite;

import java.util.ArrayList;

public class AIManager {
	
	public static final int TYPE_EASY = 1;
	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_HARD = 3;
	
	public static final int STATE_BUY = 1;
	public static final int STATE_MELD = 2;
	public static final int STATE_DISCARD = 3;
	
	public static final int ACTION_WAIT = 0;
	public static final int ACTION_DISCARD = 1;
	public static final int ACTION_CREATE_MELD = 2;
	public static final int ACTION_ADD_TO_MELD = 3;
	public static final int ACTION_USED_ALL = 4;
	public static final int ACTION_BUY_DISCARD = 5;
	public static final int ACTION_BUY_STOCK = 6;
	public static final int ACTION_BUY_DISCARD_MELD_TOP_CARD = 7;

	public static IAIType AIBot;
	/**
	 * Holds one of the TYPE_ constants.
	 */
	public static int type; // 1=easy; 2=normal; 3=hard
	
	public static int numPlayers;
	
	public static Meld discardPile = null;
	public static Deck stock = null;
	
	/**
	 * Gates getNextAction; in this class only onProcessEnd sets it.
	 */
	public static boolean hasProcessed = false;
	/**
	 * Set when the buy decision is handed out, before the meld phase.
	 */
	public static boolean mustStartProcess = false;
	public static IAIProcessFinished callBack = null;
	
	// the user state
	public static Card cardBought = null;
	public static int state = STATE_BUY;
	
	public static int minPointsToMeld;
	public static boolean canUseAllCards;
	public static boolean bothPotAvailable;
	
	public static boolean isDiscardOpen;
	public static int nextRivalNumCards;
	
	public static boolean areGroupsAllowed;
	public static boolean rivalTeamHasGotPot;
	public static boolean playerTeamHasGotPot;
	
	public static int partnerNumCards;
	
	public static Deck playerCards;
	public static ArrayList<MeldSprite> playerTeamMelds;
	public static ArrayList<MeldSprite> rivalTeamMelds;
	
	public static Deck playerHandCards; // actual cards in the hand player.
	
	public static Card card = null;
	public static Deck deck = null;
	public static MeldSprite meld = null;
	
	/**
	 * Passes a clone because startProcess sorts the deck it receives. init must have run first,
	 * otherwise callBack is null when onProcessEnd calls it.
	 */
	public static Runnable process = new Runnable() {
		@Override
		public void run() {
			AIProcess.startProcess(playerCards.clone(), playerTeamMelds);
			onProcessEnd();
		}
	};
	
	private AIManager() {
		
	}
	
	// initiation, set the references
	public static void init(Meld mDiscardPile, Deck mStock, int mNumPlayers, IAIProcessFinished mCallBack) {
		discardPile = mDiscardPile;
		stock = mStock;
		numPlayers = mNumPlayers;
		callBack = mCallBack;
		// init always selects the easy bot, whatever type was set before.
		type = TYPE_EASY;
		AIBot =  new AIEasy();
	}
	
	// start a new turn, set the new fields to get the current AI turn state
	public static void start(Deck mPlayerCards, ArrayList<MeldSprite> mPlayerTeamMelds, ArrayList<MeldSprite> mRivalTeamMelds,
			int mMinPointsToMeld, boolean mCanUseAllCards, boolean mPlayerTeamHasGotPot, boolean mRivalTeamHasGotPot, 
			int mPartnerNumCards, int mNextRivalNumCards, boolean mBothPotAvailable) {
				
		state = STATE_BUY;
		playerHandCards = mPlayerCards;
		playerTeamMelds = mPlayerTeamMelds;
		rivalTeamMelds = mRivalTeamMelds;
		minPointsToMeld = mMinPointsToMeld;
		canUseAllCards = mCanUseAllCards;
		playerTeamHasGotPot = mPlayerTeamHasGotPot;
		rivalTeamHasGotPot = mRivalTeamHasGotPot;
		partnerNumCards = mPartnerNumCards;
		nextRivalNumCards = mNextRivalNumCards;
		bothPotAvailable = mBothPotAvailable;
		
		// Runs after every field is loaded so the bot sees this turn's values. AIBot must already
		// have been set by init or setType.
		AIBot.start();
	}
	
	// mark the processing as done and invoke the callback
	public static void onProcessEnd() {
		hasProcessed = true;
		callBack.onProcessFinished();
	}
	
	public static void setType(int mType) {
		// Every branch, default included, builds an AIEasy; only the stored type differs. Unknown
		// values fall back to TYPE_EASY.
		switch (mType) {
		case AIManager.TYPE_EASY:
			type = TYPE_EASY;
			AIBot =  new AIEasy();
			break;
			
		case AIManager.TYPE_NORMAL:
			type = TYPE_NORMAL;
			AIBot =  new AIEasy();
			break;
			
		case AIManager.TYPE_HARD:
			type = TYPE_HARD;
			AIBot =  new AIEasy();
			break;
			
			
		default:
			type = TYPE_EASY;
			AIBot =  new AIEasy();
		}
	}
	
	// get the next action to do for the current state.
	// return 0 (ACTION_WAIT) if AI is not ready
	public static int getNextAction() {
		
		if (hasProcessed) {
			switch (state) {
			case AIManager.STATE_BUY:
				// The state moves to STATE_MELD before the buy decision is returned, so the next
				// call reaches decideActions.
				state = AIManager.STATE_MELD;
				mustStartProcess = true;
				return AIBot.decideBuyFrom();
				
			case AIManager.STATE_MELD:
				return AIBot.decideActions();
				
			case AIManager.STATE_DISCARD:
				return AIBot.decideDiscard();
			}
		}
		
		// Also returned for any state outside the three handled values.
		return 0;
		
	}
	

}
