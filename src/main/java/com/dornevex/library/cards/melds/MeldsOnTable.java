package com.dornevex.library.cards.melds;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.animation.CardsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Allows to manage a group of Melds on the game table. An instance of this class will take a rectangular area on the game table to show a group of melds of a certain number of game cards. This class will manage touches on the area and the melds and relay specific actions to the proper callback, as well as it will take care of the graphic representation of the games.
 * 
 */

public class MeldsOnTable {

	/**
	 * Gap in scene units between melds in a row, between rows, and between columns.
	 */
	public static final int							MELD_SPACING		= 2;

	public static final int							SORT_NONE			= 0;
	public static final int							SORT_RANK_ASC		= 1;
	public static final int							SORT_RANK_DEC		= 2;

	// safe static Meld included only for quick validations.
	public static Meld								meldBase;

	/**
	 * These statics are shared by every instance. createNewMeld copies them into each new meld, so
	 * later changes reach existing melds only where update reapplies them (DIRECTION, TYPE).
	 */
	public static int								SORT_MELDS			= SORT_NONE;
	public static int								RULES				= 0;
	public static int								SORT_TYPE			= Meld.SORT_NONE;
	public static HashSet<Integer>					WILD_RANKS			= new HashSet<Integer>(2);
	public static int								DIRECTION			= MeldSprite.DIR_HORIZONTAL;
	public static int								TYPE				= MeldSprite.TYPE_COMPRESSED;
	public static int								MIN_NUM_HIGHLIGHT	= -1;
	public static boolean							CHECK_HALF_CLEAN	= false;
	public static int								CHANGE_TYPE_WHEN_HIGHLIGHT	= MeldSprite.TYPE_DO_NOT_CHANGE;
	public static int								HIGHLIGHT_COLOR_CLEAN		= MeldSprite.HIGHLIGHT_COLOR_DARK_RED;
	public static int								HIGHLIGHT_COLOR_DIRTY		= MeldSprite.HIGHLIGHT_COLOR_GREY;
	public static int								HIGHLIGHT_COLOR_HALFDIRTY	= MeldSprite.HIGHLIGHT_COLOR_GREY;

	// melds area
	public float									startX				= 0;
	public float									startY				= 0;
	public float									rotation			= 0;
	public float									width				= 1;
	public float									height				= 1;
	public float									marginX				= 0;
	public float									marginY				= 0;
	public float									cardWidth			= 0;
	public float									cardHeight			= 0;
	public float									originalScale		= 1f;
	public float									actualScale			= originalScale;
	public float									stepScale			= 0.03f;

	// callbacks
	public IMeldAreaSelectCallBack					areaCallBack		= null;
	public IMeldSelectCallBack						meldCallBack		= null;

	// touches management
	public Rectangle								touchArea			= null;
	public int										numEvts				= 0;
	public int										maxEvts				= 5;
	public MeldSprite								selectedMeld		= null;
	public boolean									isAreaTouchEnabled	= false;
	public boolean									isMeldTouchEnabled	= false;

	// utility
	public float									rotCos				= 1;
	public float									rotSin				= 1;

	public IEntity									frame				= null;
	public Line										frameLine1;
	public Line										frameLine2;
	public Line										frameLine3;
	public Line										frameLine4;
	public ChangeableText							frameText			= null;

	public ArrayList<MeldSprite>					melds;

	public MeldsOnTable(float toX, float toY, float toRot, float mWidth, float mHeight, float mMarginX, float mMarginY, float mCardWidth, float mCardHeight) {

		startX = toX;
		startY = toY;
		rotation = toRot;
		// Degrees to radians. The cached cos and sin place melds along the rotated axes of the
		// area.
		rotCos = (float) Math.cos(rotation * 0.017453292F);
		rotSin = (float) Math.sin(rotation * 0.017453292F);
		width = mWidth;
		height = mHeight;
		marginX = mMarginX;
		marginY = mMarginY;
		cardWidth = mCardWidth;
		cardHeight = mCardHeight;

		// Melds start two steps below full size, e.g. 1 - 2 * 0.03 = 0.94.
		actualScale = originalScale - 2 * stepScale;

		melds = new ArrayList<MeldSprite>();

		// meldBase is static, so every new instance replaces the one all instances share, built
		// from the statics as they are now.
		meldBase = new Meld(WILD_RANKS, RULES);
		meldBase.sortBy(SORT_TYPE);
	}

