package com.dornevex.library.cards.animation;

/**
 * Set all the Animation speed and duration for the cards.
 * Once setDuration is used all the values are changed to the values set in the arrays.
 */

public class AnimationSpeed {
	
	/**
	 * FAST, NORMAL and SLOW are indexes 0..2 into the per-speed arrays below, so each array lists
	 * its values in that order.
	 */
	public static final int	FAST = 0;
	public static final int	NORMAL = 1;
	public static final int	SLOW = 2;
	
	/**
	 * For dealingDuration, DEFAULT means dealing follows the general speed chosen by setDuration.
	 */
	public static final int	DEFAULT = -1;
	
	public static final float TICK = 0.25f;
	public static final float CARD_TO_PILE = 0.15f;
	
	private static int type = NORMAL;

	private static final float[] CARD_THROW = new float[] {0.4f, 0.8f, 1.2f};
	public static final float[] CARD_MOVE = new float[] {0.4f, 0.9f, 1.4f};
	
	private static final float[] ANIM_DIST_CARDS = new float[] {0.08f, 0.5f, 2.0f};
	private static final float[] ANIM_FLIP = new float[] {0.1f, 0.2f, 0.4f};
	private static final float[] ANIM_SHUFFLE = new float[] {0.1f, 0.2f, 0.4f};
	
	private static final int[] TICK_SHUFFLE = new int[] {4, 8, 24};
	private static final int[] TICK_CUT = new int[] {4, 4, 4};
	
	public static int dealingDuration = DEFAULT;
	
	/**
	 * Until setDuration is called, every value matches NORMAL.
	 */
	public static float cardDeal = CARD_MOVE[NORMAL];
	public static float  animShuffle = ANIM_SHUFFLE[NORMAL];
	public static int tickShuffle = TICK_SHUFFLE [NORMAL];
	public static int tickCut = TICK_CUT[NORMAL];
	public static float cardThrow = CARD_THROW[NORMAL];
	public static float cardMove = CARD_MOVE[NORMAL];
	public static float animDistCards = ANIM_DIST_CARDS[NORMAL];
	public static float animFlip = ANIM_FLIP[NORMAL];
	
	private AnimationSpeed() {}
	
	/**
	 * Set the Animation duration of the cards.
	 * @param mType see AnimationSpeed for all the speed supported
	 */
	public static void setDuration(int mType) {
		// Any unknown value falls back to NORMAL, so the array index stays within 0..2.
		if ((mType == FAST) || (mType == NORMAL) || (mType == SLOW)) {type = mType;} else {type = NORMAL;}
		cardThrow = CARD_THROW[type];
		cardMove = CARD_MOVE[type];
		animFlip = ANIM_FLIP[type];
		
		// Dealing values (deal, cut, shuffle, distance) use dealingDuration when it holds a valid
		// speed, otherwise the general type.
		int realType = type;
		if (dealingDuration != DEFAULT) {if ((dealingDuration == FAST) || (dealingDuration == NORMAL) || (dealingDuration == SLOW)) {realType = dealingDuration;}}
		
		cardDeal = CARD_MOVE[realType];
		tickCut = TICK_CUT[realType];
		tickShuffle = TICK_SHUFFLE[realType];
		animDistCards = ANIM_DIST_CARDS[realType];
		animShuffle = ANIM_SHUFFLE[realType];
	}
	
	/**
	 * Set the duration of the cards when dealt between the players. This timings are used only for the dealing between players
	 * for all the other actions the duration is set by setDuration. Calling setDuration might overwrite these durations.
	 * @param mType see AnimationSpeed for all the speed supported
	 */
	public static void setDealingDuration(int mType) {
		// An unknown value resets dealing to DEFAULT.
		if ((mType == FAST) || (mType == NORMAL) || (mType == SLOW) || (mType == DEFAULT)) {dealingDuration = mType;} else {dealingDuration = DEFAULT;}
		
		// A valid speed breaks out and all dealing values are set after the switch. DEFAULT copies
		// them from the current general type and returns early.
		switch (dealingDuration) {
		case FAST	:
		case NORMAL	:
		case SLOW : 
				cardDeal = CARD_MOVE[dealingDuration];
				break;
		case DEFAULT:
			cardDeal = CARD_MOVE[type];
			tickCut = TICK_CUT[type];
			tickShuffle = TICK_SHUFFLE[type];
			animDistCards = ANIM_DIST_CARDS[type];
			animShuffle = ANIM_SHUFFLE[type];
			return;
		}
		cardDeal = CARD_MOVE[dealingDuration];
		tickCut = TICK_CUT[dealingDuration];
		tickShuffle = TICK_SHUFFLE[dealingDuration];
		animDistCards = ANIM_DIST_CARDS[dealingDuration];
		animShuffle = ANIM_SHUFFLE[dealingDuration];
	}
}
