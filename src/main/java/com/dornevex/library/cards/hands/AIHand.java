/*
 * Holds a computer player's cards in a Deck and lays them out along one screen edge, over a
 * semi-transparent Rectangle background registered with CardSpriteManager. Cards enter the hand at
 * random positions. setAlign works out the start point, direction, rotation and usable length for
 * the chosen edge. update reads that state to write target positions into every card, so setAlign
 * must run before update after any size, edge or icon change. Selection, sorting and permission
 * methods do nothing, and save/load turn the cards into a string and back.
 */
package com.dornevex.library.cards.hands;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.manager.CardSpriteManager;
import com.dornevex.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;

public class AIHand implements IPlayerHand{
	
	/**
	 * Public and not final; the card area is inset by this once from showDist and twice from
	 * maxLength.
	 */
	public static int BACKGROUND_BORDER = 5;
	
	public int align = ALIGN_TOP;
	
	public float showDist = 0f;
	public float cardsShowDist = 0f;
	
	public float maxLength = 0f;
	public float cardsMaxLength = 0f;
	
	public int maxCards = 0;
	
	public Deck cards = null;
	
	protected int cardsBestNum;
	
	protected int dirX;
	protected int dirY;
	protected float rotation;
	
	public float startX;
	protected float startY;
	
	public int screenWidth = 480;
	public int screenHeight = 800;
	
	protected Rectangle bkg = null;
	public Sprite icon = null;
	protected boolean iconIsShown = false;
	
	public boolean showCards = false;
	public float cardWidth;
	public float cardHeight;
	
	public String name = "";
	public boolean mIsActive = false;
	
	public AIHand(int mAlign, float mShowDist, float mMaxLentgh, int mScreenWidth, int mScreenheight, float mCardWidth, float mCardHeight) {
		this.align = mAlign;
		this.showDist = mShowDist;
		// With showDist 100 this gives 95.
		this.cardsShowDist = showDist - BACKGROUND_BORDER;
		this.maxLength = mMaxLentgh;
		// With maxLength 400 this gives 390; setAlign recomputes it, less the icon width while the
		// icon is shown.
		this.cardsMaxLength = maxLength - 2*BACKGROUND_BORDER;
		this.screenWidth = mScreenWidth;
		this.screenHeight = mScreenheight;
		this.cardWidth = mCardWidth;
		this.cardHeight = mCardHeight;
		
		this.cards = new Deck(11);
		
		// Scale and rotation pivot on the top-left corner, so the rotations set in setAlign swing
		// the rectangle around the anchor point placed there.
		bkg = new Rectangle(0, 0, maxLength, showDist);
		bkg.setRotationCenter(0,0);
		bkg.setScaleCenter(0, 0);
		bkg.setVisible(false);
		bkg.setColor(0f, 0f, 0f, 0.5f);
		this.iconIsShown = false;
		
		CardSpriteManager.addEntity(bkg);
		
		// Needs bkg to exist, since setAlign positions it.
		setAlign(this.align);
	}
	
	public void showCards(float newShowDist) {
		this.showCards = true;
		this.showDist = newShowDist;
		this.cardsShowDist = showDist - BACKGROUND_BORDER;
		this.bkg.setHeight(newShowDist);
		// Shown hands get a darker background (alpha 0.8 versus 0.5); highlightBackground(false)
		// resets it to 0.5.
		this.bkg.setColor(0f, 0f, 0f, 0.8f);
		setAlign(align);
	}
	
	public void hideCards(float newShowDist) {
		this.showCards = false;
		this.showDist = newShowDist;
		this.cardsShowDist = showDist - BACKGROUND_BORDER;
		this.bkg.setHeight(newShowDist);
		this.bkg.setColor(0f, 0f, 0f, 0.5f);
		setAlign(align);
	}
	
	public void reset() {
		this.cards.reset();
		showBackground(false, false);
		highlightBackground(false);
		showIcon(false);
	}
	
	/**
	 * Add the Card to the hand
	 * @param card
	 */
	public void add(Card card) {
		if (card != null) {
			// pos runs from 0 to numCards-1, or is 0 when the hand is empty, so the hand order is
			// shuffled as cards arrive.
			int pos = (int) (Math.random()*this.cards.numCards);
			this.cards.addAt(card, pos);
		}
	}