	/**
	 * Removes all melds from the game board and clears the area.
	 */
	public void reset() {

		int numMelds = melds.size();
		for (int i = 0; i < numMelds; i++) {
			melds.get(i).reset();
		}
		melds.clear();

		// Restores originalScale, not the reduced size set in the constructor.
		actualScale = originalScale;
	}

	/**
	 * Creates a new meld using the provided Deck and add it as a new entry in the
	 * largest position (index). The resulting meld will receive all the
	 * corresponding parameters of this class: Rules, Type, Orientation, etc.
	 * 
	 * @param deck Deck to add as a new meld.
	 * @return <code>MeldSprite</code> with the newly created <code>Meld</code>.
	 */
	public MeldSprite createNewMeld(Deck deck) {

		return createNewMeld(deck, melds.size());
	}

	/**
	 * Creates a new meld using the provided Deck and add it in the specified
	 * position.The resulting meld will receive all the corresponding parameters of
	 * this class: Rules, Type, Orientation, etc.
	 * 
	 * @param deck Deck to add as a new meld.
	 * @param index Position where to insert to meld (0 for first).
	 * @return <code>MeldSprite</code> with the newly created <code>Meld</code>.
	 */
	public MeldSprite createNewMeld(Deck deck, int index) {

		MeldSprite temp = null;
		// An empty deck, an index outside 0..melds.size(), or a deck refused by add all return
		// null.
		if (deck.numCards <= 0) {
			return null;
		}
		if (index >= 0 && index <= melds.size()) {
			temp = new MeldSprite(cardWidth, cardHeight, 0, 0, 0);
			temp.setScale(actualScale);
			temp.changeTypeWhenHightlight = CHANGE_TYPE_WHEN_HIGHLIGHT;
			temp.meld.setRules(RULES);
			temp.meld.sortBy(SORT_TYPE);
			temp.meld.wildRanks = WILD_RANKS;
			temp.setDirection(DIRECTION);
			temp.setType(TYPE);
			temp.meld.testHalfClean = CHECK_HALF_CLEAN;
			temp.minNumCardsHighlight = MIN_NUM_HIGHLIGHT;
			temp.highlightColorClean = HIGHLIGHT_COLOR_CLEAN;
			temp.highlightColorDirty = HIGHLIGHT_COLOR_DIRTY;
			temp.highlightColorHalfClean = HIGHLIGHT_COLOR_HALFDIRTY;
			if (temp.add(deck)) {
				melds.add(index, temp);
				temp.update();
				// When SORT_MELDS is not SORT_NONE, sort may move the new meld away from the
				// requested index.
				sort();
			} else {
				temp = null;
			}
		}
		return temp;
	}

	/**
	 * Removes the provided meld from the game board (if exists).
	 * 
	 * @param mMeld MeldSprite to remove.
	 * @return True is removed, false otherwise.
	 */
	public boolean removeMeld(MeldSprite mMeld) {

		int index = melds.indexOf(mMeld);
		if (index < 0) {
			return false;
		}
		mMeld.reset();
		melds.remove(index);
		sort();
		return true;
	}

	/**
	 * Adds the specified card to the provided <code>MeldSprite</code>.
	 * 
	 * @param mMeld MeldSprite to add the card to.
	 * @param mCard Card to add.
	 * @return True if added, false otherwise.
	 */
	public boolean addToMeld(MeldSprite mMeld, Card mCard) {

		// Only melds owned by this area accept cards.
		if (melds.indexOf(mMeld) < 0) {
			return false;
		}

		return mMeld.add(mCard);
	}

