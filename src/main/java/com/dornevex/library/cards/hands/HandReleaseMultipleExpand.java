/*
 * Lays out a player's face-up hand along one screen edge and lets the user select several cards by
 * sliding a finger over them and lifting it. The hand can also grow into several lines that show
 * on-screen keys. setAlign sets the geometry fields: start point, direction, rotation and cards
 * per line. update() reads those fields to write each card's target position and rotation, and
 * CardsAnimation.animate then moves the sprites. The touch handler shares two fields with the rest
 * of the class: evidenceCard, the card under the finger, and selectedKey, the key under the
 * finger. A lift toggles that card in selectedCards or repeats that key's action. expand() and
 * compress() switch between one line and several by moving and scaling the touch rectangle and
 * showing or hiding the keys.
 */
package com.dornevex.library.cards.hands;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.animation.AnimationSpeed;
import com.dornevex.library.cards.animation.CardsAnimation;
import com.dornevex.library.cards.manager.CardSpriteManager;
import com.dornevex.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseStrongOut;

/**
 * The allow* filters and the screen offsets are empty here, and areCardsFacedUp always answers
 * true.
 */
public class HandReleaseMultipleExpand implements IPlayerHand {
	
	/**
	 * Padding in pixels used by every layout formula below. It is static and not final, so a
	 * change reaches all hands, but lineSpace keeps the value it had when the constructor ran.
	 */
	public static int BACKGROUND_BORDER = 5;
	
	/**
	 * The constructors overwrite this with their align argument.
	 */
	public int align = ALIGN_BOTTOM;
	
	/**
	 * Current sort mode. sort(), sort(Deck) and the slot search in add() all read it, so it must
	 * be set before cards are added if they should land in that order.
	 */
	private int cardsSortType = SORT_BY_VALUE_SUIT_ASC;
	
	/**
	 * Half-transparent rectangle behind the cards that receives all touches for the hand. expand()
	 * and compress() move and scale it.
	 */
	public Rectangle touchArea = null;
	public float cardWidth = 1.0f;
	public float cardHeight = 1.0f;
	/**
	 * Length of the edge the hand runs along: screenWidth for bottom and top, screenHeight for
	 * left and right, as set by setAlign.
	 */
	public float width = 0.0f;
	public float height = 0.0f;
	
	protected boolean isTouchedDown = false;
	
	/**
	 * Origin of the hand for the current edge. setAlign recomputes it on every call.
	 */
	protected float startX;
	protected float startY;
	public float rotation;
	/**
	 * Unit direction in which cards are laid out. setAlign always makes one of dirX and dirY zero
	 * and the other 1 or -1.
	 */
	protected int dirX;
	protected int dirY;
	
	/**
	 * How many cards fit side by side without overlap. For example, a width of 800 and a cardWidth
	 * of 120 give (int)6.67 = 6.
	 */
	private int cardsPerLine = 0;
	/**
	 * Lines used while expanded. compress() sets it back to 1.
	 */
	public int numLines;
	/**
	 * Cross-axis coordinate of the first line in the expanded layout, set per edge by setAlign.
	 */
	private float firstLineY;
	
	/**
	 * Throttle for move events. Only every maxEvts-th ACTION_MOVE is processed, and ACTION_DOWN
	 * presets the counter so the first move after a touch is handled at once.
	 */
	protected int numEvts = 0;
	protected int maxEvts = 5;
	
	/**
	 * selectedCards holds only cards that are also in cards. remove() and remove(Deck) take a card
	 * out of the selection, with its tint, before taking it out of the hand.
	 */
	public Deck cards = null;
	public Deck selectedCards = null;
	
	/**
	 * Card under the finger during a drag. It is drawn with the opposite of its selection tint,
	 * and update() shifts the cards after it so it shows in full. On lift its selection is
	 * toggled.
	 */
	public Card evidenceCard = null;
	
	/**
	 * Highlight state the caller asked for. expand() shows the background unhighlighted without
	 * overwriting this, and compress() restores it.
	 */
	private boolean isHighlighted = false;
	
	/**
	 * Optional sprite that follows the touch rectangle when the hand expands or collapses.
	 */
	public Sprite icon = null;
	public String name = "";
	
	public boolean mIsActive = false;
	
	/**
	 * Extra space kept below the hand. It applies only with ALIGN_BOTTOM and only after
	 * setMarginBottonAllowed(true).
	 */
	private float marginBottom = 0.0f;
	private boolean marginBottonAllowed = false;
	private float marginBottonScaleFactor = 1.0f; 
	
	private int screenWidth;
	private int screenHeight;
	
	protected Engine mEngine;
	
	public boolean isExpanded;
	
	protected Sprite keyAll;
	protected Sprite keyDown;
	protected Sprite keyNone;
	/**
	 * Key the finger last moved onto. Its action runs on hover and again on lift.
	 */
	private Sprite selectedKey;
	
	/**
	 * Distance between successive lines in the expanded layout: one card height plus the border.
	 */
	private float lineSpace;
	
	/**
	 * True only when the constructor that takes sort keys is used. Every use of keySortRank and
	 * keySortSuit is guarded by it, because those fields stay null otherwise.
	 */
	public boolean usingSortKeys = false;
	
	protected Sprite keySortRank;
	protected Sprite keySortSuit;
	
