/*
 * Lays out the cards of one Meld on screen and handles touch selection of it. Callers add cards
 * and set direction, type (expanded, compressed or piled), rotation and limits, then call update.
 * update works from startX, startY and the cached rotation cosine and sine to give each card a
 * target position and rotation. It also sizes the meld, places the optional highlight strip and
 * resizes the touch rectangle. Only the constructors that take a callback build the hidden touch
 * rectangle and outline frame; its handler tints cards through onSelected and onUnselected and
 * reports a completed tap to the callback.
 */
package com.dornevex.library.cards.melds;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.manager.CardSpriteManager;
import com.dornevex.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.input.touch.TouchEvent;

public class MeldSprite {
	
	/**
	 * Choices for the three highlight colour fields; colorHighlight maps each to an RGBA value
	 * with alpha 0.4 and treats any other value like HIGHLIGHT_COLOR_GREY.
	 */
	public static final int HIGHLIGHT_COLOR_RED = 1;
	public static final int HIGHLIGHT_COLOR_DARK_RED = 2;
	public static final int HIGHLIGHT_COLOR_GREEN = 3;
	public static final int HIGHLIGHT_COLOR_GREY = 4;
	
	/**
	 * Any value other than DIR_HORIZONTAL given to setDirection is stored as DIR_VERTICAL.
	 */
	public static final int DIR_HORIZONTAL = 1;
	public static final int DIR_VERTICAL = 2;
	
	/**
	 * Layout modes used by update. TYPE_EXPANDED and TYPE_PILED share one evenly spaced layout and
	 * differ only in step size; TYPE_COMPRESSED uses the wild-aware layout. TYPE_DO_NOT_CHANGE
	 * matches no case in setType, so passing it leaves the type as it is.
	 */
	public static final int TYPE_EXPANDED = 1;
	public static final int TYPE_COMPRESSED = 2;
	public static final int TYPE_PILED = 3;
	public static final int TYPE_DO_NOT_CHANGE = 4;
	
	/**
	 * Fractions of the card width; the constructors and setScale multiply them by cardWidth to get
	 * the pixel steps held in the instance spacing fields.
	 */
	public static final float SPACING_EXPANDED_HOR = 0.22f;
	public static final float SPACING_EXPANDED_VER = 0.3f;
	
	public static final float SPACING_COMPRESSED_HOR = 0.056f;
	public static final float SPACING_COMPRESSED_VER = 0.056f;
	public static final float SPACING_PILED_HOR = 0.04f;
	public static final float SPACING_PILED_VER = 0.02f;

	/**
	 * Fractions of the card height giving the highlight strip's inset and thickness.
	 */
	public static final float SPACING_HIGHLIGHT_MARGIN = 0.03f;
	public static final float SPACING_HIGHLIGHT_HEIGHT = 0.25f;
	
	/**
	 * Pixel steps for each mode; every constructor replaces these initial values, and so does
	 * setScale when the scale changes, all measured from cardWidth.
	 */
	public float spacingExpandedHor = SPACING_EXPANDED_HOR;
	public float spacingCompressedHor = SPACING_COMPRESSED_HOR;
	public float spacingPiledHor = SPACING_PILED_HOR;
	
	public float spacingExpandedVer = 0.2f;
	public float spacingCompressedVer = SPACING_COMPRESSED_VER;
	public float spacingPiledVer = SPACING_PILED_VER * 2;
	
	/**
	 * Current step between consecutive cards; one of the two is always 0, and they are set
	 * together with type by expand, compress, pile or setDirection.
	 */
	public float spaceHor = 0;
	public float spaceVer = 0;
	public int direction = DIR_HORIZONTAL;
	public int type = TYPE_EXPANDED;
	
	public Rectangle touchArea = null;
	public boolean isFixedTouchArea = false;
	/**
	 * Lower bounds for the dynamic touch rectangle; updateTouchArea uses the larger of these and
	 * the computed meld size on each axis.
	 */
	public float touchAreaMinWidth = 1;
	public float touchAreaMinHeight = 1;
	public float cardWidth = 1;
	public float cardHeight = 1;
	/**
	 * Unscaled card size given to the constructor; cardWidth and cardHeight are these times scale.
	 */
	public float originalCardWidth = 1;
	public float originalCardHeight = 1;
	/**
	 * Meld extent computed by update, then used by contains, updateTouchArea and the highlight
	 * scale.
	 */
	public float width = 1;
	public float height = 1;
	/**
	 * Zero means no limit; a positive value makes the expanded and piled layout shrink its step so
	 * the meld fits.
	 */
	public float maxWidth = 0;
	public float maxHeight = 0;
	public boolean isExpandedOnSelect = false;
	
	public IMeldSelectCallBack meldSelectedCallBack = null;
	public boolean isSelected = false;
	public boolean isTouchedDown = false;
	
	public float scale = 1;
	/**
	 * Cached cosine and sine of rotation, used by update to turn a distance along the meld into
	 * screen offsets.
	 */
	public float rotCos = 1;
	public float rotSin = 1;
	
	/**
	 * A negative value turns off automatic showing; otherwise update shows the highlight once the
	 * meld has at least this many cards and hides it below that.
	 */
	public int minNumCardsHighlight = -1;
	public Rectangle highlight = null;
	public float highlightHeight = SPACING_HIGHLIGHT_HEIGHT;
	public float highlightMargin = SPACING_HIGHLIGHT_MARGIN;
	
	/**
	 * When not TYPE_DO_NOT_CHANGE, this is the layout type forced while the highlight is shown,
	 * through setType and showHighlight.
	 */
	public int changeTypeWhenHightlight = TYPE_DO_NOT_CHANGE;
	/**
	 * Suit values wanted as the top card while the highlight is shown, for clean and non-clean
	 * melds; showHighlight and update move a matching non-wild card to the end of the meld.
	 */
	public int highlightCleanTopCardSuit[] = {2, 4};
	public int highlightDirtyTopCardSuit[] = {3, 1};
	public int highlightColorClean = HIGHLIGHT_COLOR_DARK_RED;
	public int highlightColorDirty = HIGHLIGHT_COLOR_GREY;
	public int highlightColorHalfClean = HIGHLIGHT_COLOR_GREY;
	