	/**
	 * Adds the provided cards to the provided <code>MeldSprite</code>.
	 * 
	 * @param mMeld <code>MeldSprite</code> to add the cards to.
	 * @param mDeck <code>Deck</code> to add.
	 * @return True if added, false otherwise.
	 */
	public boolean addToMeld(MeldSprite mMeld, Deck mDeck) {

		if (melds.indexOf(mMeld) < 0) {
			return false;
		}

		return mMeld.add(mDeck);
	}

	/**
	 * Verifies if the provided Deck of cards can produce a valid meld by itself with
	 * the rules of this object. Useful as a callback to verify the outcome of a
	 * drag and drop operation.
	 * 
	 * @param mDeck <code>Deck</code> to verify.
	 * @return True if is a valid meld and can be created as one, false otherwise.
	 */
	public boolean canCreateMeld(Deck mDeck) {

		// The shared meldBase is cleared before each check so no cards remain from a previous
		// call.
		meldBase.reset();
		return meldBase.canBeAdded(mDeck);
	}

	/**
	 * Updates the position, rotation and orientation of each meld in the
	 * <code>MeldOnTable</code>.
	 */
	public void update() {

		rotCos = (float) Math.cos(rotation * 0.017453292F);
		rotSin = (float) Math.sin(rotation * 0.017453292F);

		// DIR_HORIZONTAL lays melds out in rows; any other value places them side by side as
		// columns.
		if (DIRECTION == MeldSprite.DIR_HORIZONTAL) {
			updateHor();
		} else {
			updateVer();
		}
	}

	/**
	 * Updates the position, rotation and orientation of each meld in the
	 * <code>MeldOnTable</code>.
	 * 
	 * @param updatePosition true to also update the position of the touch area.
	 */
	public void update(boolean updatePosition) {

		if (updatePosition) {
			if (touchArea != null) {
				touchArea.setPosition(startX, startY);
				touchArea.setRotation(rotation);
				touchArea.setWidth(width);
				touchArea.setHeight(height);
			}
		}

		rotCos = (float) Math.cos(rotation * 0.017453292F);
		rotSin = (float) Math.sin(rotation * 0.017453292F);

		if (DIRECTION == MeldSprite.DIR_HORIZONTAL) {
			updateHor();
		} else {
			updateVer();
		}
	}