	/**
	 * Add the cards to the hand
	 * @param deck
	 */
	public void add(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			if (deck.card != null) {
				int pos = (int) (Math.random()*this.cards.numCards);
				this.cards.addAt(deck.card, pos);
			}
		}
	}

	
	/**
	 * Get the card at the given position in the hand - position starts from 0.
	 * @param pos
	 * @return Card
	 */
	public Card get(int pos) {
		return this.cards.get(pos);
	}
	
	public Deck getCards() {
		return this.cards;
	}
	
	public Deck getSelectedCards() {
		// AI hands have no selection, so this and removeSelectedCards always return a new empty
		// Deck.
		return new Deck();
	}
	
	public int getNumCards() {
		return (this.cards != null)?this.cards.numCards:0;
	}
	
	public void remove(Card card) {this.cards.remove(card);}
	
	public void remove(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			this.cards.remove(deck.card);
		}
	}
	
	public Deck removeAll() {
		// The clone is taken before reset empties the hand, so the caller keeps the removed cards.
		Deck out = this.cards.clone();
		reset();
		return out;
	}
	
	public Deck removeSelectedCards() {
		return new Deck();
	}
	
	/**
	 * Calculate each card position based on the deck size
	 */
	public void update() {
		// Counts how many cards fit side by side with a 2.5% margin each: 390 / (60*1.025) = 6.34,
		// so 6.
		cardsBestNum = (int)(cardsMaxLength /(cardWidth*1.025)); //Avoid the cards to fill to much the space in the screen
		if (this.cards.numCards > cardsBestNum) { //Cards should be overlapped
			float spacingFirst = BACKGROUND_BORDER; //Avoid to have a card attached to the border of the Background
			// Spreads the cards so the last one ends one border short of the far end: with 8 cards
			// of width 60 in 390, (390-10-60)/7 = 45.7, and the last card ends at 5 + 7*45.7 + 60
			// = 385.
			float spacingMiddle = (cardsMaxLength - 2*spacingFirst - cardWidth)/(this.cards.numCards - 1);
			
			int i=0;
			this.cards.startLoop();
			while (this.cards.next()) {
				// i never reaches numCards, so i % numCards is just i; one of dirX and dirY is
				// always 0, so only one axis moves.
				this.cards.card.toX = startX + dirX* (i % this.cards.numCards * spacingMiddle + spacingFirst);
				this.cards.card.toY = startY + dirY* (i % this.cards.numCards * spacingMiddle + spacingFirst);
				this.cards.card.toRot = rotation;
				i++;
			}
		} else { //Cards should be distanced
			// Leaves equal gaps before, between and after the cards: 3 cards of width 60 in 390
			// gives gaps of (390-180)/4 = 52.5, placing the cards at 52.5, 172.5 and 292.5.
			float spacingLine = (cardsMaxLength - this.cardWidth*this.cards.numCards)/(this.cards.numCards+1);
			
			int i=0;
			this.cards.startLoop();
			while (this.cards.next()) {
				this.cards.card.toX = startX + dirX*( (i % this.cards.numCards+1)*spacingLine + (i % this.cards.numCards)*cardWidth );
				this.cards.card.toY = startY + dirY*( (i % this.cards.numCards+1)*spacingLine + (i % this.cards.numCards)*cardWidth );
				this.cards.card.toRot = rotation;
				i++;
			}
		}
	}
	
	public boolean areCardsFacedUp() {
		return showCards;
	}
	
	public void setAlign(int mAlign) {
		align = mAlign;
		switch (align) {
		case ALIGN_LEFT:
			this.startX = this.showDist;
			// Centres the strip vertically: (800 - 100 - 400) / 2 = 150.
			this.startY = (screenHeight - cardHeight - maxLength)/ 2;
			bkg.setPosition(this.startX, this.startY);
			
			cardsMaxLength = this.maxLength - BACKGROUND_BORDER*2;
			this.startX -= BACKGROUND_BORDER;
			this.startY += BACKGROUND_BORDER;
			if (iconIsShown) {
				// The icon takes the first stretch of the strip, so the cards start after it and
				// get less length.
				this.startY += icon.getWidthScaled();
				cardsMaxLength =this.maxLength - BACKGROUND_BORDER*2 - icon.getWidthScaled();
			}
			// Cards run downward from the top of the strip (dirY = 1).
			this.rotation = 90f;
			
			this.dirX = 0;
			this.dirY = 1;
			
			break;
		case ALIGN_RIGHT:
			this.startX = screenWidth - this.showDist;
			this.startY = screenHeight - cardHeight - (screenHeight - cardHeight - maxLength)/ 2;
			bkg.setPosition(this.startX, this.startY);
			
			cardsMaxLength = this.maxLength - BACKGROUND_BORDER*2;
			this.startX += BACKGROUND_BORDER;
			this.startY -= BACKGROUND_BORDER;
			if (iconIsShown) {
				this.startY -= icon.getWidthScaled();
				cardsMaxLength = this.maxLength - BACKGROUND_BORDER*2 - icon.getWidthScaled();
			}
			// On the right the strip runs upward from its lower end, so the start is its bottom
			// and dirY is -1.
			this.rotation = -90f;
			
			this.dirX = 0;
			this.dirY = -1;
			break;
		// At the bottom the cards run left to right, and the icon goes after the cards rather than
		// before them.
		case ALIGN_BOTTOM:
			this.startX = (screenWidth - this.maxLength)/2;
			this.startY = screenHeight - this.showDist;
			bkg.setPosition(this.startX, this.startY);
			
			this.startX += BACKGROUND_BORDER;
			this.startY += BACKGROUND_BORDER;
			
			cardsMaxLength = this.maxLength - BACKGROUND_BORDER*2;
			if (iconIsShown) {
				cardsMaxLength =this.maxLength - BACKGROUND_BORDER*2 - icon.getWidthScaled();
			}
			this.rotation = 0f;
			
			this.dirX = 1;
			this.dirY = 0;
			break;
		default : // top
			// At the top the cards run right to left, so the start is the right end: 480 -
			// (480-400)/2 = 440.
			this.startX = screenWidth- (screenWidth-this.maxLength)/2;
			this.startY = this.showDist;
			bkg.setPosition( this.startX, this.startY);
			
			cardsMaxLength = this.maxLength - BACKGROUND_BORDER*2;
			this.startX -= BACKGROUND_BORDER;
			this.startY -= BACKGROUND_BORDER;
			if (iconIsShown) {
				this.startX -= icon.getWidthScaled();
				cardsMaxLength =this.maxLength - BACKGROUND_BORDER*2 - icon.getWidthScaled();
			}
			this.rotation = 180f;
			
			this.dirX = -1;
			this.dirY = 0;
		}
		bkg.setRotation(rotation);
		if (icon != null) {
			icon.setRotation(rotation);
			if (align != ALIGN_BOTTOM) {
				// Every edge except the bottom puts the icon at the background's anchor.
				icon.setPosition(bkg);
			} else {
				icon.setPosition(startX + cardsMaxLength,startY);
			}
		}
	}
	
	public void sortBy(int mSortType) {}
	
	public void sort() {}
	
	public void deselectAll() {}
	
	public void allowAll() {}
	
	public void allowNone() {}
	public void allowSuit(int suit) {}
	public void allowRank(int rank) {}
	public void allowCards(Deck allowedCards) {}
	
	public void setXOffset(float xScreenOffset) {}
	
	public void setYOffset(float yScreenOffset) {}
	
	public IShape getTouchShape() {
		return this.bkg;
	}
	
	public String save() {
		return this.cards.save();
	}
	
	public boolean load(String cardString, Deck mDeck) {
		this.reset();
		// Each comma-separated code is decoded to rank and suit, and the first matching card is
		// moved from mDeck into the hand at a random position. Codes with no match are skipped,
		// and the method always returns true.
		String[] cardsCode = cardString.split(",");
		for (int i=0; i<cardsCode.length; i++) {
			int rank = SaveGameManager.decodeRank(cardsCode[i]);
			int suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
			mDeck.startLoop();
			while (mDeck.next()) {
				if ((mDeck.card.rank == rank) && (mDeck.card.suit == suit)) {
					this.add(mDeck.card);
					mDeck.remove(mDeck.card);
					break;
				}
			}
		}
		
		return true;
	}
	
	public void showBackground(boolean doShow, boolean showWithoutCards) {
		// With an empty hand the showWithoutCards flag decides visibility; the one-argument
		// version keeps the background hidden in that case.
		if (doShow && cards.numCards == 0) {
			this.bkg.setVisible(showWithoutCards);
		} else {
			this.bkg.setVisible(doShow);
		}
	}

	public void showBackground(boolean doShow) {
		if (doShow && cards.numCards == 0) {
			this.bkg.setVisible(false);
		} else {
			this.bkg.setVisible(doShow);
		}
	}
	
	public void highlightBackground(boolean doHighlight) {
		if (doHighlight) {
			this.bkg.setColor(0.83f, 0.75f, 0.43f, 1f);
		} else {
			this.bkg.setColor(0f, 0f, 0f, 0.5f);
		}
	}
	
	public void setIcon(Sprite mIcon) {
		this.icon = mIcon;
		this.icon.setScaleCenter(0f, 0f);
		this.icon.setRotationCenter(0f,0f);
		this.icon.setPosition(bkg);
		this.icon.setRotation(rotation);
		this.icon.setVisible(false);
		// Scales the icon so its width equals showDist; setAlign later reserves that scaled width
		// along the strip.
		this.icon.setScale(this.showDist/this.icon.getWidth());
		
		CardSpriteManager.addEntity(this.icon);
	}
	
	public void showIcon(boolean doShow) {
		if (icon != null) {
			this.icon.setVisible(doShow);
			this.iconIsShown = doShow;
			// Re-running setAlign makes the card area shrink or grow by the icon width.
			setAlign(align);
		}
	}
	
	public Sprite getIcon() {
		return this.icon;
	}
	
	public void setName(String pName){
		this.name = pName;
	}

	public String getName(){
		return this.name;
	}

	public void setActive(boolean pIsActive){
		this.mIsActive = pIsActive;
	}
	
	public boolean isActive(){
		return this.mIsActive;
	}
}
