/*
 * Lays out a player's cards along one screen edge and lets touch mark several of them as selected.
 * The constructor builds a hidden Rectangle whose handler tracks the card under the finger as
 * evidenceCard and tints it. On release it toggles that card in selectedCards and recolours its
 * sprite. Both paths then call update(), which computes each card's target position and rotation
 * from the geometry that setAlign stores, and CardsAnimation.animate moves the cards there. The
 * add methods insert cards at their sorted position using the criterion chosen by sortBy, and
 * save/load turn the hand into a string and back.
 */
package com.dornevex.library.cards.hands;

import android.util.Log;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.animation.CardsAnimation;
import com.dornevex.library.cards.manager.CardSpriteManager;
import com.dornevex.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * The player cards are positioned on this hand. The player is able to select more than one card.
 * A selected card is highlighted and remains in this state (selected) until it gets touched again.
 */
public class HandReleaseMultiple implements IPlayerHand {
	
	/**
	 * Origin of the card line, set by setAlign; update() places card i at this origin plus
	 * dirX/dirY times its offset.
	 */
	protected float startX;
	protected float startY;
	
	/**
	 * Unit step of the line: (1,0) bottom, (-1,0) top, (0,1) left, (0,-1) right.
	 */
	protected int dirX, dirY;
	public float rotation;
	
	public int align = ALIGN_BOTTOM;
	
	/**
	 * Read by both sort methods, so add() and sort() use the same order.
	 */
	private int cardsSortType = SORT_BY_VALUE_SUIT_ASC;
	
	public Rectangle touchArea = null;
	public float cardWidth = 1f;
	public float cardHeight = 1f;
	/**
	 * Length of the card line (screen width for top/bottom, screen height for left/right). height
	 * is the card height and also sets the margin from the screen edge.
	 */
	public float width = 0;
	public float height = 0;
	protected boolean isTouchedDown = false;
	
	//How many cards per hand, calculated by the width / cardWidth (with some space margin)
	private int cardsPerLine = 0;
	
	//how many events we need to totalize before we cosider the event
	protected int numEvts = 0;
	protected int maxEvts = 5;
	
	/**
	 * cards is the hand in display order. selectedCards is a subset of it, and each selected card
	 * is tinted gold.
	 */
	public Deck cards = null;
	public Deck selectedCards = null;
	
	protected Engine mEngine;
	
	/**
	 * Card under the finger. update() shifts the cards after it so it shows at full width, and its
	 * tint previews what releasing will do.
	 */
	public Card evidenceCard = null;
	
	public String name = "";
	public boolean mIsActive = false;
	
	private int screenWidth,screenHeight;
	
	/**
	 * @param mAlign
	 * @param mScreenWidth
	 * @param mScreenHeight
	 */
	public HandReleaseMultiple(int mAlign, int mScreenWidth, int mScreenHeight, float mCardWidth, float mCardHeight, Engine pEngine) {
		
		this.screenWidth = mScreenWidth;
		this.screenHeight = mScreenHeight;
		this.cardWidth = mCardWidth;
		this.cardHeight = mCardHeight;
		
		this.cards = new Deck(11);
		this.selectedCards = new Deck(11);
		
		// height must be set before setAlign, which uses it to offset the line from the screen
		// edge.
		width = screenWidth;
		height = cardHeight;
		mEngine = pEngine;
		
		// touchArea is still null here, so setAlign only fills the geometry fields that the
		// Rectangle below is built from.
		setAlign(mAlign);

		
		touchArea = new Rectangle(startX,startY,width,height){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				try {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// Setting the counter to maxEvts makes the increment below reach the
						// threshold, so a press hit-tests at once. After that, only every fifth
						// move is tested (counter 1..4 skipped, 5 tested).
						numEvts = maxEvts;
						break;
					case TouchEvent.ACTION_UP:
						
						// Release toggles the tracked card: a selected card turns white and leaves
						// the selection, an unselected one turns gold and joins it. A release with
						// no tracked card only re-lays the hand out.
						if( evidenceCard != null )
						{
							if( selectedCards.indexOf(evidenceCard) >= 0 ) {
								selectedCards.remove(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
							} else {
								selectedCards.addBottom(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
							}
							
							evidenceCard = null;
							
						}
						
						update();
						CardsAnimation.animate(cards,false,null);
						
						return true;
					case TouchEvent.ACTION_MOVE:
						break;
					default:
						// Other actions return before the counter, so they never trigger a hit
						// test.
						return true;
					}

					numEvts++;
					if( numEvts >= maxEvts ){
							
							//reverse check when the cards overlap themselves
							boolean found = false;
							// Walks from the last card down because later cards cover earlier ones
							// where they overlap, so the card on top wins. found stops the walk at
							// the first hit.
							for(int i=cards.numCards-1; i>= 0 && !found; i--) {
								
								Sprite spt = CardSpriteManager.get(cards.get(i));
								
								if( spt.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) ) {
									
									found = true;
									
									// Only when the finger reaches a different card: the old one
									// gets back its selection colour, and the new one gets the
									// colour it would have after release (gold if unselected,
									// white if selected).
									if(evidenceCard != cards.get(i))
									{
										if( evidenceCard != null )
										{
											if( selectedCards.indexOf(evidenceCard) >= 0 ){
												CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
											} else {
												CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
											}
											
										}
											
										if( selectedCards.indexOf(cards.get(i)) < 0 ){
											spt.setColor(0.83f, 0.75f, 0.43f);
										} else {
											spt.setColor(1, 1, 1);
										}
										
										evidenceCard = cards.get(i);
										
										update();
										CardsAnimation.animate(cards,false,null);
									}
									
								}
								
							}
							
							//if the touch area didn't hit any card, but we have an evidence, unmark evidence
							if( !found && evidenceCard != null ){
								
								if( selectedCards.indexOf(evidenceCard) >= 0 ){
									CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
								} else {
									CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
								}
								
								evidenceCard = null;
								
								update();
								CardsAnimation.animate(cards,false,null);
								
							}
						
						numEvts = 0;
					
					}
				} catch(Exception e) {
					Log.d("PlayerHand", "onTouch exception");
					e.printStackTrace();
				}
				return true;
			}
		};
		
