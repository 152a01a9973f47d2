package com.dornevex.library.cards.hands;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Playing deck area for the human or a CPU.
 */

public interface IPlayerHand {
	
	/**
	 * Values for setAlign. An implementation may treat values outside 1 to 4 as one of these.
	 */
	public static final int ALIGN_LEFT 		= 1;
	public static final int ALIGN_TOP 		= 2;
	public static final int ALIGN_RIGHT 	= 3;
	public static final int ALIGN_BOTTOM	= 4;
	
	
	/**
	 * SORT_NONE keeps the order in which cards arrive. Each ASC/DEC pair sorts by the same key,
	 * ascending or descending.
	 */
	public static final int SORT_NONE = 0;
	
    public static final int SORT_BY_RANK_ASC = 1;
    public static final int SORT_BY_RANK_DEC = 2;
    public static final int SORT_BY_POINTS_ASC = 3;
    public static final int SORT_BY_POINTS_DEC = 4;
    public static final int SORT_BY_VALUE_ASC = 5;
    public static final int SORT_BY_VALUE_DEC = 6;
    public static final int SORT_BY_POINTS_SUIT_ASC = 7;
    public static final int SORT_BY_POINTS_SUIT_DEC = 8;
    public static final int SORT_BY_VALUE_SUIT_ASC = 9;
    public static final int SORT_BY_VALUE_SUIT_DEC = 10;
    
    public final static int TYPE_AI = 1;
    public final static int TYPE_HUMAN = 2;
    
    
	/**
	 * Clears the hand of the player. Must clear (deck.reset()) both the
	 * 'cards' and 'selectedCards' decks to empty.
	 */
	void reset();
	
	/**
	 * Adds a single card.
	 * @param card The card to be added.
	 */
	void add(Card card);
	
	/**
	 * Adds a deck of cards.
	 * @param deck The deck of cards to be added.
	 */
	void add(Deck deck);
	
	/**
	 * Gets the card of the player at the index stated.
	 * @param index Position
	 */
	Card get(int index);
	
	/**
	 * Get the cards of the hand.
	 */
	Deck getCards();
	
	/**
	 * Gets the cards selected by the player.
	 */
	Deck getSelectedCards();
	
	/**
	 * Gets the number of cards in hand.
	 */
	int getNumCards();
	
	/**
	 * Removes only one card from the hand.
	 * @param card The card to be removed
	 */
	void remove(Card card);
	
	/**
	 * Removes a deck from the hand.
	 * @param cards The deck of cards to be removed.
	 */
	void remove(Deck cards);
	
	/**
	 * Removes all cards from the player and returns them.
	 */
	Deck removeAll();
	
	/**
	 * Removes the cards selected by the player and returns them.
	 */
	Deck removeSelectedCards();
	
	/**
	 * Deselects all selected cards and 'unhighlights' them.
	 */
	void deselectAll();
	
	/**
	 * Update the position of the cards on the hand. Used when adding o removing cards
	 */
	void update();
	
	/**
	 * Sort the hand and also programs further sorts using this criteria
	 */
	void sortBy(int mSortType);
	
	/**
	 * Sorts the player's hand.
	 */
	void sort();
	
	/**
	 * Returns true if the cards are shown face up.
	 */
	boolean areCardsFacedUp();
	
	/**
	 * Enable/Disable the hand's icon.
	 */
	void showIcon(boolean doShow);
	
	/**
	 * Returns the shape corresponding to the hand to be able to add
	 * the touch area to the scene.
	 */
	IShape getTouchShape();
	
	/**
	 * Returns the sprite of the hand's icon.
	 */
	Sprite getIcon();
	
	/**
	 * Sets the sprite of the hand's icon.
	 */
	void setIcon(Sprite mIcon);
	
	/**
	 * Sets the name of the hand.
	 */
	void setName(String pName);
	
	/**
	 * Gets the name of the hand.
	 */
	String getName();
	
	/**
	 * Sets this hand to be the active hand (so actual player).
	 */
	void setActive(boolean pIsActive);
	
	/**
	 * Returns true if this hand is the active one.
	 */
	boolean isActive();
	
	/**
	 * Sets the position of the hand on the screen.
	 * 
	 * @param mAlign Value for the variable 'align'.
	 */
	void setAlign(int mAlign);
	
	/**
	 * Optional. Make an offset to all the cards so their position is not
	 * the real one but added by this offset.
	 */
	void setXOffset(float xScreenOffset);
	
	/**
	 * Optional. Make an offset to all the cards so their position is not
	 * the real one but added by this offset.
	 */
	void setYOffset(float yScreenOffset);
	
	/**
	 * Show the background of this hand.
	 */
	void showBackground(boolean doShow, boolean showWithoutCards);
	/**
	 * Same as showBackground(doShow, showWithoutCards) with its default for hands without cards.
	 */
	void showBackground(boolean doShow);
	void highlightBackground(boolean doHighlight);
	
	
	/**
	 * Allows/disallows a certain suit.
	 */
	void allowSuit(int suit);
	
	/**
     * Allows/disallows a certain rank.
     */
	void allowRank(int rank);
	
	/**
	 * Allows only a set of cards and disallows all others.
	 */
	void allowCards(Deck allowedCards);
	
	/**
     * Allows all cards in the hand.
     */
	void allowAll();
	
	/**
     * Disallows all cards in the hand.
     */
	void allowNone();
	
	/**
	 * Generate the string to the save. Don't forget to add the function load().
	 * This function returns the string to parse with the load().
	 */
	String save();
	
	/**
	 * Load the saved hand.
	 * Don't forget to add this to the save().
	 */
	boolean load(String cardsCode, Deck mDeck);
	
}