	private void updateHor() {

		int numMelds = melds.size();
		float inX = 0;
		float inY = 0;

		if (numMelds > 0) {
			// First meld: marginX along the rotated x axis (cos, sin), then marginY along the
			// perpendicular (-sin, cos).
			melds.get(0).startX = startX + marginX * rotCos;
			melds.get(0).startY = startY + marginX * rotSin;
			melds.get(0).startX = melds.get(0).startX + marginY * (-rotSin);
			melds.get(0).startY = melds.get(0).startY + marginY * rotCos;
			melds.get(0).rotation = rotation;
			// The first meld always opens row 0, where later melds look for it.
			melds.get(0).targetY = 0;

			melds.get(0).setDirection(DIRECTION);
			melds.get(0).setType(TYPE);
			if (melds.get(0).meld.cardsSortType != Meld.SORT_BY_VALUE_ASC) {
				melds.get(0).meld.sortBy(Meld.SORT_BY_VALUE_ASC);
			}

			melds.get(0).update();
		}

		for (int i = 1; i < numMelds; i++) {

			melds.get(i).setDirection(DIRECTION);
			melds.get(i).setType(TYPE);
			if (melds.get(i).meld.cardsSortType != Meld.SORT_BY_VALUE_ASC) {
				melds.get(i).meld.sortBy(Meld.SORT_BY_VALUE_ASC);
			}
			melds.get(i).update();

			boolean fit = false;
			int j;
			// Width used in row 0: marginX plus each earlier row-0 meld's width and MELD_SPACING.
			float ocuppiedWidth = marginX;
			for (j = 0; j < i; j++) {
				if (melds.get(j).targetY == 0f) {
					ocuppiedWidth += melds.get(j).width + MELD_SPACING;
				}
			}
			if (ocuppiedWidth + melds.get(i).width <= width) {
				inX = ocuppiedWidth;
				inY = 0;
				fit = true;
			} else {
				int line = 1;
				// At most 49 extra rows are tried.
				while (!fit && line < 50) {
					// Row offset, e.g. cardHeight 100, scale 0.94, spacing 2: row 1 at 96, row 2
					// at 192.
					inY = line * (cardHeight * actualScale + MELD_SPACING);
					// A row is usable only if a full card height still fits below it.
					if (height - inY >= cardHeight * actualScale) {
						fit = false;
						// Rows are compared as ints so float rounding in targetY doesn't split a
						// row.
						int inY2 = (int) inY;
						ocuppiedWidth = marginX;
						for (j = 0; j < i; j++) {
							if ((int) melds.get(j).targetY == inY2) {
								ocuppiedWidth += melds.get(j).width + MELD_SPACING;
							}
						}
						if (ocuppiedWidth + melds.get(i).width <= width) {
							inX = ocuppiedWidth;
							fit = true;
							break;
						}
						line++;
					} else {
						break;
					}
				}

				if (!fit) {
					// No row has room: every meld shrinks one step and the whole layout starts
					// again.
					reduceMeldScale();
					updateHor();
				}
			}

			if (fit) {
				// targetY holds the row offset without marginY; later melds find their row by it.
				melds.get(i).targetY = inY;
				inY += marginY;

				melds.get(i).startX = startX + rotCos * inX;
				melds.get(i).startY = startY + rotSin * inX;
				melds.get(i).startX = melds.get(i).startX + (-rotSin * inY);
				melds.get(i).startY = melds.get(i).startY + (rotCos * inY);
				melds.get(i).rotation = rotation;
				melds.get(i).update();
			}
		}
	}

	private void reduceMeldScale() {

		// Exact comparison works because the clamp below sets actualScale to exactly stepScale.
		if (actualScale == stepScale) {
			// already to min scale
			return;
		}

		// E.g. 0.94 becomes 0.91, then 0.88; it never goes below stepScale.
		actualScale -= stepScale;
		if (actualScale < stepScale) {
			actualScale = stepScale;
		}
		int numMelds = melds.size();
		for (int i = 0; i < numMelds; i++) {
			melds.get(i).setScale(actualScale);
			melds.get(i).update();
		}
	}

	private void updateVer() {

		int numMelds = melds.size();

		// Cards per row with 1% slack, e.g. (500 - 20) / (50 * 0.94 * 1.01) = 10.1, so 10.
		int optimumCardsLine = (int) ((width - marginX) / (cardWidth * actualScale * 1.01));
		float spacingBetweenMelds = cardWidth * actualScale + MELD_SPACING;
		if (numMelds > optimumCardsLine) {
			// Too many columns: they overlap so the last card ends at the right edge, e.g. 12
			// melds give (500 - 20 - 47) / 11 = 39.4.
			spacingBetweenMelds = (width - marginX - cardWidth * actualScale) / (numMelds - 1);
			// Overlap tighter than 35% of a card width shrinks every meld.
			if (spacingBetweenMelds < 0.35 * cardWidth * actualScale) {
				reduceMeldScale();
				updateVer();
				return;
			}
		}

		for (int i = 0; i < numMelds; i++) {
			melds.get(i).setDirection(DIRECTION);
			melds.get(i).setType(TYPE);
			if (melds.get(i).meld.cardsSortType != Meld.SORT_BY_VALUE_DEC) {
				melds.get(i).meld.sortBy(Meld.SORT_BY_VALUE_DEC);
			}
			melds.get(i).update();
			// A column taller than the area also shrinks; the recursive call has already placed
			// every meld, hence the return.
			if (melds.get(i).height > height) {
				// not enough space to fit, must compress the meld
				reduceMeldScale();
				updateVer();
				return;
			}
		}

		for (int i = 0; i < numMelds; i++) {

			// Column offset runs along the rotated x axis and marginY along the perpendicular.
			melds.get(i).startX = startX + (marginX + i * spacingBetweenMelds) * rotCos;
			melds.get(i).startY = startY + (marginX + i * spacingBetweenMelds) * rotSin;
			melds.get(i).startX = melds.get(i).startX + marginY * (-rotSin);
			melds.get(i).startY = melds.get(i).startY + marginY * rotCos;
			melds.get(i).rotation = rotation;
			melds.get(i).update();
		}
	}