	public Meld meld;
	public float startX = 0;
	public float startY = 0;
	public float rotation = 0;
	public float targetX = 0;
	public float targetY = 0;
	/**
	 * Highlight placement, computed in update and applied when showHighlight creates the strip.
	 */
	public float highLightX = 0;
	public float highLightY = 0;
	public float highLightRot = 0;
	public float highLightScaleX = 1;
	
	/**
	 * Cards that update lays out sideways past the end of the meld; a meld card counts as rotated
	 * when isSame matches any entry here.
	 */
	public Deck rotatedCards;
	
	/**
	 * Outline of one card slot, built only by the constructors that take a callback.
	 */
	public IEntity frame;
	
	/**
	 * Builds a sprite around a new empty Meld with no touch rectangle or frame, so the touch-area
	 * methods do nothing for it. Rotation is in degrees, and 0.017453292 is pi over 180, which
	 * turns it into radians.
	 */
	public MeldSprite(float mCardWidth, float mCardHeight, float toX, float toY, float toRot){
		meld = new Meld();
		originalCardWidth = mCardWidth;
		originalCardHeight = mCardHeight;
		cardWidth = originalCardWidth;
		cardHeight = originalCardHeight;
		startX = toX;
		startY = toY;
		rotation = toRot;
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		// Example: a card 100 wide gives steps of 22 expanded, 5.6 compressed and 4 piled
		// horizontally, and 30, 5.6 and 2 vertically.
		spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
		spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
		spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
		spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
		spacingPiledHor = SPACING_PILED_HOR * cardWidth;
		spacingPiledVer = SPACING_PILED_VER * cardWidth;
		spaceHor = spacingExpandedHor;
		// For a card 140 high the strip is 35 high with an inset of 4.2, so it starts 140 - 35 -
		// 4.2 = 100.8 below startY.
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0;
		highLightScaleX = 1;
		rotatedCards = new Deck();
	}
	