	/**
	 * Builds a hand without sort keys. The key sprites must be assigned before setAlign runs,
	 * because setAlign rotates them. At that point touchArea is still null, so setAlign only sets
	 * the geometry fields and skips every sprite move.
	 */
	public HandReleaseMultipleExpand(int mAlign, int mScreenWidth, int mScreenHeight, float mCardWidth, float mCardHeight, 
			Engine pEngine, Sprite mKeyDown, Sprite mKeyAll, Sprite mKeyNone) {	
		this.align = mAlign;		
		this.screenWidth = mScreenWidth;
		this.screenHeight = mScreenHeight;
		this.cardWidth = mCardWidth;
		this.cardHeight = mCardHeight;
		this.cards = new Deck(11);
		this.selectedCards = new Deck(11);
		this.width = screenWidth;
		this.height = cardHeight;		
		this.mEngine = pEngine;
		this.isExpanded = false;		
		this.keyAll = mKeyAll;
		this.keyDown = mKeyDown;
		this.keyNone = mKeyNone;
		this.selectedKey = null;
		// Fixed here, so a later change to BACKGROUND_BORDER does not change line spacing for this
		// hand.
		this.lineSpace = cardHeight + BACKGROUND_BORDER;		
		this.usingSortKeys = false;
		
		setAlign(this.align);
		
		// The rectangle starts one border above startY and is 10 pixels taller than a card, so it
		// frames the collapsed row.
		this.touchArea = new Rectangle(startX, startY - BACKGROUND_BORDER, width, 10 + height) {
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Any exception is printed and swallowed, and the event is still reported as
				// handled.
				try {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// Setting the counter to maxEvts means the first ACTION_MOVE passes the
						// throttle test immediately.
						numEvts = maxEvts;
						break;
					// On lift, a highlighted card takes priority over a key. The card's selection
					// is toggled, and its tint now shows the new state.
					case TouchEvent.ACTION_UP:
						if (evidenceCard != null) {
							if (selectedCards.indexOf(evidenceCard) >= 0) {
								selectedCards.remove(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
							} else {
								selectedCards.addBottom(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
							}
							evidenceCard = null;
						} else if (selectedKey != null) {
							if (selectedKey == keyDown) {
								compress();
							} else if (selectedKey == keyAll) {
								selectAll();
							} else if (selectedKey == keyNone) {
								deselectAll();
							}
							selectedKey.setColor(1, 1, 1);
							selectedKey = null;
						}
						// Lays the hand out again without the shift update() applies for a
						// highlighted card, so the row closes up.
						update();
						CardsAnimation.animate(cards, false, null);
						return true;						
					// Drag handling: find the card under the finger, otherwise a key, otherwise
					// expand when dragged past the top edge.
					case TouchEvent.ACTION_MOVE:
						numEvts++;
						if (numEvts >= maxEvts) {
							boolean found = false;
							// Searches from the last card down and stops at the first hit, so
							// where sprites overlap, the higher index wins.
							for (int i=cards.numCards-1; i>=0 && !found; i--) {
								Sprite spt = CardSpriteManager.get(cards.get(i));
								if (spt.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									found = true;
									// Acts only when the finger reaches a different card. The
									// previous card gets its true selection tint back, and the new
									// one shows the opposite tint as a preview of what a lift
									// would do.
									if (evidenceCard!=cards.get(i)) {
										if (evidenceCard != null) {
											if (selectedCards.indexOf(evidenceCard) >= 0) {
												CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
											} else {
												CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
											}
										}
										if (selectedCards.indexOf(cards.get(i)) < 0) {
											spt.setColor(0.83f, 0.75f, 0.43f);
										} else {
											spt.setColor(1, 1, 1);
										}
										evidenceCard = cards.get(i);
										// update() moves the cards after the new evidenceCard, so
										// the layout changes whenever the highlighted card
										// changes.
										update();
										CardsAnimation.animate(cards, false, null);
									}
									// Moving onto a card cancels any key that was about to fire on
									// lift.
									if (selectedKey != null) {
										selectedKey.setColor(1, 1, 1);
										selectedKey = null;
									}
								}
							}
							// The finger is over no card, so the highlight is dropped before keys
							// are checked.
							if (!found) {
								if (evidenceCard != null) {
									if (selectedCards.indexOf(evidenceCard) >= 0) {
										CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
									} else {
										CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
									}
									evidenceCard = null;
									update();
									CardsAnimation.animate(cards, false, null);
								}
								if (selectedKey != null) {
									selectedKey.setColor(1, 1, 1);
									selectedKey = null;
								}
								// While collapsed, the keys are hidden. A negative local Y means
								// the finger has gone past the rectangle's top edge in its own
								// rotated frame, and that opens the expanded view.
								if (!isExpanded) {
									if (pTouchAreaLocalY < 0) {
										expand();
									}
								} else if (keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									if (selectedKey != keyDown) {
										if (selectedKey != null) {
											selectedKey.setColor(1, 1, 1);
										}
										selectedKey = keyDown;
										selectedKey.setColor(0.83f, 0.75f, 0.43f);
										compress();
										update();
										CardsAnimation.animate(cards, false, null);
									}
								} else if (keyAll.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									if (selectedKey != keyAll) {
										if (selectedKey != null) {
											selectedKey.setColor(1, 1, 1);
										}
										selectedKey = keyAll;
										selectedKey.setColor(0.83f, 0.75f, 0.43f);											
										selectAll();
									}
								} else if (keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && selectedKey != keyNone) {
									if (selectedKey != null) {
										selectedKey.setColor(1, 1, 1);
									}
									selectedKey = keyNone;
									selectedKey.setColor(0.83f, 0.75f, 0.43f);
									deselectAll();									
								}												
							}						
							// Restarts the throttle, so the next maxEvts - 1 moves are ignored.
							numEvts = 0;
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Touches on this rectangle are always consumed.
				return true;
			}
		};
		
		// Keys stay hidden until expand() shows them. They are registered now so they already
		// exist in the scene.
		keyDown.setVisible(false);
		keyAll.setVisible(false);
		keyNone.setVisible(false);
		CardSpriteManager.addEntity(keyDown);
		CardSpriteManager.addEntity(keyAll);
		CardSpriteManager.addEntity(keyNone);
		
		touchArea.setVisible(false);
		// Scale and rotation pivot at the rectangle's origin. That lets setScaleY in expand() grow
		// it from that corner while setPosition moves it toward the screen center.
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		
		// Gives the background its half-transparent black and records the hand as not highlighted.
		highlightBackground(false);
		CardSpriteManager.addEntity(touchArea);
	}
	
	/**
	 * Same as the other constructor, but it also takes rank and suit sort keys, sets
	 * usingSortKeys, and adds sort-key handling to the touch handler.
	 */
	public HandReleaseMultipleExpand(int mAlign, int mScreenWidth, int mScreenHeight, float mCardWidth, float mCardHeight, 
			Engine pEngine, Sprite mKeyDown, Sprite mKeyAll, Sprite mKeyNone, Sprite mKeySortRank, Sprite mKeySortSuit) {	
		this.align = mAlign;		
		this.screenWidth = mScreenWidth;
		this.screenHeight = mScreenHeight;
		this.cardWidth = mCardWidth;
		this.cardHeight = mCardHeight;
		this.cards = new Deck(11);
		this.selectedCards = new Deck(11);
		this.width = screenWidth;
		this.height = cardHeight;		
		this.mEngine = pEngine;
		this.isExpanded = false;		
		this.keyAll = mKeyAll;
		this.keyDown = mKeyDown;
		this.keyNone = mKeyNone;
		this.keySortRank = mKeySortRank;
		this.keySortSuit = mKeySortSuit;
		this.selectedKey = null;
		this.lineSpace = cardHeight + BACKGROUND_BORDER;		
		this.usingSortKeys = true;
		
		setAlign(this.align);
		
		this.touchArea = new Rectangle(startX, startY - BACKGROUND_BORDER, width, 10 + height) {			
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				try {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						numEvts = maxEvts;
						break;
					case TouchEvent.ACTION_UP:
						if (evidenceCard != null) {
							if (selectedCards.indexOf(evidenceCard) >= 0) {
								selectedCards.remove(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
							} else {
								selectedCards.addBottom(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
							}
							evidenceCard = null;
						} else if (selectedKey != null) {
							if (selectedKey == keyDown) {
								compress();
							} else if (selectedKey == keyAll) {
								selectAll();
							} else if (selectedKey == keyNone) {
								deselectAll();
							} else if (selectedKey == keySortRank) {
								if (cardsSortType != SORT_BY_RANK_ASC) {
									sortBy(SORT_BY_RANK_ASC);
									update();
									CardsAnimation.animate(cards, true, null);
								}
							} else if (selectedKey == keySortSuit) {
								if (cardsSortType != SORT_BY_VALUE_SUIT_ASC) {
									sortBy(SORT_BY_VALUE_SUIT_ASC);
									update();
									CardsAnimation.animate(cards, true, null);
								}
							}
							selectedKey.setColor(1, 1, 1);
							selectedKey = null;
						}
						update();
						CardsAnimation.animate(cards, false, null);
						return true;						
					case TouchEvent.ACTION_MOVE:
						numEvts++;
						if (numEvts >= maxEvts) {
							boolean found = false;
							for (int i=cards.numCards-1; i>=0 && !found; i--) {
								Sprite spt = CardSpriteManager.get(cards.get(i));
								if (spt.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									found = true;
									if (evidenceCard!=cards.get(i)) {
										if (evidenceCard != null) {
											if (selectedCards.indexOf(evidenceCard) >= 0) {
												CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
											} else {
												CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
											}
										}
										if (selectedCards.indexOf(cards.get(i)) < 0) {
											spt.setColor(0.83f, 0.75f, 0.43f);
										} else {
											spt.setColor(1, 1, 1);
										}
										evidenceCard = cards.get(i);
										update();
										CardsAnimation.animate(cards, false, null);
									}
									if (selectedKey != null) {
										selectedKey.setColor(1, 1, 1);
										selectedKey = null;
									}
								}
							}
							if (!found) {
								if (evidenceCard != null) {
									if (selectedCards.indexOf(evidenceCard) >= 0) {
										CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
									} else {
										CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
									}
									evidenceCard = null;
									update();
									CardsAnimation.animate(cards, false, null);
								}
								if (selectedKey != null) {
									selectedKey.setColor(1, 1, 1);
									selectedKey = null;
								}
								if (!isExpanded) {
									if (pTouchAreaLocalY < 0) {
										expand();
									}
								} else if (keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									if (selectedKey != keyDown) {
										if (selectedKey != null) {
											selectedKey.setColor(1, 1, 1);
										}
										selectedKey = keyDown;
										selectedKey.setColor(0.83f, 0.75f, 0.43f);
										compress();
										update();
										CardsAnimation.animate(cards, false, null);
									}
								} else if (keyAll.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									if (selectedKey != keyAll) {
										if (selectedKey != null) {
											selectedKey.setColor(1, 1, 1);
										}
										selectedKey = keyAll;
										selectedKey.setColor(0.83f, 0.75f, 0.43f);											
										selectAll();
									}
								} else if (keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									if (selectedKey != keyNone) {
										if (selectedKey != null) {
											selectedKey.setColor(1, 1, 1);
										}
										selectedKey = keyNone;
										selectedKey.setColor(0.83f, 0.75f, 0.43f);
										deselectAll();
									}
								} else if (keySortRank.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									if (selectedKey != keySortRank) {
										if (selectedKey != null) {
											selectedKey.setColor(1, 1, 1);
										}
										selectedKey = keySortRank;
										selectedKey.setColor(0.83f, 0.75f, 0.43f);
										if (cardsSortType != SORT_BY_RANK_ASC) {
											sortBy(SORT_BY_RANK_ASC);
											update();
											CardsAnimation.animate(cards, true, null);
										}
									}
								} else if (keySortSuit.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && selectedKey != keySortSuit) {
									if (selectedKey != null) {
										selectedKey.setColor(1, 1, 1);
									}
									selectedKey = keySortSuit;
									selectedKey.setColor(0.83f, 0.75f, 0.43f);
									if (cardsSortType != SORT_BY_VALUE_SUIT_ASC) {
										sortBy(SORT_BY_VALUE_SUIT_ASC);
										update();
										CardsAnimation.animate(cards, true, null);
									}
								}												
							}						
							numEvts = 0;
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return true;
			}
		};
		
		keyDown.setVisible(false);
		keyAll.setVisible(false);
		keyNone.setVisible(false);
		keySortRank.setVisible(false);
		keySortSuit.setVisible(false);
		CardSpriteManager.addEntity(keyDown);
		CardSpriteManager.addEntity(keyAll);
		CardSpriteManager.addEntity(keyNone);
		CardSpriteManager.addEntity(keySortRank);
		CardSpriteManager.addEntity(keySortSuit);
		
		touchArea.setVisible(false);
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		
		highlightBackground(false);
		CardSpriteManager.addEntity(touchArea);		
	}
	
	/**
	 * This mirrors sort() but works on any deck. SORT_NONE or any unknown value leaves the
	 * deck's order as it is.
	 */
	private void sort(Deck mDeck) {
		switch (this.cardsSortType) {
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
	
	/**
	 * Opens the hand into as many lines as the cards need, limited by how many fit on screen. For
	 * example, screenHeight 480, cardHeight 100, border 5 and margin 0 give maxLines (480 - 50) /
	 * 105 = 4. Fourteen cards at six per line give ceil(14 / 6) = 3 lines.
	 */
	public void expand() {
		// Shows the background unhighlighted while expanded, but keeps isHighlighted for
		// compress().
		highlightBackground(false, false);
		
		int maxLines;
		if (this.align == ALIGN_BOTTOM || this.align == ALIGN_TOP) {
			maxLines = (int)((screenHeight - cardHeight*0.5 - marginBottom)/(cardHeight + BACKGROUND_BORDER));
		} else {
			maxLines = (int)((screenWidth - cardHeight*0.5 - marginBottom)/(cardHeight + BACKGROUND_BORDER));
		}
		
		this.numLines = (int)Math.ceil(cards.numCards/(float)cardsPerLine);
		if (numLines > maxLines) this.numLines = maxLines;
		
		// How far the rectangle grows toward the screen: one lineSpace per extra line plus half a
		// card for the key strip. Three lines with the numbers above give 2 * 105 + 50 + 5 = 265,
		// and the 110-pixel rectangle scales by (110 + 265) / 110, about 3.41.
		float expandedDelta = (float)(((numLines-1) * (cardHeight + BACKGROUND_BORDER)) + ((cardHeight * 0.5) + BACKGROUND_BORDER + marginBottom));
		float exandedHeightScale = (touchArea.getHeight()+expandedDelta)/touchArea.getHeight();
		float spacingFirst = BACKGROUND_BORDER;
		// Splits the width into four equal gaps for five key slots: keyAll at slot 0, keyNone at
		// 1, the rank and suit sort keys at 2 and 3, and keyDown at 4.
		float spacingMiddle = (width - (2*spacingFirst) - keyDown.getWidthScaled())/4.0f;
		
		// A repeat call, such as from setAlign, jumps straight to the final positions after
		// stopping running modifiers, with no animation.
		if (this.isExpanded) {
			touchArea.clearEntityModifiers();
			
			if (icon != null) {
				icon.clearEntityModifiers();
			}
			
			// Positions are computed for ALIGN_LEFT and ALIGN_BOTTOM only. Any other value goes to
			// default and nothing is moved.
			switch (this.align) {
			case ALIGN_LEFT:
				keyDown.setPosition((0.5f * (cardHeight*0.5f - keyDown.getHeightScaled())) + keyDown.getHeightScaled(), spacingFirst +  (4*spacingMiddle));
				keyAll.setPosition((0.5f * (cardHeight*0.5f - keyAll.getHeightScaled())) + keyAll.getHeightScaled(), spacingFirst);
				keyNone.setPosition((0.5f * (cardHeight*0.5f - keyNone.getHeightScaled())) + keyNone.getHeightScaled(), spacingFirst +  (spacingMiddle));
				
				if (usingSortKeys) {
					keySortRank.setPosition((0.5f * (cardHeight*0.5f - keySortRank.getHeightScaled())) + keySortRank.getHeightScaled(), spacingFirst + (2*spacingMiddle));
					keySortSuit.setPosition((0.5f * (cardHeight*0.5f - keySortSuit.getHeightScaled())) + keySortSuit.getHeightScaled(), spacingFirst + (3*spacingMiddle));
				}
				
				touchArea.setPosition(startX + expandedDelta, startY);
				touchArea.setScaleY(exandedHeightScale);
				
				if (icon != null) {
					icon.setPosition(startX + expandedDelta, icon.getY());
				}
				break;
			case ALIGN_BOTTOM:
				// Centres each key in the half-card strip above marginBottom. With cardHeight 100
				// and a key 30 tall, y = 480 - 10 - 0 - 30 = 440, which puts it in the middle of
				// the 430 to 480 strip.
				keyDown.setPosition(spacingFirst + (4*spacingMiddle), screenHeight - (0.5f * (cardHeight*0.5f - keyDown.getHeightScaled())) - marginBottom - keyDown.getHeightScaled());
				keyAll.setPosition(spacingFirst, screenHeight - (0.5f * (cardHeight*0.5f - keyAll.getHeightScaled())) - marginBottom - keyAll.getHeightScaled());
				keyNone.setPosition(spacingFirst +  (spacingMiddle), screenHeight - (0.5f * (cardHeight*0.5f - keyNone.getHeightScaled())) - marginBottom - keyNone.getHeightScaled());
				
				if (usingSortKeys) {
					keySortRank.setPosition(spacingFirst + (2*spacingMiddle), screenHeight - (0.5f * (cardHeight*0.5f - keySortRank.getHeightScaled())) - marginBottom - keySortRank.getHeightScaled());
					keySortSuit.setPosition(spacingFirst + (3*spacingMiddle), screenHeight - (0.5f * (cardHeight*0.5f - keySortSuit.getHeightScaled())) - marginBottom - keySortSuit.getHeightScaled());
				}
				
				touchArea.setPosition(startX, startY - expandedDelta);
				touchArea.setScaleY(exandedHeightScale);
				
				if (icon != null) {
					icon.setPosition(icon.getX(), startY - expandedDelta);
				}
				break;
			default:
				break;
			}
			keyDown.setVisible(true);
			keyAll.setVisible(true);
			keyNone.setVisible(true);
			
			if (usingSortKeys) {
				keySortRank.setVisible(true);
				keySortSuit.setVisible(true);
			}
			
			// Fixes the drawing order: background first, then keys, then cards in index order, and
			// the icon last on top.
			CardSpriteManager.setTop(touchArea);
			CardSpriteManager.setTop(keyDown);
			CardSpriteManager.setTop(keyAll);
			CardSpriteManager.setTop(keyNone);
			if (usingSortKeys) {
				CardSpriteManager.setTop(keySortRank);
				CardSpriteManager.setTop(keySortSuit);
			}
			for (int i=0; i<cards.numCards; i++) {
				CardSpriteManager.setTop(cards.get(i));
			}
			
			if (icon != null) {
				CardSpriteManager.setTop(icon);
			}
		} else {
			// First expansion: animate the rectangle and icon outward. The keys are placed now but
			// shown only when the move finishes.
			this.isExpanded = true;
			
			switch (this.align) {
			case ALIGN_LEFT:
				keyDown.setPosition((0.5f * (cardHeight*0.5f - keyDown.getHeightScaled())) + keyDown.getHeightScaled(), spacingFirst +  (4*spacingMiddle));
				keyAll.setPosition((0.5f * (cardHeight*0.5f - keyAll.getHeightScaled())) + keyAll.getHeightScaled(), spacingFirst);
				keyNone.setPosition((0.5f * (cardHeight*0.5f - keyNone.getHeightScaled())) + keyNone.getHeightScaled(), spacingFirst +  (spacingMiddle));
				
				if (usingSortKeys) {
					keySortRank.setPosition((0.5f * (cardHeight*0.5f - keySortRank.getHeightScaled())) + keySortRank.getHeightScaled(), spacingFirst + (2*spacingMiddle));
					keySortSuit.setPosition((0.5f * (cardHeight*0.5f - keySortSuit.getHeightScaled())) + keySortSuit.getHeightScaled(), spacingFirst + (3*spacingMiddle));
				}
				
				touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, 
						touchArea.getX(), startX + expandedDelta, touchArea.getY(), touchArea.getY(), 
						new IEntityModifier.IEntityModifierListener() {						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {}
						
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							keyDown.setVisible(true);
							keyAll.setVisible(true);
							keyNone.setVisible(true);
							
							if (usingSortKeys) {
								keySortRank.setVisible(true);
								keySortSuit.setVisible(true);
							}
						}
					}, EaseStrongOut.getInstance()));
				// Runs alongside the move and stretches the rectangle's height to the expanded
				// size over the same time.
				touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.cardMove, 
							1.0f, 1.0f, 1.0f, exandedHeightScale, EaseStrongOut.getInstance()));					
				
				if (icon != null) {
					icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, 
							icon.getX(), icon.getX() + expandedDelta, icon.getY(), icon.getY(), EaseStrongOut.getInstance()));
				}
				
				break;
			case ALIGN_BOTTOM:
				keyDown.setPosition(spacingFirst + (4*spacingMiddle), screenHeight - (0.5f * (cardHeight*0.5f - keyDown.getHeightScaled())) - marginBottom - keyDown.getHeightScaled());
				keyAll.setPosition(spacingFirst, screenHeight - (0.5f * (cardHeight*0.5f - keyAll.getHeightScaled())) - marginBottom - keyAll.getHeightScaled());
				keyNone.setPosition(spacingFirst +  (spacingMiddle), screenHeight - (0.5f * (cardHeight*0.5f - keyNone.getHeightScaled())) - marginBottom - keyNone.getHeightScaled());
				
				if (usingSortKeys) {
					keySortRank.setPosition(spacingFirst + (2*spacingMiddle), screenHeight - (0.5f * (cardHeight*0.5f - keySortRank.getHeightScaled())) - marginBottom - keySortRank.getHeightScaled());
					keySortSuit.setPosition(spacingFirst + (3*spacingMiddle), screenHeight - (0.5f * (cardHeight*0.5f - keySortSuit.getHeightScaled())) - marginBottom - keySortSuit.getHeightScaled());
				}
				
				touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, 
						touchArea.getX(), touchArea.getX(), touchArea.getY(), startY - expandedDelta, 
						new IEntityModifier.IEntityModifierListener() {						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {}
						
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							keyDown.setVisible(true);
							keyAll.setVisible(true);
							keyNone.setVisible(true);
							
							if (usingSortKeys) {
								keySortRank.setVisible(true);
								keySortSuit.setVisible(true);
							}
						}
					}, EaseStrongOut.getInstance()));
				touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.cardMove, 
							1.0f, 1.0f, 1.0f, exandedHeightScale, EaseStrongOut.getInstance()));					
					
				if (icon != null) {
					icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, 
							icon.getX(), icon.getX(), icon.getY(), startY - expandedDelta, EaseStrongOut.getInstance()));
				}
				break;
			default:
				break;
			}
			
			CardSpriteManager.setTop(touchArea);
			CardSpriteManager.setTop(keyDown);
			CardSpriteManager.setTop(keyAll);
			CardSpriteManager.setTop(keyNone);
			
			if (usingSortKeys) {
				CardSpriteManager.setTop(keySortRank);
				CardSpriteManager.setTop(keySortSuit);
			}
			
			for (int i=0; i<cards.numCards; i++) {
				CardSpriteManager.setTop(cards.get(i));
			}
			
			if (icon != null) {
				CardSpriteManager.setTop(icon);
			}
			
			// Lays the cards out in lines now that isExpanded is true, and animates the whole
			// hand.
			update();
			CardsAnimation.animate(this, false, null);
		}
	}
	
	/**
	 * Does nothing unless expanded. The keys hide at once, while the rectangle and icon slide back
	 * to their collapsed places.
	 */
	public void compress() {
		if (this.isExpanded) {
			this.isExpanded = false;
			this.numLines = 1;
			keyDown.setVisible(false);
			keyAll.setVisible(false);
			keyNone.setVisible(false);
			if (usingSortKeys) {
				keySortRank.setVisible(false);
				keySortSuit.setVisible(false);
			}
			
			switch (this.align) {
			case ALIGN_LEFT:
				// This matches the collapsed position that setAlign gives for ALIGN_LEFT, startX +
				// BACKGROUND_BORDER.
				touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, touchArea.getX(), startX + BACKGROUND_BORDER, touchArea.getY(), touchArea.getY(), EaseStrongOut.getInstance()));
			
				if (icon != null) {
					icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, icon.getX(), startX, icon.getY(), icon.getY(), EaseStrongOut.getInstance()));
				}
				break;
			case ALIGN_BOTTOM:
				// This matches the collapsed position that setAlign gives for ALIGN_BOTTOM, startY -
				// BACKGROUND_BORDER.
				touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, touchArea.getX(), touchArea.getX(), touchArea.getY(), startY - BACKGROUND_BORDER, EaseStrongOut.getInstance()));
				
				if (icon != null) {
					icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, icon.getX(), icon.getX(), icon.getY(), startY, EaseStrongOut.getInstance()));
				}
				break;
			default:
				break;
			}
			
			// Puts back the highlight the caller last set, which expand() had hidden.
			highlightBackground(isHighlighted);
		}
	}
	
	/**
	 * Adds and tints every card not yet selected. Cards already in selectedCards are skipped, so
	 * nothing is added twice.
	 */
	public void selectAll() {
		this.cards.startLoop();
		while (this.cards.next()) {
			if (selectedCards.indexOf(this.cards.card) < 0) {
				selectedCards.addBottom(this.cards.card);
				CardSpriteManager.get(this.cards.card).setColor(0.83f, 0.75f, 0.43f);
			}
		}
	}
	
	/**
	 * Clears the selection and its tints, empties the hand, then hides the icon and the
	 * background.
	 */
	@Override
	public void reset() {		
		this.deselectAll();
		this.cards.reset();		
		this.highlightBackground(false);
		this.showIcon(false);
		this.showBackground(false, true);		
	}	

	@Override
	public void add(Card card) {
		// A null card is ignored.
		if (card != null) {
			Deck cardsTemp = this.cards.clone();
			cardsTemp.addBottom(card);
			
			sort(cardsTemp);
			// The new card's index in a sorted clone is its slot in the hand, so the hand's
			// existing order is never rearranged. With rank order, adding 7 to [2,5,9] gives the
			// clone [2,5,7,9], so the card goes in at index 2. With SORT_NONE the clone is not
			// sorted and the card lands at the bottom.
			this.cards.addAt(card, cardsTemp.indexOf(card));
		}
	}	

	@Override
	public void add(Deck deck) {
		Deck cardsTemp = this.cards.clone();

		deck.startLoop();
		while (deck.next()) {
			if (deck.card != null) {
				cardsTemp.addBottom(deck.card);
			}
		}

		sort(cardsTemp);

		cardsTemp.startLoop();
		while(cardsTemp.next()) {
			// Only the incoming cards are inserted. Cards already in the hand are skipped because
			// they already hold their places.
			if (deck.indexOf(cardsTemp.card) >= 0) {
				this.cards.addAt(cardsTemp.card, cardsTemp.indexOf(cardsTemp.card));
			}
		}
	}

	@Override
	public Card get(int index) {
		return this.cards.get(index);
	}	

	@Override
	public Deck getCards() {
		return this.cards;		
	}

	/**
	 * Returns selectedCards.clone() rather than the live deck. getCards, by contrast, returns the
	 * live deck, and changes made through it bypass the selection bookkeeping in remove().
	 */
	@Override
	public Deck getSelectedCards() {
		return this.selectedCards.clone();		
	}
	
	@Override
	public int getNumCards() {
		return this.cards.numCards;
	}
	
	@Override
	public void allowAll() {}

	@Override
	public void allowNone() {}
	
	@Override
	public void allowSuit(int suit) {}
	
	@Override
	public void allowRank(int rank) {}
	
	@Override
	public void allowCards(Deck allowedCards) {}
	
	/**
	 * Untints the card and drops it from the selection first, so selectedCards never holds a card
	 * that has left the hand.
	 */
	@Override
	public void remove(Card card) {		
		if (this.selectedCards.indexOf(card) >= 0) {
			CardSpriteManager.get(card).setColor(1, 1, 1); 
			this.selectedCards.remove(card);
		}
		this.cards.remove(card);			
	}	

	@Override
	public void remove(Deck deck) {		
		deck.startLoop();
		while (deck.next()) {
			if (selectedCards.indexOf(deck.card) >= 0) {
				CardSpriteManager.get(deck.card).setColor(1, 1, 1); 
				selectedCards.remove(deck.card);
			}
			this.cards.remove(deck.card);
		}		
	}
	
	@Override
	public Deck removeAll() {
		// Copied before reset() empties the hand, so the caller gets back the cards that were in
		// it.
		Deck out = this.cards.clone();
		this.reset();
		return out;
	}	
	
	/**
	 * Returns the cards that were selected. They leave both the hand and the selection with their
	 * tint cleared.
	 */
	@Override
	public Deck removeSelectedCards() {
		Deck out = this.selectedCards.clone();
		this.remove(this.selectedCards);
		this.selectedCards.reset();		
		return out;
	}	

	/**
	 * Untints each selected card before the selection deck is emptied.
	 */
	@Override
	public void deselectAll() {
		this.selectedCards.startLoop();
		while (this.selectedCards.next()) {
			CardSpriteManager.get(this.selectedCards.card).setColor(1, 1, 1);					
		}
		this.selectedCards.reset();
	}	

	/**
	 * Writes each card's target position and rotation. CardsAnimation.animate moves the sprites
	 * there afterwards, so callers pair the two.
	 */
	@Override
	public void update() {
		////////////////////////////
		// Cards Position Update  //
		////////////////////////////
		
		int evidenceIndex = this.cards.indexOf(evidenceCard);
		
		// Expanded: the first line holds the remainder and the other lines share the rest evenly.
		// For example, 14 cards on 3 lines with 6 per line give normal 4 and remainder 2. Since 4
		// + 2 = 6 fits, the first line gets 6 and the other two get 4 each.
		if (isExpanded) {
			// Avoid a division by zero
			if (this.numLines <= 0) {
				// An empty hand gives expand() a numLines of 0, and this raises it to 1.
				this.numLines = 1;
			}
			
			int cardsNormalLine = this.cards.numCards / this.numLines;
			int remaingCards = this.cards.numCards % this.numLines;			
			
			int cardsFirstLine;
			float spacingFirstLineStart;
			float spacingFirstLineMiddle;
			
			if (remaingCards != 0) {
				if (cardsNormalLine + remaingCards <= cardsPerLine) {
					cardsFirstLine = cardsNormalLine + remaingCards;
				} else {
					// The first line would exceed cardsPerLine, so every other line takes one more
					// card. For example, 17 cards on 3 lines give normal 5 and remainder 2; 7 does
					// not fit, so normal becomes 6 and the first line gets 17 - 12 = 5.
					cardsNormalLine += 1;
					cardsFirstLine = cards.numCards - ((numLines-1) * cardsNormalLine);
				}
			} else {
				cardsFirstLine = cardsNormalLine;
			}
			
			// When numLines was capped by maxLines, a line can hold more than cardsPerLine. Its
			// cards then overlap, with the first card one border in from the start and the last
			// one ending one border before the far side.
			if (cardsFirstLine > cardsPerLine) {
				spacingFirstLineStart = BACKGROUND_BORDER;
				spacingFirstLineMiddle = ((touchArea.getWidth() - (2*spacingFirstLineStart) - cardWidth)/(cardsFirstLine-1));
			} else {
				// Cards that fit get equal gaps. For example, width 800, cardWidth 120 and 6 cards
				// give (800 - 720) / 7, about 11.43, so each card starts about 131.43 after the
				// previous one.
				spacingFirstLineStart = (touchArea.getWidth() - (cardWidth * cardsFirstLine))/(cardsFirstLine + 1);
				spacingFirstLineMiddle = cardWidth + spacingFirstLineStart;				
			}
			
			float spacingNormalLineStart;
			float spacingNormalLineMiddle;			
			
			if (cardsNormalLine > cardsPerLine) {
				spacingNormalLineStart = BACKGROUND_BORDER;
				spacingNormalLineMiddle = ((touchArea.getWidth() - (2*spacingNormalLineStart) - cardWidth)/(cardsNormalLine-1));
			} else {
				spacingNormalLineStart = (touchArea.getWidth() - (cardWidth * cardsNormalLine))/(cardsNormalLine + 1);
				spacingNormalLineMiddle = cardWidth + spacingNormalLineStart;				
			}			
						
			int i = 0;
			this.cards.startLoop();
			while (this.cards.next()) {
				if (i < cardsFirstLine) {
					// With ALIGN_BOTTOM (dirX 1, dirY 0), x runs along the line and y is
					// firstLineY. With ALIGN_LEFT (dirX 0, dirY 1), x is firstLineY and y runs
					// along the line.
					this.cards.card.toX = (dirX * (startX + spacingFirstLineStart + (i%cardsFirstLine * spacingFirstLineMiddle))) + (dirY * firstLineY);
					this.cards.card.toY = (dirX * firstLineY) + (dirY * (spacingFirstLineStart + (i%cardsFirstLine * spacingFirstLineMiddle)));
				} else {
					this.cards.card.toX = (dirX * (startX + spacingNormalLineStart + ((i - cardsFirstLine)%cardsNormalLine * spacingNormalLineMiddle))) + (dirY * (firstLineY + ((((i - cardsFirstLine)/cardsNormalLine)+1) * lineSpace)));
					this.cards.card.toY = (dirX * (firstLineY - ((((i - cardsFirstLine)/cardsNormalLine)+1) * lineSpace))) + (dirY * (spacingNormalLineStart + ((i - cardsFirstLine)%cardsNormalLine * spacingNormalLineMiddle)));					
				}
				this.cards.card.toRot = rotation;
				
				i++;
			}
		} else {
			// Collapsed with more cards than fit: the cards overlap evenly so the row spans width
			// minus the borders. For example, width 800, cardWidth 120 and 10 cards give a step of
			// 670 / 9, about 74.4.
			if (this.cards.numCards > cardsPerLine) {
				float spacingFirst = BACKGROUND_BORDER;
				float spacingMiddle = (width - ((2*spacingFirst) + cardWidth))/((this.cards.numCards-1));
				// Cards after evidenceCard move on by cardWidth - spacingMiddle, about 45.6 in the
				// example, so the hovered card shows in full. The evidenceIndex >= 0 test means a
				// negative index shifts nothing.
				float selectedBias = cardWidth - spacingMiddle;
				
				int i = 0;
				this.cards.startLoop();
				while (this.cards.next()) {
					if (i > evidenceIndex && evidenceIndex >= 0) {						
						this.cards.card.toX = startX + (dirX * (spacingFirst + ((i%this.cards.numCards) * spacingMiddle) + selectedBias));
						this.cards.card.toY = startY + (dirY * (spacingFirst + ((i%this.cards.numCards) * spacingMiddle) + selectedBias));						
					} else {
						this.cards.card.toX = startX + (dirX * (spacingFirst + ((i%this.cards.numCards) * spacingMiddle)));
						this.cards.card.toY = startY + (dirY * (spacingFirst + ((i%this.cards.numCards) * spacingMiddle)));
					}
					this.cards.card.toRot = rotation;
					
					i++;
				}
			} else {
				// Cards that fit get equal gaps on both ends and between them. For example, width
				// 800 and 4 cards of 120 give a gap of 64, so the cards start at 64, 248, 432 and
				// 616.
				float spacingLine = (width - (cardWidth * this.cards.numCards))/(this.cards.numCards + 1);
	
				int i = 0;
				this.cards.startLoop();
				while (this.cards.next()) {
					this.cards.card.toX = startX + (dirX * (((i%this.cards.numCards)+1)*spacingLine + (i%this.cards.numCards)*cardWidth));
					this.cards.card.toY = startY + (dirY * (((i%this.cards.numCards)+1)*spacingLine + (i%this.cards.numCards)*cardWidth));
					this.cards.card.toRot = rotation;
					
					i++;
				}
			}
		}
	}
	
	/**
	 * Stores the mode, with any unknown value becoming SORT_NONE, and reorders the hand at once.
	 * It does not call update(), so callers follow it with update() and an animate call.
	 */
	@Override
	public void sortBy(int mSortType) {		
		switch (mSortType) {
		case SORT_BY_RANK_ASC:
			cardsSortType = SORT_BY_RANK_ASC;
			break;
		case SORT_BY_RANK_DEC:
			cardsSortType = SORT_BY_RANK_DEC;
			break;
		case SORT_BY_POINTS_ASC:
			cardsSortType = SORT_BY_POINTS_ASC;
			break;
		case SORT_BY_POINTS_DEC:
			cardsSortType = SORT_BY_POINTS_DEC;
			break;
		case SORT_BY_VALUE_ASC:
			cardsSortType = SORT_BY_VALUE_ASC;
			break;
		case SORT_BY_VALUE_DEC:
			cardsSortType = SORT_BY_VALUE_DEC;
			break;
		case SORT_BY_POINTS_SUIT_ASC:
			cardsSortType = SORT_BY_POINTS_SUIT_ASC;
			break;
		case SORT_BY_POINTS_SUIT_DEC:
			cardsSortType = SORT_BY_POINTS_SUIT_DEC;
			break;
		case SORT_BY_VALUE_SUIT_ASC:
			cardsSortType = SORT_BY_VALUE_SUIT_ASC;
			break;
		case SORT_BY_VALUE_SUIT_DEC:
			cardsSortType = SORT_BY_VALUE_SUIT_DEC;
			break;
		default:
			cardsSortType = SORT_NONE;
		}
		
		sort();
		
	}

	/**
	 * Reorders the hand's cards by the stored mode. SORT_NONE leaves them as they are.
	 */
	@Override
	public void sort() {
		switch (cardsSortType) {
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

	/**
	 * Sets the geometry for one edge: origin, rotation, run length, direction, cards per line and
	 * first-line coordinate. Once touchArea exists it also moves the icon, the rectangle and the
	 * keys, and an expanded hand is laid out again through expand().
	 */
	@Override
	public void setAlign(int mAlign) {
		this.align = mAlign;
		
		// The margin is cleared on every call, and only ALIGN_BOTTOM sets it again.
		this.marginBottom = 0;
		
		// ALIGN_LEFT, ALIGN_RIGHT and ALIGN_BOTTOM have their own cases, and every other value is
		// handled as the top edge.
		switch (this.align) {
		case ALIGN_LEFT:
			// left edge, rotated 90 degrees
			this.startX = height + BACKGROUND_BORDER;
			this.startY = 0;
			this.rotation = 90;
			this.width = screenHeight;
			this.dirX = 0;
			this.dirY = 1;
			// Recomputed because width has just changed to screenHeight for this edge.
			this.cardsPerLine = (int)(width / cardWidth);
			this.firstLineY = (cardHeight * 1.5f) + BACKGROUND_BORDER;
			if (touchArea != null) {
				if (icon != null) {
					icon.clearEntityModifiers();
					icon.setPosition(startX, screenHeight - icon.getWidthScaled());
				}
				touchArea.setWidth(width + BACKGROUND_BORDER);
				touchArea.setRotation(rotation);
				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyAll.setVisible(false);
					keyNone.setVisible(false);
					if (usingSortKeys) {
						keySortRank.setVisible(false);
						keySortSuit.setVisible(false);
					}
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX + BACKGROUND_BORDER, startY);
				}
			}
			break;
		case ALIGN_RIGHT:
			// right edge, rotated -90 degrees
			this.startX = screenWidth - height - BACKGROUND_BORDER;
			this.startY = screenHeight;
			this.rotation = -90;
			this.width = screenHeight;
			this.dirX = 0;
			this.dirY = -1;
			this.cardsPerLine = (int)(width / cardWidth);
			this.firstLineY = screenWidth - (cardHeight * 1.5f) - BACKGROUND_BORDER;
			if (touchArea != null) {
				if (icon != null) {
					icon.clearEntityModifiers();
					icon.setPosition(startX, icon.getWidthScaled());
				}
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyAll.setVisible(false);
					keyNone.setVisible(false);
					if (usingSortKeys) {
						keySortRank.setVisible(false);
						keySortSuit.setVisible(false);
					}
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY);
				}
			}
			break;
		case ALIGN_BOTTOM:
			// bottom edge
			this.startX = 0;
			// Lifts the row by half a card more when the bottom margin is allowed, since the scale
			// factor is then 1.5 instead of 1.
			this.startY = screenHeight - (height*marginBottonScaleFactor) - BACKGROUND_BORDER;
			this.rotation = 0;
			this.width = screenWidth;
			this.dirX = 1;
			this.dirY = 0;
			this.cardsPerLine = (int)(width / cardWidth);			
			if (marginBottonAllowed) {
				// With cardHeight 100 this gives a margin of 60, so firstLineY = 480 - 150 - 5 -
				// 60 = 265 on a 480-pixel screen.
				this.marginBottom = 0.6f * cardHeight;								
			}
			this.firstLineY = screenHeight - (cardHeight * 1.5f) - BACKGROUND_BORDER - marginBottom;
			if (touchArea != null) {
				if (icon != null) {
					icon.clearEntityModifiers();
					icon.setPosition(screenWidth - icon.getWidthScaled(), startY);
				}
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				// Because isExpanded is still true, expand() takes its non-animated branch and
				// snaps everything to the new edge.
				if (isExpanded) {
					expand();
				} else {	
					keyDown.setVisible(false);
					keyAll.setVisible(false);
					keyNone.setVisible(false);
					if (usingSortKeys) {
						keySortRank.setVisible(false);
						keySortSuit.setVisible(false);
					}
					touchArea.clearEntityModifiers();
	        		touchArea.setPosition(startX, startY - BACKGROUND_BORDER);
				}
			}
			break;
		default:
			// top edge, rotated 180 degrees
			this.startX = screenWidth;
			this.startY = height + BACKGROUND_BORDER;			
			this.rotation = 180;
			this.width = screenWidth;
			this.dirX = -1;
			this.dirY = 0;
			this.cardsPerLine = (int)(width / cardWidth);
			this.firstLineY = (cardHeight * 0.5f) + BACKGROUND_BORDER;
			if (touchArea != null) {
				if (icon != null) {
					icon.clearEntityModifiers();
					icon.setPosition(icon.getWidthScaled(), startY);
				}
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				if (isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyAll.setVisible(false);
					keyNone.setVisible(false);
					if (usingSortKeys) {
						keySortRank.setVisible(false);
						keySortSuit.setVisible(false);
					}
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY);
				}				
			}
		}
		
		// Keys and icon turn to match the cards on this edge. The sort keys are skipped when
		// absent because they are null.
		keyDown.setRotation(rotation);
		keyAll.setRotation(rotation);
		keyNone.setRotation(rotation);
		if (usingSortKeys) {
			keySortRank.setRotation(rotation);
			keySortSuit.setRotation(rotation);
		}
		
		if (icon != null) {
			icon.setRotation(rotation);
		}
	}

	@Override
	public boolean areCardsFacedUp() {
		return true;
	}

	@Override
	public IShape getTouchShape() {
		return this.touchArea;
	}

	@Override
	public void setXOffset(float xScreenOffset) {	}

	@Override
	public void setYOffset(float yScreenOffset) {	}
	
	@Override
	public String save() {
		return this.cards.save();
	}
	
	@Override
	public boolean load(String cardString, Deck mDeck) {
		reset(); 
		
		String[] cardsCode = cardString.split(",");
		
		for (int i=0; i<cardsCode.length; i++) {
			int rank = SaveGameManager.decodeRank(cardsCode[i]);
			int suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
			
			mDeck.startLoop();
			while (mDeck.next()) {
				if (mDeck.card.rank==rank && mDeck.card.suit==suit) {					
					this.add(mDeck.card);
					// Stops scanning after the first match, so one code moves at most one card.
					mDeck.remove(mDeck.card);
					break;
				}
			}			
		}
		
		return true;
	}

	@Override
	public void showBackground(boolean doShow, boolean showWithoutCards) {
		if (doShow && this.cards.numCards == 0) {
			touchArea.setVisible(showWithoutCards);
		} else {
			touchArea.setVisible(doShow);
		}
	}
	
	@Override
	public void showBackground(boolean doShow) {
		touchArea.setVisible(doShow);		
	}

	/**
	 * The saveFlag lets expand() change the colour without recording it, so compress() can restore
	 * the earlier state.
	 */
	public void highlightBackground(boolean doHighlight, boolean saveFlag) {
		if (doHighlight) {
			touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		} else {
			touchArea.setColor(0.0f, 0.0f, 0.0f, 0.5f);			
		}
		
		if (saveFlag) this.isHighlighted = doHighlight;
	}
	
	@Override
	public void highlightBackground(boolean doHighlight) {		
		this.isHighlighted = doHighlight;
		
		if (doHighlight) {
			touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		} else {
			touchArea.setColor(0.0f, 0.0f, 0.0f, 0.5f);			
		}
	}

	@Override
	public void setIcon(Sprite mIcon) {
		this.icon = mIcon;
		this.icon.setScaleCenter(0,0);
		this.icon.setRotationCenter(0,0);
		this.icon.setRotation(rotation);
		this.icon.setVisible(false);
		
		CardSpriteManager.addEntity(icon);
	}
	
	@Override
	public void showIcon(boolean doShow) {
		if (icon != null) {
			this.icon.setVisible(doShow);
			this.setAlign(this.align);
		}
	}
	
	@Override
	public Sprite getIcon() {
		return this.icon;
	}
	
	@Override
	public void setName(String pName) {		
		this.name = pName;
	}
	
	@Override
	public String getName() {		
		return this.name;
	}

	@Override
	public void setActive(boolean pIsActive) {
		this.mIsActive = pIsActive;	
	}
	
	@Override
	public boolean isActive() {
		return this.mIsActive;
	}

	/**
	 * setAlign is re-run so the bottom margin and the start position change now. Only ALIGN_BOTTOM
	 * reads them.
	 */
	public void setMarginBottonAllowed(boolean marginBottonAllowed) {
		this.marginBottonAllowed = marginBottonAllowed;
		
		if (marginBottonAllowed) {
			// A factor of 1.5 raises startY by half a card in setAlign's bottom case, on top of
			// the 0.6-card margin it adds.
			marginBottonScaleFactor = 1.5f;
		}
		else {
			marginBottonScaleFactor = 1.0f;
		}
		
		this.setAlign(this.align);
	}
}