	/**
	 * Recreates the base <code>Meld</code> used for validations with the current
	 * rules and wild ranks.
	 */
	public void updateRules() {

		// Call after changing WILD_RANKS, RULES or SORT_TYPE. The new meldBase is shared by all
		// instances.
		meldBase = new Meld(WILD_RANKS, RULES);
		meldBase.sortBy(SORT_TYPE);
	}

	/**
	 * Sorts the melds using the given sort type.
	 */
	public void sort() {

		// This only reorders the list; positions change on the next update.
		if (SORT_MELDS != SORT_NONE) {
			switch (SORT_MELDS) {

				case SORT_RANK_ASC:
					// Collections.sort is stable, so melds with equal mainRank keep their current
					// order.
					Collections.sort(melds, new Comparator<MeldSprite>() {

						@Override
						public int compare(MeldSprite object1, MeldSprite object2) {
							if (object1.meld.mainRank < object2.meld.mainRank) {
								return -1;
							} else if (object1.meld.mainRank > object2.meld.mainRank) {
								return 1;
							}
							return 0;
						}
					});
					break;
				case SORT_RANK_DEC:
					Collections.sort(melds, new Comparator<MeldSprite>() {

						@Override
						public int compare(MeldSprite object1, MeldSprite object2) {
							if (object1.meld.mainRank < object2.meld.mainRank) {
								return 1;
							} else if (object1.meld.mainRank > object2.meld.mainRank) {
								return -1;
							}
							return 0;
						}
					});
					break;
				default:
					return;
			}
		}
	}

	/**
	 * Enables the touch events, if a valid callback was set with
	 * setOnTouchCallBack().
	 */
	public void enableTouch() {

		enableTouchMelds();
		enableTouchTable();
	}

	/**
	 * Disables the touch interaction by stopping responding to touch events.
	 */
	public void disableTouch() {

		disableTouchMelds();
		disableTouchTable();
	}

	/**
	 * Enables the touches on the table (needs a valid Callback from
	 * setOnTouchCallBack() ).
	 */
	public void enableTouchTable() {

		// touchArea exists only after setOnTouchCallBack. The table highlight stays hidden until a
		// touch shows it.
		if (touchArea != null && areaCallBack != null) {
			isAreaTouchEnabled = true;
			touchArea.setVisible(false);
		} else {
			isAreaTouchEnabled = false;
		}
	}

	/**
	 * Disables the touches on the table.
	 */
	public void disableTouchTable() {

		isAreaTouchEnabled = false;
		if (touchArea != null) {
			touchArea.setVisible(false);
		}
	}

	/**
	 * Enables the touches on melds (needs a valid Callback from
	 * setOnTouchCallBack() ).
	 */
	public void enableTouchMelds() {

		if (touchArea != null && meldCallBack != null) {
			isMeldTouchEnabled = true;
			// A selection left over from before is dropped and the meld restored.
			if (selectedMeld != null) {
				selectedMeld.onUnselected();
				restoreMeld(selectedMeld);

				selectedMeld = null;
			}
		} else {
			isMeldTouchEnabled = false;
		}
	}