	/**
	 * Same setup as the plain constructor, plus the touch rectangle and frame; the callback is
	 * stored and called on each completed tap.
	 */
	public MeldSprite(float mCardWidth, float mCardHeight, float toX, float toY, float toRot, IMeldSelectCallBack callBack){
		meld = new Meld();
		originalCardWidth = mCardWidth;
		originalCardHeight = mCardHeight;
		cardWidth = originalCardWidth;
		cardHeight = originalCardHeight;
		startX = toX;
		startY = toY;
		rotation = toRot;
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
		spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
		spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
		spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
		spacingPiledHor = SPACING_PILED_HOR * cardWidth;
		spacingPiledVer = SPACING_PILED_VER * cardWidth;
		spaceHor = spacingExpandedHor;
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0;
		highLightScaleX = 1;
		meldSelectedCallBack = callBack;
		rotatedCards = new Deck();
		// The rectangle starts at the minimum size at startX, startY; update and updateTouchArea
		// later resize, move and rotate it.
		touchArea = new Rectangle(startX, startY, touchAreaMinWidth, touchAreaMinHeight){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
				switch (pSceneTouchEvent.getAction()) {
				// A press selects at once and records that the gesture started inside this area.
				case TouchEvent.ACTION_DOWN:
					onSelected();
					isSelected = true;
					isTouchedDown = true;
					break;
				// While dragging, selection follows the finger in and out of the area; a move with
				// no earlier press here returns false so the event is not claimed.
				case TouchEvent.ACTION_MOVE:
					if (isTouchedDown){
						if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
							if (isSelected == false){
								onSelected();
								isSelected = true;
							}
						} else {
							if (isSelected == true){
								onUnselected();
								isSelected = false;
							}
						}
					} else {
						return false;
					}
					break;
				// Only a release while still selected counts as a tap, so dragging out before
				// lifting fires no callback.
				case TouchEvent.ACTION_UP:
					if (isSelected){
						onUnselected();
						isSelected = false;
						meldSelectedCallBack.onSelect(MeldSprite.this);
					}
					isTouchedDown = false;
					break;
				// A cancelled gesture clears all state without calling back.
				case TouchEvent.ACTION_CANCEL:
					onUnselected();
					isSelected = false;
					isTouchedDown = false;
					break;
				} 
				return true;
			}
		};
		// Rotating about the top-left corner keeps it pinned to startX, startY, which is the same
		// corner update lays cards out from.
		touchArea.setRotationCenter(0, 0);
		// Kept hidden; onSelected shows it only when the meld is empty, so an empty slot still
		// gives feedback.
		touchArea.setVisible(false);
		touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		
		// Four 1-pixel lines outline a card; the frame is scaled to 0.9 and shifted by 5% of the
		// card size on each axis, half of the 10% reduction.
		frame = new Entity(startX, startY);
		frame.setScale(0.9f);
		frame.setPosition(startX + cardWidth * 0.1f * 0.5f, startY + cardHeight * 0.1f * 0.5f);			
		Line topLine = new Line(0, 0, cardWidth, 0, 1);
		Line rightLine = new Line(cardWidth, 0, cardWidth, cardHeight, 1);
		Line leftLine = new Line(0, 0, 0, cardHeight, 1);
		Line bottomLine = new Line(0, cardHeight, cardWidth, cardHeight, 1);
		frame.attachChild(topLine);
		frame.attachChild(rightLine);
		frame.attachChild(leftLine);
		frame.attachChild(bottomLine);
		frame.setColor(0.8f,0.8f, 0.8f, 0.5f);				
	}
	
	/**
	 * Wraps an existing Meld instead of creating one; no touch rectangle or frame is built.
	 */
	public MeldSprite(Meld mMeld, float mCardWidth, float mCardHeight, float toX, float toY, float toRot){
		meld = mMeld;
		originalCardWidth = mCardWidth;
		originalCardHeight = mCardHeight;
		cardWidth = originalCardWidth;
		cardHeight = originalCardHeight;
		startX = toX;
		startY = toY;
		rotation = toRot;
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
		spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
		spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
		spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
		spacingPiledHor = SPACING_PILED_HOR * cardWidth;
		spacingPiledVer = SPACING_PILED_VER * cardWidth;
		spaceHor = spacingExpandedHor;
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0;
		highLightScaleX = 1;
		rotatedCards = new Deck();
	}
	
	/**
	 * Wraps an existing Meld and builds the touch rectangle and frame with the given callback;
	 * touch handling matches the other callback constructor.
	 */
	public MeldSprite(Meld mMeld, float mCardWidth, float mCardHeight, float toX, float toY, float toRot, IMeldSelectCallBack callBack){
		meld = mMeld;
		originalCardWidth = mCardWidth;
		originalCardHeight = mCardHeight;
		cardWidth = originalCardWidth;
		cardHeight = originalCardHeight;
		startX = toX;
		startY = toY;
		rotation = toRot;
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
		spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
		spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
		spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
		spacingPiledHor = SPACING_PILED_HOR * cardWidth;
		spacingPiledVer = SPACING_PILED_VER * cardWidth;
		spaceHor = spacingExpandedHor;
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0;
		highLightScaleX = 1;
		meldSelectedCallBack = callBack;
		rotatedCards = new Deck();
		touchArea = new Rectangle(startX, startY, touchAreaMinWidth, touchAreaMinHeight){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					onSelected();
					isSelected = true;
					isTouchedDown = true;
					break;
				case TouchEvent.ACTION_MOVE:
					if (isTouchedDown){
						if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
							if (isSelected == false){
								onSelected();
								isSelected = true;
							}
						} else {
							if (isSelected == true){
								onUnselected();
								isSelected = false;
							}
						}
					} else {
						return false;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (isSelected){
						onUnselected();
						isSelected = false;
						meldSelectedCallBack.onSelect(MeldSprite.this);
					}
					isTouchedDown = false;
					break;
				case TouchEvent.ACTION_CANCEL:
					onUnselected();
					isSelected = false;
					isTouchedDown = false;
					break;
				} 
				return true;
			}
		};
		touchArea.setRotationCenter(0, 0);
		touchArea.setVisible(false);
		touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		
		frame = new Entity(startX, startY);
		frame.setScale(0.9f);
		frame.setPosition(startX + cardWidth * 0.1f * 0.5f, startY + cardHeight * 0.1f * 0.5f);			
		Line topLine = new Line(0, 0, cardWidth, 0, 1);
		Line rightLine = new Line(cardWidth, 0, cardWidth, cardHeight, 1);
		Line leftLine = new Line(0, 0, 0, cardHeight, 1);
		Line bottomLine = new Line(0, cardHeight, cardWidth, cardHeight, 1);
		frame.attachChild(topLine);
		frame.attachChild(rightLine);
		frame.attachChild(leftLine);
		frame.attachChild(bottomLine);
		frame.setColor(0.8f,0.8f, 0.8f, 0.5f);				
	}
	
	/**
	 * Empties the meld and returns size and scale to their starting values; setScale(1) also
	 * recomputes every spacing if the scale had changed. A shown highlight is released.
	 */
	public void reset(){
		meld.reset();
		targetX = 0;
		targetY = 0;
		width = 1;
		height = 1;
		this.setScale(1);
		if (this.highlight != null){
			hideHighlight();
		}
		highLightX = startX + highlightMargin;
		highLightY = startY;
		highLightRot = 0;
		highLightScaleX = 1;
		if (touchArea != null){
			// A fixed area keeps its size, as in updateTouchArea.
			if (!isFixedTouchArea){
				touchArea.setWidth(touchAreaMinWidth);
				touchArea.setHeight(touchAreaMinHeight);
			}
		}
	}
	
	/**
	 * Adds the card only when meld.add accepts it, then scales its sprite to this meld's scale; a
	 * failure while scaling is ignored and the add still reports true.
	 */
	public boolean add(Card mCard){
		if (meld.add(mCard)){
			try{CardSpriteManager.setScale(mCard, this.scale);}catch(Exception e){}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Deck form of add; a scaling failure is printed and the add still reports true.
	 */
	public boolean add(Deck mDeck){
		if (meld.add(mDeck)){
			try{CardSpriteManager.setScale(mDeck, this.scale);}catch(Exception e){
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Marks every card of the rank as sideways by adding one card for each suit value from -1 to
	 * 4, six in all.
	 */
	public void addRotatedCard(int mRank){
		for (int i = -1; i < 5; i++){
			Card card = new Card(i, mRank);
			rotatedCards.addBottom(card);
		}
	}
	
	public void addRotatedCard(int mRank, int mSuit){
		Card card = new Card(mSuit, mRank);
		rotatedCards.addBottom(card);
	}
	
	/**
	 * Removes every entry of the rank, walking from the last index down so each removal only
	 * touches positions already visited.
	 */
	public void removeRotatedCard(int mRank){
		int size = rotatedCards.numCards;
		for (int i = (size - 1); i >= 0; i--){
			if (rotatedCards.get(i).rank == mRank){
				rotatedCards.remove(i);
			}
		}
	}
	
	public void removeRotatedCard(int mRank, int mSuit){
		int size = rotatedCards.numCards;
		for (int i = (size - 1); i >= 0; i--){
			if (rotatedCards.get(i).rank == mRank && rotatedCards.get(i).suit == mSuit){
				rotatedCards.remove(i);
			}
		}
	}
	
	/**
	 * Serializes the meld's card order through Deck.save; load reads the result back as
	 * comma-separated codes.
	 */
	public String save(){
		return meld.cards.save();
	}
	
	/**
	 * Rebuilds the meld from saved codes, taking each card out of mDeck. Each code decodes to a
	 * rank and then a suit, and the suit decoder is also given the rank. The first card in mDeck
	 * with both is added here and removed there, and the break stops iteration right after that
	 * removal. Codes with no matching card are skipped, and the method returns true in every case.
	 */
	public boolean load(String cardString, Deck mDeck){
		reset();
		String[] cardsCode = cardString.split(",");
		for (int i = 0; i < cardsCode.length; i++){
			int rank = SaveGameManager.decodeRank(cardsCode[i]);
			int suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
			mDeck.startLoop();
			while (mDeck.next()){
				if (mDeck.card.rank == rank && mDeck.card.suit == suit){
					this.add(mDeck.card);
					mDeck.remove(mDeck.card);
					break;
				}
			}
		}
		return true;
	}
	
	/**
	 * Set a fixed touch area, so there is no change while adding cards.
	 * @param width
	 * @param height
	 */
	public void setFixedTouchArea(float width, float height){
		// Without a touch rectangle nothing is stored, so isFixedTouchArea stays false.
		if (this.touchArea != null){
			this.touchArea.setWidth(width);
			this.touchArea.setHeight(height);
			this.isFixedTouchArea = true;
		}
	}
	
	/**
	 * Set a minimum touch area, so the touch area is still dynamic but has a minimum size.
	 * @param minWidth
	 * @param minHeight
	 */
	public void setMinimumTouchArea(float minWidth, float minHeight){
		// Applies the new minimum at once, using the width and height from the last update.
		if (this.touchArea != null){
			this.touchAreaMinWidth = minWidth;
			this.touchAreaMinHeight = minHeight;
			this.isFixedTouchArea = false;
			updateTouchArea();
		}
	}
	
	/**
	 * Set a dynamic touch area, the touch area will change as the meld changes.
	 */
	public void setDynamicTouchArea(){
		if (this.touchArea != null){
			this.touchAreaMinWidth = 1;
			this.touchAreaMinHeight = 1;
			this.isFixedTouchArea = false;
			updateTouchArea();
		}
	}
	
	public IShape getTouchShape(){
		return this.touchArea;
	}
	
	/**
	 * Zero or a negative value removes the limit.
	 */
	public void setMaxWidth(float mMaxWidth){
		if (mMaxWidth <= 0){
			maxWidth = 0;
		} else {
			maxWidth = mMaxWidth;
		}
	}
	
	public void setMaxHeight(float mMaxHeight){
		if (mMaxHeight <= 0){
			maxHeight = 0;
		} else {
			maxHeight = mMaxHeight;
		}
	}
	
	/**
	 * Re-derives spaceHor and spaceVer for the current type so the change shows at the next
	 * update; the type itself is not changed.
	 */
	public void setDirection(int dir){
		if (dir == DIR_HORIZONTAL){
			this.direction = DIR_HORIZONTAL;
		} else {
			this.direction = DIR_VERTICAL;
		}
		switch (type) {
		case TYPE_EXPANDED:
			if (direction == DIR_HORIZONTAL){
				spaceHor = spacingExpandedHor;
				spaceVer = 0;
			} else {
				spaceHor = 0;
				spaceVer = spacingExpandedVer;
			}
			break;
		case TYPE_COMPRESSED:
			if (direction == DIR_HORIZONTAL){
				spaceHor = spacingCompressedHor;
				spaceVer = 0;
			} else {
				spaceHor = 0;
				spaceVer = spacingCompressedVer;
			}
			break;
		case TYPE_PILED:
			if (direction == DIR_HORIZONTAL){
				spaceHor = spacingPiledHor;
				spaceVer = 0;
			} else {
				spaceHor = 0;
				spaceVer = spacingPiledVer;
			}
			break;
		}
	}
	
	/**
	 * Switches to the expanded step along the current direction; cards only move at the next
	 * update.
	 */
	public void expand(){
		if (direction == DIR_HORIZONTAL){
			spaceHor = spacingExpandedHor;
			spaceVer = 0;
		} else {
			spaceHor = 0;
			spaceVer = spacingExpandedVer;
		}
		type = TYPE_EXPANDED;
	}
	
	public void compress(){
		if (direction == DIR_HORIZONTAL){
			spaceHor = spacingCompressedHor;
			spaceVer = 0;
		} else {
			spaceHor = 0;
			spaceVer = spacingCompressedVer;
		}
		type = TYPE_COMPRESSED;
	}
	
	public void pile(){
		if (direction == DIR_HORIZONTAL){
			spaceHor = spacingPiledHor;
			spaceVer = 0;
		} else {
			spaceHor = 0;
			spaceVer = spacingPiledVer;
		}
		type = TYPE_PILED;
	}
	
	/**
	 * While a highlight is shown, a configured changeTypeWhenHightlight overrides the requested
	 * type. Nothing happens when the type is unchanged or is not one of the three layout types.
	 */
	public void setType(int mType){
		if (highlight != null){
			if (changeTypeWhenHightlight != MeldSprite.TYPE_DO_NOT_CHANGE){
				mType = changeTypeWhenHightlight;
			}
		}
		if (mType != type){
			switch (mType) {
			case TYPE_EXPANDED:
				expand();
				break;
			case TYPE_COMPRESSED:
				compress();
				break;
			case TYPE_PILED:
				pile();
				break;
			}
		}
	}
	
	/**
	 * Tints every card sprite, and any failure, such as a missing sprite, is ignored. An empty
	 * meld shows the tinted touch rectangle instead.
	 */
	public void onSelected(){
		if (meld.numCards > 0){
			try{
				meld.cards.startLoop();
				while (meld.cards.next()){
					CardSpriteManager.get(meld.cards.card).setColor(0.83f, 0.75f, 0.43f);
				}
			}catch(Exception e){}
		} else { //meld is empty, make the touch area visible instead
			if (touchArea != null){
				touchArea.setVisible(true);
			} 
		}
	}
	
	/**
	 * Same as onSelected with a different tint; the touch handler does not call it.
	 */
	public void onSelectedAlternative(){
		if (meld.numCards > 0){
			try{
				meld.cards.startLoop();
				while (meld.cards.next()){
					CardSpriteManager.get(meld.cards.card).setColor(0.969f, 0.914f, 0.843f);
				}
			}catch(Exception e){}
		} else { //meld is empty, make the touch area visible instead
			if (touchArea != null){
				touchArea.setVisible(true);
			} 
		}
	}
	
	/**
	 * Restores the untinted sprite colour and hides the touch rectangle.
	 */
	public void onUnselected(){
		try{
			meld.cards.startLoop();
			while (meld.cards.next()){
				CardSpriteManager.get(meld.cards.card).setColor(1, 1, 1);
			}
			if (touchArea != null){
				touchArea.setVisible(false);
			} 
		}catch(Exception e){}
	}

	
	/**
	 * Hit test against the meld rectangle anchored at startX, startY and rotated about that
	 * corner, using width and height from the last update. Bounds are strict, so a point on an
	 * edge does not count. Example at rotation 0: startX 100 and width 188 accept x values
	 * strictly between 100 and 288.
	 */
	public boolean contains(float x, float y){
		//rotation 0: rect is not rotated so we can use standard collision detection
		//rotations by multiples of 90 swap or mirror the axes, any other angle uses a projection test
		
		if (rotation != 0 && rotation != 360){
			if (rotation == 90 || rotation == -270){
				//rot 90, height is along the X axis instead, and width becomes the Y axis
				return (x < startX && x > (startX - height) && y > startY && y < (startY + width));
			} else if (rotation == 180 || rotation == -180){
				// At 180 degrees the rectangle extends left and up from the anchor.
				return (x < startX && x > (startX - (width)) && y < startY && y > (startY - height));
			} else if (rotation == 270 || rotation == -90){
				// At 270 degrees the height runs along positive X and the width up the negative Y
				// axis.
				return (x > startX && x < (startX + height) && y < startY && y > (startY - width));
			} else {
				// B is the corner at the end of the width edge and D the corner at the end of the
				// height edge, both truncated to int. A point is inside when its projection on AB
				// lies between A and B and its projection on AD lies between A and D.
				int Ax = (int)startX;
				int Ay = (int)startY;
				int Bx = (int)(startX + (width) * Math.cos(rotation * 0.017453292f));
				int By = (int)(startY + (width) * Math.sin(rotation * 0.017453292f));
				int Dx = (int)(startX + (height) * Math.cos((rotation + 90) * 0.017453292f));
				int Dy = (int)(startY + (height) * Math.sin((rotation + 90) * 0.017453292f));
				int Ex = Bx - Ax;
				int Ey = By - Ay;
				int Fx = Dx - Ax;
				int Fy = Dy - Ay;
				return !(((x - Ax) * Ex + (y - Ay) * Ey < 0.0f)
					||		((x - Bx) * Ex + (y - By) * Ey > 0.0f)
					||		((x - Ax) * Fx + (y - Ay) * Fy < 0.0f)
					||		((x - Dx) * Fx + (y - Dy) * Fy > 0.0f));
			}
		} else {					
			return (x > this.startX && x < (this.startX + this.width) && y > this.startY && y < this.startY + this.height);
		}
	}

	/**
	 * Takes a strip from MeldHighlight only when none is held, placed from the values of the last
	 * update and coloured for the meld's state. With a forced type set, it applies that type and
	 * moves the first non-wild card whose suit is listed for a clean or non-clean meld to the last
	 * position, stopping after that one move.
	 */
	public void showHighlight(){
		if (this.highlight == null){
			this.highlight = MeldHighlight.getNewHighlight();
			this.highlight.setPosition(highLightX, highLightY);
			this.highlight.setRotation(rotation);
			this.highlight.setWidth(cardWidth);
			this.highlight.setHeight(highlightHeight);
			this.highlight.setScaleX(highLightScaleX);
			this.colorHighlight();
		}
		if (changeTypeWhenHightlight != MeldSprite.TYPE_DO_NOT_CHANGE){
			this.setType(changeTypeWhenHightlight);
			try{
				if (meld.isClean){
					if (highlightCleanTopCardSuit.length > 0){
						meld.cards.startLoop();
						while (meld.cards.next()){
							//suit match?
							for (int i = 0; i < highlightCleanTopCardSuit.length; i++){
								if (meld.cards.card.suit == highlightCleanTopCardSuit[i]){
									//not a wild?
									if (meld.wildRanks.contains(meld.cards.card.rank) == false){
										meld.cards.move(meld.cards.card, meld.numCards - 1);
										return;
									}
								}
							}
						}
					}
				} else {
					if (highlightDirtyTopCardSuit.length > 0){
						meld.cards.startLoop();
						while (meld.cards.next()){
							//suit match?
							for (int i = 0; i < highlightDirtyTopCardSuit.length; i++){
								if (meld.cards.card.suit == highlightDirtyTopCardSuit[i]){
									//not a wild?
									if (meld.wildRanks.contains(meld.cards.card.rank) == false){
										meld.cards.move(meld.cards.card, meld.numCards - 1);
										return;
									}
								}
							}
						}
					}
				}
			}catch(Exception e){}
		}
	}
	
	/**
	 * Returns the strip to MeldHighlight and drops the reference; setType and update then treat
	 * the highlight as hidden.
	 */
	public void hideHighlight(){
		MeldHighlight.removeHighlight(this.highlight);
		this.highlight = null;
	}
	
	/**
	 * Chooses the colour field by meld state: a clean meld uses highlightColorClean, a half-clean
	 * one uses highlightColorHalfClean, and any other non-clean meld uses highlightColorDirty.
	 */
	public void colorHighlight(){
		if (this.highlight != null){
			if (!this.meld.isClean){
				if (this.meld.isHalfClean)
				{
					switch (this.highlightColorHalfClean) {
					case HIGHLIGHT_COLOR_RED:
						this.highlight.setColor(0.498f, 0.157f, 0.157f, 0.4f);
						break;
					case HIGHLIGHT_COLOR_DARK_RED:
						this.highlight.setColor(0.627f, 0.416f, 0.274f, 0.4f);
						break;
					case HIGHLIGHT_COLOR_GREEN:
						this.highlight.setColor(0.416f, 0.647f, 0.431f, 0.4f);
						break;
					case HIGHLIGHT_COLOR_GREY:
						this.highlight.setColor(0.6f, 0.6f, 0.6f, 0.4f);
						break;
					default:
						this.highlight.setColor(0.6f, 0.6f, 0.6f, 0.4f);
						break;
					}
				} else {
					switch (this.highlightColorDirty) {
					case HIGHLIGHT_COLOR_RED:
						this.highlight.setColor(0.498f, 0.157f, 0.157f, 0.4f);
						break;
					case HIGHLIGHT_COLOR_DARK_RED:
						this.highlight.setColor(0.627f, 0.416f, 0.274f, 0.4f);
						break;
					case HIGHLIGHT_COLOR_GREEN:
						this.highlight.setColor(0.416f, 0.647f, 0.431f, 0.4f);
						break;
					case HIGHLIGHT_COLOR_GREY:
						this.highlight.setColor(0.6f, 0.6f, 0.6f, 0.4f);
						break;
					default:
						this.highlight.setColor(0.6f, 0.6f, 0.6f, 0.4f);
						break;
					}
				}
			} else {
				switch (this.highlightColorClean) {
				case HIGHLIGHT_COLOR_RED:
					this.highlight.setColor(0.498f, 0.157f, 0.157f, 0.4f);
					break;
				case HIGHLIGHT_COLOR_DARK_RED:
					this.highlight.setColor(0.627f, 0.416f, 0.274f, 0.4f);
					break;
				case HIGHLIGHT_COLOR_GREEN:
					this.highlight.setColor(0.416f, 0.647f, 0.431f, 0.4f);
					break;
				case HIGHLIGHT_COLOR_GREY:
					this.highlight.setColor(0.6f, 0.6f, 0.6f, 0.4f);
					break;
				default:
					this.highlight.setColor(0.6f, 0.6f, 0.6f, 0.4f);
					break;
				}
			}
		}
	}

	/**
	 * Needs the frame, which only the callback constructors build.
	 */
	public void showFrame(boolean doShow){
		frame.setVisible(doShow);
	}
	
	/**
	 * Does nothing when the scale is unchanged. Otherwise it rescales the card sprites and
	 * recomputes card size and every spacing from the original size, then reruns the current
	 * type's method so spaceHor and spaceVer take the new steps. Example: scale 0.5 on a card 100
	 * wide gives cardWidth 50 and an expanded horizontal step of 11.
	 */
	public void setScale(float pScale){
		if (this.scale != pScale){
			this.scale = pScale;
			meld.cards.startLoop();
			try{CardSpriteManager.setScale(meld.cards, pScale);}catch(Exception e){}
			cardWidth = originalCardWidth * pScale;
			cardHeight = originalCardHeight * pScale;
			spacingExpandedHor = SPACING_EXPANDED_HOR * cardWidth;
			spacingExpandedVer = SPACING_EXPANDED_VER * cardWidth;
			spacingCompressedHor = SPACING_COMPRESSED_HOR * cardWidth;
			spacingCompressedVer = SPACING_COMPRESSED_VER * cardWidth;
			spacingPiledHor = SPACING_PILED_HOR * cardWidth;
			spacingPiledVer = SPACING_PILED_VER * cardWidth;
			highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight;
			highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
			switch (type) {
			case TYPE_EXPANDED:
				expand();
				break;
			case TYPE_COMPRESSED:
				compress();
				break;
			case TYPE_PILED:
				pile();
				break;
			}
		}
	}
	
	/**
	 * Raises each card sprite to the top, through the low-level call when lowerLevel is true, then
	 * raises the highlight; any failure is ignored.
	 */
	public void setTop(boolean lowerLevel){
		try{
			if (lowerLevel){
				meld.cards.startLoop();
				while (meld.cards.next()){
					CardSpriteManager.setTopLowLevel(meld.cards.card);
				}
				MeldHighlight.setTop(this.highlight);
			} else {
				meld.cards.startLoop();
				while (meld.cards.next()){
					CardSpriteManager.setTop(meld.cards.card);
				}
				MeldHighlight.setTop(this.highlight);
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Main layout pass, to be called after the cards, type, direction, rotation or position
	 * change. It sets each card's toX, toY and toRot targets, computes width and height, moves the
	 * highlight, shows or hides it per minNumCardsHighlight, and resizes the touch rectangle.
	 */
	public void update(){
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);
		
		try{
			// While the highlight is shown, the last card must be a non-wild card of a listed
			// suit. The first check looks only at the first listed suit the last card matches; if
			// that check fails, the first qualifying card is moved to the end.
			if (this.highlight != null){
				if (this.meld.isClean){
					if (this.highlightCleanTopCardSuit.length > 0){
						boolean okToGo = false;
						for (int i = 0; i < highlightCleanTopCardSuit.length; i++){
							if (meld.cards.last().suit == highlightCleanTopCardSuit[i]){
								//not a wild?
								if (meld.wildRanks.contains(meld.cards.last().rank) == false){
									okToGo = true;
								}
								break;
							}
						}	
						if (!okToGo){
							okToGo = false;
							meld.cards.startLoop();
							while (meld.cards.next()){
								//suit match?
								for (int i = 0; i < this.highlightCleanTopCardSuit.length; i++){
									if (meld.cards.card.suit == this.highlightCleanTopCardSuit[i]){
										//not a wild?
										if (meld.wildRanks.contains(meld.cards.card.rank) == false){
											meld.cards.move(meld.cards.card, meld.numCards - 1);
											okToGo = true;
											break;
										}
									}
								}
								if (okToGo) break;
							}
						}
					}
				} else {
					if (this.highlightDirtyTopCardSuit.length > 0){
						boolean okToGo = false;
						for (int i = 0; i < highlightDirtyTopCardSuit.length; i++){
							if (meld.cards.last().suit == highlightDirtyTopCardSuit[i]){
								//not a wild?
								if (meld.wildRanks.contains(meld.cards.last().rank) == false){
									okToGo = true;
								}
								break;
							}
						}	
						if (!okToGo){
							okToGo = false;
							meld.cards.startLoop();
							while (meld.cards.next()){
								//suit match?
								for (int i = 0; i < this.highlightDirtyTopCardSuit.length; i++){
									if (meld.cards.card.suit == this.highlightDirtyTopCardSuit[i]){
										//not a wild?
										if (meld.wildRanks.contains(meld.cards.card.rank) == false){
											meld.cards.move(meld.cards.card, meld.numCards - 1);
											okToGo = true;
											break;
										}
									}
								}
								if (okToGo) break;
							}
						}
					}
				}
			}
		}catch(Exception e){}
		
		switch (type) {
		case TYPE_EXPANDED:
		case TYPE_PILED:
			
			// Example: five cards 100 wide with a step of 22 give a width of 22 * 4 + 100 = 188.
			width = spaceHor * (meld.numCards - 1) + cardWidth;
			height = spaceVer * (meld.numCards - 1) + cardHeight;
			
			float spaceHorTemp = spaceHor;
			float spaceVerTemp = spaceVer;
			
			// With maxWidth 150 the step shrinks to (150 - 100) / 4 = 12.5, so the meld ends
			// exactly at the limit; width and height are clamped separately.
			if (width > maxWidth && maxWidth != 0){
				width = maxWidth;
				spaceHorTemp = ((maxWidth - cardWidth) / (meld.numCards - 1));
			}
			if (height > maxHeight && maxHeight != 0){
				height = maxHeight;
				spaceVerTemp = ((maxHeight - cardHeight) / (meld.numCards - 1));
			}
			
			int i = 0;
			if (rotatedCards.numCards == 0){
				meld.cards.startLoop();
				while (meld.cards.next()){
					// i counts slots along the meld. The horizontal step lies along the rotated X
					// axis and the vertical step along the rotated Y axis, so at rotation 0 this
					// gives startX + i * step.
					meld.cards.card.toX = startX + (i * spaceHorTemp) * rotCos;
					meld.cards.card.toY = startY + (i * spaceHorTemp) * rotSin;
					meld.cards.card.toX += (i * spaceVerTemp) * -rotSin;
					meld.cards.card.toY += (i * spaceVerTemp) * rotCos;
					meld.cards.card.toRot = rotation;
					i++;
				}
			} else {
				//rotated cards are placed sideways after the end of the meld
				meld.cards.startLoop();
				while (meld.cards.next()){
					boolean isRotatedCard = false;
					rotatedCards.startLoop();
					while (rotatedCards.next()){
						if (rotatedCards.card.isSame(meld.cards.card)){
							isRotatedCard = true;
							break;
						}
					}
					// A sideways card sits over the meld's last slot, shifted along the rotated Y
					// axis by cardHeight less half the height-width difference, and turned 90
					// degrees back. It does not advance i, so the normal cards after it close the
					// gap.
					if (isRotatedCard){
						meld.cards.card.toX = startX + ((meld.cards.numCards - 1) * spaceHorTemp) * rotCos;
						meld.cards.card.toY = startY + ((meld.cards.numCards - 1) * spaceHorTemp) * rotSin;
						meld.cards.card.toX += ((i * spaceVerTemp) + cardHeight - (cardHeight - cardWidth) * 0.5f) * -rotSin;
						meld.cards.card.toY += ((i * spaceVerTemp) + cardHeight - (cardHeight - cardWidth) * 0.5f) * rotCos;
						meld.cards.card.toRot = rotation - 90;
					} else {
						meld.cards.card.toX = startX + ((i * spaceHorTemp)) * rotCos;
						meld.cards.card.toY = startY + ((i * spaceHorTemp)) * rotSin;
						meld.cards.card.toX += ((i * spaceVerTemp)) * -rotSin;
						meld.cards.card.toY += ((i * spaceVerTemp)) * rotCos;
						meld.cards.card.toRot = rotation;
						i++;
					}
				}
			}

			break;
		case TYPE_COMPRESSED:
			// Compressed layout. posX and posY are distances from the anchor along the meld, and
			// allowHor and allowVer keep only the component for the current direction.
			if (meld.numCards > 0){
				float posX = 0;
				float posY = 0;
				int allowHor = 0;
				int allowVer = 0;
				if (direction == DIR_HORIZONTAL){
					allowHor = 1;
				} else {
					allowVer = 1;
				}
				
				boolean afterWild = false;
				boolean asWild = false;
				
				// The first card always sits at the anchor and is followed by a full expanded
				// step.
				meld.cards.startLoop();
				meld.cards.next();
				meld.cards.card.toX = startX + posX * rotCos;
				meld.cards.card.toY = startY + posX * rotSin;
				meld.cards.card.toX += (posY) * -rotSin;
				meld.cards.card.toY += (posY) * rotCos;
				meld.cards.card.toRot = rotation;
				posX += spacingExpandedHor * allowHor;
				posY += spacingExpandedVer * allowVer;
				
				// A first card of a wild rank counts as wild if it is a joker, if the next card
				// does not hold the next value in sort order, or if it is off the main suit. A
				// single-card meld skips the check.
				if (meld.wildRanks.contains(meld.cards.card.rank)){
					if (meld.cards.card.rank == Card.JOKER){// if joker then using as a wild
						asWild = true;
					} else {
						if (meld.numCards > 1){
							if (meld.cardsSortType == Meld.SORT_BY_VALUE_ASC || meld.cardsSortType == Meld.SORT_BY_VALUE_SUIT_ASC){
								if (meld.cards.get(1).value != meld.cards.card.value + 1){//not a run
									asWild = true;
								} else {//is a run, check if main suit
									if (meld.cards.card.suit != meld.mainSuit){
										asWild = true;
									}
								}
							} else {
								if (meld.cards.get(1).value != meld.cards.card.value - 1){//not a run
									asWild = true;
								} else {//is a run, check if main suit
									if (meld.cards.card.suit != meld.mainSuit){
										asWild = true;
									}
								}
							}
						}
					}
					if (asWild){
						afterWild = true;
					}
				}
				// Worked example for four naturals, horizontal, 100 wide: card 0 at 0, then posX
				// 22; card 1 at 22 with no advance; card 2 at 22, then a compressed step to 27.6
				// because the next card is last; card 3 at 27.6. Width becomes 127.6, so the
				// naturals from the second card to the second-to-last stack on one spot.
				while (meld.cards.next()){
					// The last card takes the current position and adds no step.
					if (meld.cards.card == meld.cards.last()){
						meld.cards.card.toX = startX + posX * rotCos;
						meld.cards.card.toY = startY + posX * rotSin;
						meld.cards.card.toX += (posY) * -rotSin;
						meld.cards.card.toY += (posY) * rotCos;
						meld.cards.card.toRot = rotation;
					} else {
						
						if (meld.wildRanks.contains(meld.cards.card.rank)){
							asWild = false;
							if (meld.cards.card.rank == Card.JOKER){// if joker then using as a wild
								asWild = true;
							} else {
								// index - 1 and index + 1 are in range here because this branch
								// never sees the first or last card.
								int index = meld.cards.indexOf(meld.cards.card);
								if (meld.cardsSortType == Meld.SORT_BY_VALUE_ASC || meld.cardsSortType == Meld.SORT_BY_VALUE_SUIT_ASC){
									// A wild rank inside the meld counts as a natural only when a
									// neighbour on either side continues the run and the card is
									// of the main suit. For the two ascending value sorts the run check
									// expects values rising along the meld; for all other sort
									// types it expects them falling.
									if (meld.cards.get(index - 1).value != meld.cards.card.value - 1 && meld.cards.get(index + 1).value != meld.cards.card.value + 1){//not a run
										asWild = true;
									} else {//is a run, check if main suit
										if (meld.cards.card.suit != meld.mainSuit){
											asWild = true;
										}
									}
								} else {
									if (meld.cards.get(index - 1).value != meld.cards.card.value + 1 && meld.cards.get(index + 1).value != meld.cards.card.value - 1){//not a run
										asWild = true;
									} else {//is a run, check if main suit
										if (meld.cards.card.suit != meld.mainSuit){
											asWild = true;
										}
									}
								}
							}
							// A wild in the middle gets a full expanded step after it and sets
							// afterWild so the next natural also steps fully.
							if (asWild){
								meld.cards.card.toX = startX + posX * rotCos;
								meld.cards.card.toY = startY + posX * rotSin;
								meld.cards.card.toX += (posY) * -rotSin;
								meld.cards.card.toY += (posY) * rotCos;
								meld.cards.card.toRot = rotation;
								posX += spacingExpandedHor * allowHor;
								posY += spacingExpandedVer * allowVer;
								afterWild = true;
								continue;
							}
						}
						asWild = false;
						// This looks one card ahead. If the next card will be laid out as a wild,
						// this card is pushed out by an extra compressed gap and followed by a
						// full expanded step, so the wild stands apart. A non-joker wild rank
						// ahead counts as wild when it is off the main suit, or when neither
						// neighbour of that card continues the run.
						int index = meld.cards.indexOf(meld.cards.card) + 1;// check next card
						if (index < meld.numCards){
							if (meld.wildRanks.contains(meld.cards.get(index).rank)){
								if (meld.cards.get(index).rank == Card.JOKER){// if joker then using as a wild
									asWild = true;
								} else {
									if (meld.cards.get(index).suit != meld.mainSuit){
										asWild = true;
									} else {
										if (index - 1 >= 0 && index - 1 < meld.numCards){
											if (meld.cardsSortType == Meld.SORT_BY_VALUE_ASC || meld.cardsSortType == Meld.SORT_BY_VALUE_SUIT_ASC){
												if (meld.cards.get(index - 1).value != meld.cards.get(index).value - 1){
													if (index + 1 >= 0 && index + 1 < meld.numCards){
														if (meld.cards.get(index + 1).value != meld.cards.get(index).value + 1){
															asWild = true;
														}
													} else {
														asWild = true;
													}
												}
											} else {
												if (meld.cards.get(index - 1).value != meld.cards.get(index).value + 1){
													if (index + 1 >= 0 && index + 1 < meld.numCards){
														if (meld.cards.get(index + 1).value != meld.cards.get(index).value - 1){
															asWild = true;
														}
													} else {
														asWild = true;
													}
												}
											}
										}
									}
								}
							}
						}
	
						// The extra compressed gap before a wild is skipped when the previous card
						// was laid out as wild, or when this card is the second card of the meld.
						if (asWild){
							if (afterWild || index - 1 == 1){//don't move if the previous card is wild, or the meld size is small
								
							} else {
								posX += spacingCompressedHor * allowHor;
								posY += spacingCompressedVer * allowVer;
							}
							meld.cards.card.toX = startX + posX * rotCos;
							meld.cards.card.toY = startY + posX * rotSin;
							meld.cards.card.toX += (posY) * -rotSin;
							meld.cards.card.toY += (posY) * rotCos;
							meld.cards.card.toRot = rotation;
							posX += spacingExpandedHor * allowHor;
							posY += spacingExpandedVer * allowVer;
							afterWild = true;
						} else {				
							meld.cards.card.toX = startX + posX * rotCos;
							meld.cards.card.toY = startY + posX * rotSin;
							meld.cards.card.toX += (posY) * -rotSin;
							meld.cards.card.toY += (posY) * rotCos;
							meld.cards.card.toRot = rotation;
							// A natural right after a wild steps fully; otherwise only the card
							// before the last one advances, by a compressed step.
							if (afterWild){
								posX += spacingExpandedHor * allowHor;
								posY += spacingExpandedVer * allowVer;
								afterWild = false;
							} else {
								if (index == meld.numCards - 1){//the next card is the last card
									posX += spacingCompressedHor * allowHor;
									posY += spacingCompressedVer * allowVer;
								}
							}
						}
					}
				}
				// posX already includes the expanded step taken after the first card, so a single
				// card is sized to the card alone.
				if (meld.cards.numCards == 1){
					width = cardWidth;
				} else {
					width = cardWidth + posX;
				}
				height = cardHeight + posY;
			} else {
				// An empty compressed meld keeps the 1 by 1 placeholder size.
				width = 1;
				height = 1;
			}
			break;
		}
		
		// The strip is inset by the margin along the rotated X axis, and its bottom edge sits
		// highlightMargin above the meld's bottom along the rotated Y axis. Its width stays
		// cardWidth, and scaleX stretches it to the meld width less both margins; for width 188,
		// cardWidth 100 and margin 4.2 that is 1.796.
		highLightX = startX + highlightMargin * rotCos;
		highLightY = startY + highlightMargin * rotSin;
		highLightX += (height - highlightHeight - highlightMargin) * -rotSin;
		highLightY += (height - highlightHeight - highlightMargin) * rotCos;
		highLightRot = rotation;
		highLightScaleX = (width - 2 * highlightMargin) / cardWidth ;
		
		if (minNumCardsHighlight >= 0){//show the highlight when the meld is big enough, otherwise hide it
			if (meld.numCards >= minNumCardsHighlight){
				if (highlight == null){
					this.showHighlight();
				}
			} else {
				if (highlight != null){
					this.hideHighlight();
				}
			}
		}
		
		// Resizes and recolours the strip on each pass so scale and clean-state changes show.
		if (highlight != null){
			highlight.setWidth(cardWidth);
			highlight.setHeight(highlightHeight);
			this.colorHighlight();
		}
		
		updateTouchArea();
	}
	
	/**
	 * Without a fixed size the rectangle takes the larger of the meld size and the minimum on each
	 * axis. Position and rotation follow the anchor in every case.
	 */
	public void updateTouchArea(){
		if (touchArea != null){
			if (!isFixedTouchArea){
				if (width < touchAreaMinWidth){
					touchArea.setWidth(touchAreaMinWidth);
				} else {
					touchArea.setWidth(width);
				}
				if (height < touchAreaMinHeight){
					touchArea.setHeight(touchAreaMinHeight);
				} else {
					touchArea.setHeight(height);
				}
			}
			touchArea.setPosition(startX, startY);
			touchArea.setRotation(rotation);
			
			// At exactly 180 degrees the frame extends left and up, so its 5% inset is subtracted
			// instead of added.
			if (rotation == 180){
				frame.setPosition(startX - cardWidth * 0.1f * 0.5f, startY - cardHeight * 0.1f * 0.5f);
			} else {
				frame.setPosition(startX + cardWidth * 0.1f * 0.5f, startY + cardHeight * 0.1f * 0.5f);
			}
			frame.setRotation(rotation);
		}
	}

}