		touchArea.setVisible(false);
		// With scale and rotation centred at 0,0, the rotation set in setAlign pivots on
		// startX/startY, the same origin the cards are laid out from.
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		
		touchArea.setColor(0.83f,0.75f,0.43f, 0.5f);
		
	}
	
	/**
	 * Sort the deck provided by the global hand variable cardsSortType
	 * @param mDeck
	 */
	private void sort(Deck mDeck) {
		switch(cardsSortType) {
		case SORT_BY_RANK_ASC:
			mDeck.sortByRank(true);
			break;
		case SORT_BY_RANK_DEC:
			mDeck.sortByRank(false);
			break;
		case SORT_BY_POINTS_ASC:
			mDeck.sortByPoints(true);
			break;
		case SORT_BY_POINTS_DEC:
			mDeck.sortByPoints(false);
			break;
		case SORT_BY_VALUE_ASC:
			mDeck.sortByValue(true);
			break;
		case SORT_BY_VALUE_DEC:
			mDeck.sortByValue(false);
			break;
		case SORT_BY_POINTS_SUIT_ASC:
			mDeck.sortByPointsSuit(true);
			break;
		case SORT_BY_POINTS_SUIT_DEC:
			mDeck.sortByPointsSuit(false);
			break;
		case SORT_BY_VALUE_SUIT_ASC:
			mDeck.sortByValueSuit(true);
			break;
		case SORT_BY_VALUE_SUIT_DEC:
			mDeck.sortByValueSuit(false);
			break;
    	}
	}
	
	@Override
	public void reset() {
		// Deselecting first resets the selected sprites to white before the decks are emptied.
		deselectAll();
		cards.reset();
	}

	@Override
	public void add(Card card) {
		
		if(card != null) {
			
			// The card is added to a sorted copy, and its index there is used for the real insert.
			// Example ascending: hand [3,7,9] plus 5 gives copy [3,5,7,9], so 5 goes in at index
			// 1. Under SORT_NONE it lands last.
			Deck cardsTemp = cards.clone();
			cardsTemp.addBottom(card);
			
			sort(cardsTemp);
			
			//add the card respecting the order: 
			//  insert it into the actual hand at the index
			//  it has in the sorted deck
			cards.addAt(card, cardsTemp.indexOf(card));
			
		}
		
	}

	@Override
	public void add(Deck deck) {
		
		// Null entries are skipped. Walking the sorted copy fills lower indexes first, so each
		// insert index is already valid. Example: hand [3,9] plus [7,5] gives copy [3,5,7,9]; 5
		// goes in at 1 giving [3,5,9], then 7 at 2 giving [3,5,7,9].
		Deck cardsTemp = cards.clone();
		deck.startLoop();
		while(deck.next()){
			if(deck.card != null)
			{
				cardsTemp.addBottom(deck.card);
			}
		}
		
		sort(cardsTemp);
		
		//add the card respecting the order: 
		//  scroll through the sorted deck, and add the existing card
		//  to the actual hand in the same order
		cardsTemp.startLoop();
		while(cardsTemp.next()) {
			if(deck.indexOf(cardsTemp.card)>=0){
				cards.addAt(cardsTemp.card, cardsTemp.indexOf(cardsTemp.card));
			}
		}
	}
	
	@Override
	public Card get(int index) {
		return cards.get(index);
	}
	
	@Override
	public Deck getCards() {
		return cards;
	}
	
	@Override
	public Deck getSelectedCards() {
		return selectedCards.clone();
	}
	
	@Override
	public int getNumCards() {
		return cards.numCards;
	}
	
	@Override
	public void remove(Card card) {
		
		// A selected card gets its normal colour back and leaves the selection with the hand.
		if( selectedCards.indexOf(card) >= 0 ){
			CardSpriteManager.get(card).setColor(1, 1, 1);
			selectedCards.remove(card);
		}
		cards.remove(card);
	}
	
	@Override
	public void remove(Deck deck) {
		
		deck.startLoop();
		while(deck.next()) {
			
			if( selectedCards.indexOf(deck.card) >= 0 ){
				CardSpriteManager.get(deck.card).setColor(1, 1, 1);
				selectedCards.remove(deck.card);
			}
			
			cards.remove(deck.card);
		}
	}
	
	@Override
	public Deck removeAll() {
		
		// The copy is taken first because reset() empties the hand and clears the selection.
		Deck out = cards.clone();
		
		reset();
		
		return out;
	}
	
	@Override
	public Deck removeSelectedCards() {
		
		// The copy is taken first because the removal and reset below empty selectedCards.
		Deck out = selectedCards.clone();
		
		remove(selectedCards);
		selectedCards.reset();
		
		return out;
	}
	
	@Override
	public void deselectAll() {
		
		selectedCards.startLoop();
		while(selectedCards.next()){
			CardSpriteManager.get(selectedCards.card).setColor(1, 1, 1);
		}
		selectedCards.reset();
	}
	
	@Override
	public void update() {
		
		// A negative index (no tracked card) turns off the shift below.
		int evidenceIndex = cards.indexOf(evidenceCard);
		
		// Overlapping layout, used when the hand holds more cards than fit side by side. Example:
		// width 800, cardWidth 100, 12 cards gives spacingMiddle (800-10-100)/11 ≈ 62.7 and
		// selectedBias ≈ 37.3. Cards after the tracked one therefore move a further 37.3, exposing
		// it fully. i stays below numCards, so i % numCards equals i.
		if(cards.numCards > cardsPerLine) {
			
			//cards overlap; the ones after the evidence card are shifted to reveal it
			float spacingFirst = 5;
			float spacingMiddle = (width - spacingFirst*2 - cardWidth) / (cards.numCards-1);
			float selectedBias = cardWidth - spacingMiddle;
			
			int i = 0; 
			cards.startLoop();
			while(cards.next()) {
				
				if( i > evidenceIndex && evidenceIndex >= 0) {
					cards.card.toX = startX + dirX * (spacingFirst + spacingMiddle * (i % cards.numCards) + selectedBias);
					cards.card.toY = startY + dirY * (spacingFirst + spacingMiddle * (i % cards.numCards) + selectedBias);
				} else {
					cards.card.toX = startX + dirX * (spacingFirst + spacingMiddle * (i % cards.numCards));
					cards.card.toY = startY + dirY * (spacingFirst + spacingMiddle * (i % cards.numCards));
				}
				
				cards.card.toRot = rotation;
				
				i++;
			}
		} else {
			// Equal gaps before, between and after the cards. Example: width 800, cardWidth 100, 3
			// cards gives spacing (800-300)/4 = 125 and offsets 125, 350, 575.
			float spacingLine = (width - cardWidth * cards.numCards) / (cards.numCards+1); 
			int i = 0;
			cards.startLoop();
			while(cards.next()) {
				
				cards.card.toX = startX + dirX * ( ((i % cards.numCards)+1) * spacingLine + (i % cards.numCards) * cardWidth );
				cards.card.toY = startY + dirY * ( ((i % cards.numCards)+1) * spacingLine + (i % cards.numCards) * cardWidth );
				
				cards.card.toRot = rotation;
				
				i++;
			}
		}
		
	}
	
	@Override
	public void sortBy(int mSortType) {
		
		// Unknown types fall back to SORT_NONE. sort() only reorders the deck, so update() is
		// still needed to move the cards.
		switch(mSortType) {
			case SORT_NONE:
				cardsSortType = SORT_NONE;
				break;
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
	
	@Override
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
		
	}

	@Override
	public void setAlign(int mAlign) {
		
		this.align = mAlign;
		// ALIGN_TOP shares the default branch, so unknown values lay the hand out at the top. In
		// every branch cardsPerLine = width/(cardWidth*1.025). Example: 800/102.5 = 7.8 becomes 7,
		// so an eighth card switches update() to the overlapping layout. touchArea is moved only
		// once it exists.
		switch(align) {
		case ALIGN_LEFT:
			startX = height + 5;
			startY = 0;
			rotation = 90;
			width = screenHeight;
			dirX = 0;
			dirY = 1;
			cardsPerLine = (int)(width/(cardWidth*1.025));
			
			if(touchArea!=null){
				touchArea.setPosition(startX, startY);
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
			}
			break;
		case ALIGN_RIGHT:
			startX = screenWidth - height - 5;
			startY = screenHeight;
			rotation = -90;
			width = screenHeight;
			dirX = 0;
			dirY = -1;
			cardsPerLine = (int)(width/(cardWidth*1.025));
			
			if(touchArea!=null){
				touchArea.setPosition(startX, startY);
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
			}
			break;
		case ALIGN_TOP:
		default:
			startX = screenWidth;
			startY = height + 5;
			rotation = 180;
			width = screenWidth;
			dirX = -1;
			dirY = 0;
			cardsPerLine = (int)(width/(cardWidth*1.025));
			
			if(touchArea!=null){
				touchArea.setPosition(startX, startY);
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
			}
			break;
		case ALIGN_BOTTOM:
			startX = 0;
			startY = screenHeight - height - 5;
			rotation = 0;
			width = screenWidth;
			dirX = 1;
			dirY = 0;
			cardsPerLine = (int)(width/(cardWidth*1.025));
			
			if(touchArea!=null){
				touchArea.setPosition(startX, startY);
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
			}
			break;
		
		}
	}
	
	@Override
	public boolean areCardsFacedUp() {
		// This hand always shows its cards face up.
		return true;
	}

	@Override
	public IShape getTouchShape() {
		return touchArea;
	}

	@Override
	public String save() {
		// load() reads back the comma-separated codes, one per card, decoded by SaveGameManager.
		return cards.save();
	}

	@Override
	public boolean load(String cardString, Deck mDeck) {
		
		// Each code is decoded to rank and suit. The first matching card in mDeck goes through
		// add(), so it keeps the sort order, and is removed from mDeck. The break leaves the loop
		// right after that removal. Codes with no match are skipped, and the result is true
		// regardless.
		reset();
		String[] cardsCode = cardString.split(",");
		for(int i = 0 ; i < cardsCode.length ; i++) {
			int rank = SaveGameManager.decodeRank(cardsCode[i]);
			int suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
			mDeck.startLoop();
			while(mDeck.next()) {
				if(mDeck.card.rank == rank && mDeck.card.suit == suit) {
					add(mDeck.card);
					mDeck.remove(mDeck.card);
					break;
				}
			}
		}
		return true;
	}

	@Override
	public Sprite getIcon() {
		// This hand has no icon. The icon, background, allow and offset methods below do nothing.
		return null;
	}

	@Override
	public void setIcon(Sprite mIcon) {
	}

	@Override
	public void showIcon(boolean doShow) {
	}

	@Override
	public void setName(String pName) {
		name = pName;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setActive(boolean pIsActive) {
		mIsActive = pIsActive;
	}
	
	@Override
	public boolean isActive() {
		return mIsActive;
	}
	
	@Override
	public void showBackground(boolean doShow, boolean showWithoutCards) {
	}

	@Override
	public void showBackground(boolean doShow) {
	}

	@Override
	public void highlightBackground(boolean doHighlight) {
	}

	@Override
	public void allowAll() {
	}

	@Override
	public void allowNone() {
	}

	@Override
	public void allowSuit(int suit) {
	}
	
	@Override
	public void allowRank(int rank) {
	}

	@Override
	public void allowCards(Deck allowedCards) {
	}

	@Override
	public void setXOffset(float xScreenOffset) {
	}

	@Override
	public void setYOffset(float yScreenOffset) {
	}

}