	/**
	 * Disables the touches on melds.
	 */
	public void disableTouchMelds() {

		isMeldTouchEnabled = false;
		if (selectedMeld != null) {
			selectedMeld.onUnselected();
			restoreMeld(selectedMeld);

			selectedMeld = null;
		}
	}

	/**
	 * Defines a callback for the touches of this field. See
	 * <code>disableTouchTable()</code> and <code>disableTouchMelds()</code>.
	 * 
	 * @param mTableCallBack Callback for the table.
	 * @param mMeldCallBack Callback for the melds.
	 */
	public void setOnTouchCallBack(IMeldAreaSelectCallBack mTableCallBack, IMeldSelectCallBack mMeldCallBack) {

		// Touch is disabled before the new callbacks are stored, so a null callback is never left
		// enabled.
		if (mTableCallBack == null) {
			// if no callbacks are applied then disable touches
			disableTouchTable();
		}
		if (mMeldCallBack == null) {
			// if no callbacks are applied then disable touches
			disableTouchMelds();
		}

		areaCallBack = mTableCallBack;
		meldCallBack = mMeldCallBack;

		// Each call creates a new rectangle and replaces touchArea; nothing here attaches it to a
		// scene.
		touchArea = new Rectangle(startX, startY, width, height) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				boolean found = false;
				int numMelds = melds.size();
				switch (pSceneTouchEvent.getAction()) {
					// Press falls through to the hit test below.
					case TouchEvent.ACTION_DOWN:
						break;
					// On release, a selected meld is restored and reported. Otherwise the area
					// callback fires only if the finger lifted inside the area.
					case TouchEvent.ACTION_UP:
						if (selectedMeld != null) {
							selectedMeld.onUnselected();
							restoreMeld(selectedMeld);
							if (isMeldTouchEnabled) {
								meldCallBack.onSelect(selectedMeld);

							}
							selectedMeld = null;
						} else {
							if (isAreaTouchEnabled) {
								if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									areaCallBack.onSelect();
								}
							}
							touchArea.setVisible(false);
						}
						return true;
					// Moves run the hit test only once every maxEvts events, and only while meld
					// touch is on; numEvts is reset after each hit test.
					case TouchEvent.ACTION_MOVE:
						// only every maxEvts move events are processed
						if (isMeldTouchEnabled) {
							numEvts++;
							if (numEvts >= maxEvts) {
								break;
							} else {
								return true;
							}
						} else {
							return true;
						}
					default:
						return true;
				}

				for (int i = numMelds - 1; i >= 0; i--) {
					if (found) {
						break;
					}
					if (melds.get(i).contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
						// as we go from maxIndex to 0 we will catch the one which has largest
						// priority (above those below)
						found = true;
						// Touching the meld already selected does nothing, so the expand animation
						// isn't replayed.
						if (selectedMeld != melds.get(i)) {
							if (selectedMeld != null) {
								selectedMeld.onUnselected();
								restoreMeld(selectedMeld);
							}
							if (isMeldTouchEnabled) {
								melds.get(i).onSelected();
							} else {
								// With meld touch off, the meld is still highlighted, but release
								// won't report it.
								melds.get(i).onSelectedAlternative();
							}
							expandMeld(melds.get(i));
							selectedMeld = melds.get(i);
							if (touchArea.isVisible()) {
								// hide table highlight
								touchArea.setVisible(false);
							}
							if (selectedMeld != null) {
								selectedMeld.setTop(true);
							}
						}
					}
				}

				// Empty spot: the selection is dropped, and the table highlight shows only while
				// the finger is over the area.
				if (!found) {
					if (selectedMeld != null) {
						selectedMeld.onUnselected();
						restoreMeld(selectedMeld);
						selectedMeld = null;
					}
					if (isAreaTouchEnabled) {
						if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
							touchArea.setVisible(true);
						} else {
							if (touchArea.isVisible()) {
								touchArea.setVisible(false);
							}
						}
					}
				}

				numEvts = 0;
				return true;
			}
		};

		touchArea.setRotationCenter(0, 0);
		touchArea.setRotation(rotation);
		touchArea.setVisible(false);
		touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
	}

	/**
	 * The meld is shown at full scale. For right-angle rotations it is pushed back inside the area
	 * along its axis; other angles get no adjustment. Any exception is swallowed, so a failure
	 * just skips the animation.
	 */
	private void expandMeld(MeldSprite mMeld) {

		try {
			mMeld.expand();

			mMeld.setScale(1);
			mMeld.setTop(false);
			mMeld.update();

			// keep the expanded meld inside the area, depending on its orientation
			if (DIRECTION == MeldSprite.DIR_HORIZONTAL) {

				if (rotation == 0 || rotation == 360) {
					// E.g. startX 0, width 400, meld at 300 with width 150: dist is -50, so the
					// meld moves to 250.
					float dist = startX + width - (mMeld.startX + mMeld.width);
					if (dist < 0) {
						mMeld.startX += dist;
						mMeld.update();
					}
				} else if (rotation == 90 || rotation == -270) {
					// width is the area's length along its own x axis, which runs along screen y
					// at 90 degrees.
					float dist = startY + width - (mMeld.startY + mMeld.width);
					if (dist < 0) {
						mMeld.startY += dist;
						mMeld.update();
					}
				} else if (rotation == 180 || rotation == -180) {
					float dist = startX - width - (mMeld.startX - mMeld.width);
					if (dist > 0) {
						mMeld.startX += dist;
						mMeld.update();
					}
				} else if (rotation == 270 || rotation == -90) {
					float dist = startY - width - (mMeld.startY - mMeld.width);
					if (dist > 0) {
						mMeld.startY += dist;
						mMeld.update();
					}
				}
			} else {
				if (rotation == 0 || rotation == 360) {
					float dist = startY + height - (mMeld.startY + mMeld.height);
					if (dist < 0) {
						mMeld.startY += dist;
						mMeld.update();
					}
				} else if (rotation == 90 || rotation == -270) {
					float dist = startX - height - (mMeld.startX - mMeld.height);
					if (dist > 0) {
						mMeld.startX += dist;
						mMeld.update();
					}
				} else if (rotation == 180 || rotation == -180) {
					float dist = startY - height - (mMeld.startY - mMeld.height);
					if (dist > 0) {
						mMeld.startY += dist;
						mMeld.update();
					}
				} else if (rotation == 270 || rotation == -90) {
					float dist = startX + height - (mMeld.startX + mMeld.height);
					if (dist < 0) {
						mMeld.startX += dist;
						mMeld.update();
					}
				}
			}

			CardsAnimation.animate(mMeld, false, true, null);

		} catch (Exception e) {

		}
	}

	/**
	 * Returns the meld to the area's type and scale, then lays out the whole area again, since the
	 * expanded meld displaced its neighbours. Exceptions are swallowed.
	 */
	private void restoreMeld(MeldSprite mMeld) {

		try {
			if (mMeld.type != TYPE) {
				mMeld.setType(TYPE);
			}
			mMeld.setScale(actualScale);
			mMeld.update();
			update();

			CardsAnimation.animate(this, true, null);
		} catch (Exception e) {

		}
	}

	/**
	 * Saves all group of melds on the table in a String array, so it can be stored
	 * on persistent memory for future reference.<BR>
	 * If you want to preserve more parameters of melds and the table (not just
	 * rules) you should create a different save method in this function or add new
	 * parameters.
	 * 
	 * @return Cards in each of the melds as a String array where each position is a
	 * meld (empty if there are no melds).
	 */
	public String[] save() {

		// One string per meld, in list order. With no melds the array is empty.
		String[] meldString = new String[melds.size()];
		for (int i = 0; i < melds.size(); i++) {
			meldString[i] = melds.get(i).meld.cards.save();
		}
		return meldString;
	}

	/**
	 * Loads a meld set from a String array.<BR>
	 * If you preserved more parameters of melds and the table (not just rules) you
	 * should create a different load method in this function or add new parameters.
	 * 
	 * @param meldString String array where each position is a meld.
	 * @param mDeck Deck-template with the positions of each card index used to
	 * create the melds.
	 * @return Always true.
	 */
	public boolean load(String[] meldString, Deck mDeck) {

		Deck deckTemp = new Deck();
		for (int i = 0; i < meldString.length; i++) {
			deckTemp.load(meldString[i], mDeck);
			// A string that doesn't form a meld is skipped silently; the result is still true.
			createNewMeld(deckTemp);
		}
		return true;
	}

	/**
	 * Creates a frame for the meld group, or reuses the existing one, and
	 * positions it on the meld area.
	 * 
	 * @param mReduction Reduction ratio for the size of the frame.
	 * @return <code>IEntity</code> with the group frame.
	 */
	public IEntity createFrame(float mReduction) {

		// Lines are built once; later calls only rescale and reposition the frame.
		if (frame == null) {
			frame = new Entity();
			frameLine1 = new Line(0, 0, 1, 1, 1);
			frameLine2 = new Line(0, 0, 1, 1, 1);
			frameLine3 = new Line(0, 0, 1, 1, 1);
			frameLine4 = new Line(0, 0, 1, 1, 1);
			frame.attachChild(frameLine1);
			frame.attachChild(frameLine2);
			frame.attachChild(frameLine3);
			frame.attachChild(frameLine4);
			frame.setColor(0.8f, 0.8f, 0.8f, 0.20f);
		}
		frame.setScale(mReduction);
		updateFrame();

		return frame;
	}

	/**
	 * Adds a <code>ChangeableText</code> to the frame for this meld set.
	 * 
	 * @param mText Text to add.
	 */
	public void addFrameText(ChangeableText mText) {

		// Only the first text is kept; later texts are ignored. createFrame must run first, since
		// the text is attached to frame.
		if (frameText == null) {
			frameText = mText;
			// Bottom-right corner of the area, inset 3 units horizontally and 2 vertically.
			frameText.setPosition(width - frameText.getWidth() - 3, height - frameText.getHeight() - 2);
			frame.attachChild(frameText);
		}
	}

	/**
	 * This function should be called whenever the <code>Meldset</code> object is
	 * moved (position, size, etc.).
	 */
	public void updateFrame() {

		if (frame != null) {
			frame.setPosition(startX, startY);
			frame.setRotation(rotation);

			// Lines are in frame-local coordinates inset by 1 unit, so rotating the frame rotates
			// the border.
			frameLine1.setPosition(1, 1, width - 1, 1);
			frameLine2.setPosition(1, 1, 1, height - 1);
			frameLine3.setPosition(1, height - 1, width - 1, height - 1);
			frameLine4.setPosition(width - 1, 1, width - 1, height - 1);
			if (frameText != null) {
				frameText.setPosition(width - frameText.getWidth() - 3, height - frameText.getHeight() - 2);
			}
		}
	}

	/**
	 * Shows or hides the frame.
	 * 
	 * @param doShow true to show the frame, false to hide it.
	 */
	public void showFrame(boolean doShow) {

		// Leaves frameText visibility unchanged; see showFrameText.
		if (frame != null) {
			frameLine1.setVisible(doShow);
			frameLine2.setVisible(doShow);
			frameLine3.setVisible(doShow);
			frameLine4.setVisible(doShow);
		}
	}

	/**
	 * Shows or hides the frame text.
	 * 
	 * @param doShow true to show the frame text, false to hide it.
	 */
	public void showFrameText(boolean doShow) {

		if (frameText != null) {
			frameText.setVisible(doShow);
		}
	}

}
