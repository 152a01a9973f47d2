package com.dornevex.library.cards.manager;

import android.util.Log;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Static Class for managing a collection of card sprites.
 * Implement an List associating a card to its sprite.
 * Implement a list of Visible Cards.
 * Implement quick methods for show, hide and move cards. 
 *
 *
 */
public class CardSpriteManager {
	// ===========================================================
	// Fields
	// ===========================================================
	public static HashMap<Card,Sprite> cardSprite;
	/**
	 * Layout defaults until init() supplies the real values.
	 */
	public static float cardWidth = 1;
	public static float cardHeight = 1;
	public static float cardScale = 1;
	public static Deck visibleCards;
	/**
	 * The intended child order of mLayer. On an update with doUpdateList set, entry i becomes
	 * child i.
	 */
	public static ArrayList<IEntity> entityList;
	private static ArrayList<IEntity> entityListBkp;
	public static BackCardPool backCardPool, backCardPool2;
	/**
	 * Set by every ordering change and consumed by the next update, so several changes cost one
	 * reorder.
	 */
	public static boolean doUpdateList;
	public static IEntity mLayer;
	public static IUpdateHandler updateHandler;
	
	private static ArrayList<IEntity> entityToRemoveList;
	private static ArrayList<IEntity> entityToRemoveListBkp;
	private static ArrayList<IEntity> entityToShowList;
	private static ArrayList<IEntity> entityToShowListBkp;
	/**
	 * Order boundary: entities at index 0..levelIndex form the low level and the rest the high
	 * level. -1 means the low level is empty.
	 */
	public static int levelIndex = 0;
	// ===========================================================
	// Constructors
	// ===========================================================
	
	/**
	 * Class is Static only.
	 */
	private CardSpriteManager() {	}
	
	/**
	 * Initialize all static Lists related for cards and sprites.
	 * To be used in initAll method of a scene.
	 * Creates an updateHandler for card's visibility management
	 * 
	 * @param pLayer
	 * @param mCardWidth
	 * @param mCardHeight
	 * @param mCardScale
	 */
	public static void init(final IEntity pLayer, final float mCardWidth, final float mCardHeight, final float mCardScale){
		// Must run before the pools, add() or addEntity() are used, since they all share mLayer
		// and these lists.
		mLayer = pLayer;
		cardWidth = mCardWidth;
		cardHeight = mCardHeight;
		cardScale = mCardScale;
		cardSprite = new HashMap<Card, Sprite>();
		visibleCards = new Deck();
		entityList = new ArrayList<IEntity>();
		entityListBkp = new ArrayList<IEntity>();
		entityToRemoveList = new ArrayList<IEntity>();
		entityToRemoveListBkp = new ArrayList<IEntity>();
		entityToShowList = new ArrayList<IEntity>();
		entityToRemoveListBkp = new ArrayList<IEntity>();
		doUpdateList = false;
		// This handler applies queued removals, the pending reorder and queued shows, in that
		// order. It runs only after it is registered for updates.
		updateHandler = new IUpdateHandler(){
    		@Override
    		public void reset() { }
    		@Override
    		public void onUpdate(float pSecondsElapsed) {   
    			//Remove Entities
    			if(entityToRemoveList.size() > 0){
    				// The queue is copied and cleared before detaching, so removals queued
    				// meanwhile wait for the next update.
    				entityToRemoveListBkp = (ArrayList<IEntity>) entityToRemoveList.clone();
    				entityToRemoveList.clear();
    				for(int i = 0, size = entityToRemoveListBkp.size(); i < size; i++) {
    	    			mLayer.detachChild(entityToRemoveListBkp.get(i));
    	    			entityList.remove(entityToRemoveListBkp.get(i));	
    	    		}
    				entityToRemoveListBkp.clear();
    			}    			
    			//Update Card's list
        		if(doUpdateList){
        			doUpdateList = false;
        			entityListBkp = (ArrayList<IEntity>) entityList.clone();
	    			for(int i = 0, size = entityListBkp.size(); i < size; i++) {
	    				try{
	    					// Every entry must be a child of mLayer. On the first failure the
	    					// reorder stops for this update, and since the flag is already cleared
	    					// it is not retried.
	    					mLayer.setChildIndex(entityListBkp.get(i), i);
	    				} catch (Exception e){
	    					Log.e("Buraco Lite", "Null Exception on Update Cards");
	    					break;
	    				}
	    			}
        		}
        		//Show Entities
        		if(entityToShowList.size() > 0){
        			entityToShowListBkp = (ArrayList<IEntity>) entityToShowList.clone();
        			entityToShowList.clear();
        			for(int i = 0, size = entityToShowListBkp.size(); i < size; i++) {
        				// Already visible entities are skipped, so visibleCards gets no
        				// duplicates. Non-card entities give a null card and are not recorded.
        				if(!entityToShowListBkp.get(i).isVisible()){
	    					entityToShowListBkp.get(i).setIgnoreUpdate(false);
	    					entityToShowListBkp.get(i).setVisible(true);
	    					Card card = CardSpriteManager.get((Sprite)entityToShowListBkp.get(i));
	    					if(card != null) visibleCards.addBottom(card);
	    				}
	    			}
        			entityToShowListBkp.clear();
        		}
    		}
    	};
	}

	/**
	 * @param mBackCardTextureRegion
	 * @param pInitialSize
	 */
	public static void createBackCardsPool(final TextureRegion mBackCardTextureRegion, final int pInitialSize){
		// deckId 0 cards draw back sprites from this pool. Cards with any other deckId use
		// backCardPool2.
		backCardPool = new BackCardPool(mBackCardTextureRegion, cardScale, mLayer, entityList, pInitialSize);
	}
	
	public static void createBackCardsPool2(final TextureRegion mBackCardTextureRegion, final int pInitialSize){
		backCardPool2 = new BackCardPool(mBackCardTextureRegion, cardScale, mLayer, entityList, pInitialSize);
	}
	
	/**
	 * Add a card to manage allowing quick show/hide.
	 * Add card's sprite to mLayer.
	 * 
	 * @param mCard
	 * @param mFaceSprite
	 */
	public static void add(Card mCard, Sprite mFaceSprite){
		// The card starts face up with its face sprite as current, hidden and ignoring updates
		// until shown.
		mCard.faceSprite = mFaceSprite;
		mCard.isFacedUp = true;
		cardSprite.put(mCard, mFaceSprite);
		mFaceSprite.setScaleCenter(0, 0);
		mFaceSprite.setRotationCenter(0, 0);
		mFaceSprite.setScale(cardScale);
		mFaceSprite.setVisible(false);
		mFaceSprite.setIgnoreUpdate(true);
		mLayer.attachChild(mFaceSprite);
		entityList.add(mFaceSprite);
	}
	
	/**
	 * Add entity to mLayer.
	 * Add entity to entityList
	 * 
	 * @param mEntity
	 */
	public static void addEntity(IEntity mEntity){
		mLayer.attachChild(mEntity);
		entityList.add(mEntity);
	}
	
	/**
	 * Add entity to mLayer at mIndex.
	 * Add entity to entityList at mIndex
	 * 
	 * @param mEntity
	 * @param mIndex
	 */
	public static void addEntity(IEntity mEntity, int mIndex){
		// An out-of-range index is clamped to 0..size. With 5 entries, index 9 inserts at 5, and
		// the layer uses the same clamped index.
		try{
			entityList.add(mIndex, mEntity);
		} catch (Exception e){
			if(mIndex > entityList.size()) mIndex = entityList.size();
			else if(mIndex < 0) mIndex = 0;
			entityList.add(mIndex, mEntity);
		}
		mLayer.attachChild(mEntity, mIndex);
	}
	
	public static void removeEntity(IEntity mEntity){
		// Removal is only queued. The entity stays attached and listed until the next update, and
		// entities not in entityList are ignored.
		if(entityList.indexOf(mEntity) >= 0){
			entityToRemoveList.add(mEntity);
		}
	}
	
	/**
	 * Resets modifiers, color and scale of each current sprite, and of the hidden face sprite of
	 * face-down cards. Visibility and order are kept, and any pending reorder is dropped.
	 */
	public static void clean(){
		Iterator<Map.Entry<Card, Sprite>> iterator = cardSprite.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Card, Sprite> pairs = iterator.next();
			pairs.getValue().clearEntityModifiers();
			pairs.getValue().setColor(1,1,1,1);
			pairs.getValue().setScale(cardScale);
			if(!pairs.getKey().isFacedUp){
				pairs.getKey().faceSprite.clearEntityModifiers();
				pairs.getKey().faceSprite.setColor(1,1,1,1);
				pairs.getKey().faceSprite.setScale(cardScale);
			}
		}
		doUpdateList = false;
	}
	
	/**
	 * Returns the sprite associated with the param card
	 * @param mCard
	 * @return Sprite
	 */
	public static Sprite get(Card mCard){
		return cardSprite.get(mCard);
	}
	
	/**
	 * Return the card associated with the param sprite
	 * @param mSprite
	 * @return
	 */
	public static Card get(Sprite mSprite){
		// Linear scan over all cards. It returns null for sprites that are not a card's current
		// sprite, including the face sprite of a face-down card.
		Iterator<Map.Entry<Card, Sprite>> iterator = cardSprite.entrySet().iterator();
		Card out = null;
		while (iterator.hasNext()) {
			Map.Entry<Card, Sprite> pairs = iterator.next();
			if(pairs.getValue().equals(mSprite)){
				out = pairs.getKey();
				break;
			}
		}
		return out;
	}
	
	/**
	 * Show on Position (toX, toY) with rotation (toRot) without use of modifier. 
	 * Instantaneous.
	 * Add the card to the visibleCards Deck.
	 * 
	 * @param mCard
	 * @param toX
	 * @param toY
	 * @param toRot
	 */
	public static void show(Card mCard, float toX, float toY, float toRot){
		Sprite sprite = cardSprite.get(mCard);
		if(sprite != null){
			sprite.setPosition(toX, toY);
			sprite.setRotation(toRot);
			// Only a hidden sprite is recorded, so repeated calls do not add the card to
			// visibleCards twice.
			if(!sprite.isVisible()){
				sprite.setIgnoreUpdate(false);
				sprite.setVisible(true);
				visibleCards.addBottom(mCard);
			}
		}
	}
	
	/**
	 * Show on Position (toX, toY) with rotation (toRot) without use of modifier. 
	 * Instantaneous.
	 * If showOnUpdate param is true, the card will be added to a list and will be visible
	 * on next update.
	 * Add the card to the visibleCards Deck.
	 * 
	 * @param mCard
	 * @param toX
	 * @param toY
	 * @param toRot
	 * @param showOnUpdate
	 */
	public static void show(Card mCard, float toX, float toY, float toRot, boolean showOnUpdate){
		Sprite sprite = cardSprite.get(mCard);
		if(sprite != null){
			sprite.setPosition(toX, toY);
			sprite.setRotation(toRot);
			// The position is applied now, but visibility and visibleCards change on the next
			// update.
			if(showOnUpdate){
				entityToShowList.add(sprite);
			} else if(!sprite.isVisible()){
				sprite.setIgnoreUpdate(false);
				sprite.setVisible(true);
				visibleCards.addBottom(mCard);
			}
		}
	}
	
	/**
	 * Show on Position (toX, toY) with rotation (toRot) without use of modifier. 
	 * Instantaneous.
	 * Show the card facedUp
	 * Add the card to the visibleCards Deck.
	 * 
	 * @param mCard
	 * @param toX
	 * @param toY
	 * @param toRot
	 */
	public static void showFacedUp(Card mCard, float toX, float toY, float toRot){
		if(cardSprite.get(mCard) != null){
			faceUp(mCard);
			show(mCard, toX, toY, toRot);
		}
	}
	
	/**
	 * Show on Position (toX, toY) with rotation (toRot) without use of modifier. 
	 * Instantaneous.
	 * If showOnUpdate param is true, the card will be added to a list and will be visible
	 * on next update.
	 * Show the card facedUp
	 * Add the card to the visibleCards Deck.
	 * 
	 * @param mCard
	 * @param toX
	 * @param toY
	 * @param toRot
	 * @param showOnUpdate
	 */
	public static void showFacedUp(Card mCard, float toX, float toY, float toRot, boolean showOnUpdate){
		if(cardSprite.get(mCard) != null){
			faceUp(mCard);
			show(mCard, toX, toY, toRot, showOnUpdate);
		}
	}
	
	/**
	 * Show on Position (toX, toY) with rotation (toRot) without use of modifier. 
	 * Instantaneous.
	 * Show the card facedDown
	 * Add the card to the visibleCards Deck.
	 * 
	 * @param mCard
	 * @param toX
	 * @param toY
	 * @param toRot
	 */
	public static void showFacedDown(Card mCard, float toX, float toY, float toRot){
		if(cardSprite.get(mCard) != null){
			faceDown(mCard);
			show(mCard, toX, toY, toRot);
		}
	}
	
	/**
	 * Show on Position (toX, toY) with rotation (toRot) without use of modifier. 
	 * Instantaneous.
	 * If showOnUpdate param is true, the card will be added to a list and will be visible
	 * on next update.
	 * Show the card facedDown
	 * Add the card to the visibleCards Deck.
	 * 
	 * @param mCard
	 * @param toX
	 * @param toY
	 * @param toRot
	 * @param showOnUpdate
	 */
	public static void showFacedDown(Card mCard, float toX, float toY, float toRot, boolean showOnUpdate){
		if(cardSprite.get(mCard) != null){
			faceDown(mCard);
			show(mCard, toX, toY, toRot, showOnUpdate);			
		}
	}
	
	/**
	 * Hide the card sprite, and reset sprite scale.
	 * 
	 * @param mCard
	 */
	public static void hide(Card mCard){
		if(cardSprite.get(mCard) != null){
			if(cardSprite.get(mCard).isVisible()){
				cardSprite.get(mCard).clearEntityModifiers();
				cardSprite.get(mCard).setVisible(false);
				cardSprite.get(mCard).setScale(cardScale);
				cardSprite.get(mCard).setIgnoreUpdate(true);
				visibleCards.remove(mCard);
			}
		}
	}
	
	/**
	 * Hide all cards on Deck
	 * @param mDeck
	 */
	public static void hide(Deck mDeck){
		mDeck.startLoop();
		while(mDeck.next()){
			if(cardSprite.get(mDeck.card) != null){
				if(cardSprite.get(mDeck.card).isVisible()){
					cardSprite.get(mDeck.card).clearEntityModifiers();
					cardSprite.get(mDeck.card).setVisible(false);
					cardSprite.get(mDeck.card).setScale(cardScale);
					cardSprite.get(mDeck.card).setIgnoreUpdate(true);
					visibleCards.remove(mDeck.card);
				}
			}
		}
	}
	
	/**
	 * Hide all cards on visibleCards's Deck
	 */
	public static void hideAll(){
		// Every card in visibleCards must still have a sprite. The deck is emptied afterwards.
		visibleCards.startLoop();
		while(visibleCards.next()){
			cardSprite.get(visibleCards.card).clearEntityModifiers();
			cardSprite.get(visibleCards.card).setVisible(false);
			cardSprite.get(visibleCards.card).setScale(cardScale);
			cardSprite.get(visibleCards.card).setIgnoreUpdate(true);
		}
		visibleCards.reset();
	}
	
	public static void hideAllExceptOne(Card mCard){
		Sprite sprite = cardSprite.get(mCard);
		if(sprite != null){
			// Taken out first so hideAll() leaves this card alone. It is then re-recorded, or
			// shown where it stands if it was hidden.
			visibleCards.remove(mCard);
			hideAll();
			if(sprite.isVisible()) visibleCards.addBottom(mCard);
			else show(mCard, sprite.getX(), sprite.getY(), sprite.getRotation());
		}
	}
	
	/**
	 * Replace face down sprite for face up sprite.
	 * 
	 * @param mCard
	 */
	public static void faceUp(Card mCard){
		Sprite sprite = cardSprite.get(mCard);
		// The face sprite takes over the back sprite's transform, visibility and slot in
		// entityList. The back sprite goes back to its pool but stays attached.
		if((sprite != null) && (!mCard.isFacedUp)){
			if(sprite != mCard.faceSprite){
				mCard.faceSprite.setPosition(sprite);
				mCard.faceSprite.setRotation(sprite.getRotation());
				mCard.faceSprite.setScale(sprite.getScaleX(), sprite.getScaleY());
				mCard.faceSprite.setIgnoreUpdate(sprite.isIgnoreUpdate());
				mCard.faceSprite.setVisible(sprite.isVisible());
				// pos is read before the face sprite is removed. If the face sprite sat below the
				// back sprite, it lands one slot above it.
				int pos = entityList.indexOf(sprite);
				entityList.remove(mCard.faceSprite);
				entityList.add(pos, mCard.faceSprite);
				doUpdateList = true;
				if(mCard.deckId == 0) backCardPool.recyclePoolItem(sprite);
				else backCardPool2.recyclePoolItem(sprite);
				cardSprite.put(mCard, mCard.faceSprite);
			}
			// Also set when the current sprite is already the face sprite, so no swap happens.
			mCard.isFacedUp = true;
		}
	}
	
	/**
	 * Replace face up sprite for face down sprite
	 * Hide the face up sprite 
	 * 
	 * @param mCard
	 */
	public static void faceDown(Card mCard){
		if(cardSprite.get(mCard) != null){
			if(mCard.isFacedUp){
				Sprite backSprite;
				if(mCard.deckId == 0) backSprite = backCardPool.obtainPoolItem();
				else backSprite = backCardPool2.obtainPoolItem();
				// The back sprite copies the face sprite's state, including visibility and update
				// flag set by the pool's obtain step.
				backSprite.setPosition(mCard.faceSprite);
				backSprite.setRotation(mCard.faceSprite.getRotation());
				backSprite.setScale(mCard.faceSprite.getScaleX(), mCard.faceSprite.getScaleY());
				backSprite.setIgnoreUpdate(mCard.faceSprite.isIgnoreUpdate());
				backSprite.setVisible(mCard.faceSprite.isVisible());
				// The face sprite must be in entityList, otherwise indexOf gives -1 and the insert
				// throws.
				int pos = entityList.indexOf(mCard.faceSprite);
				entityList.remove(backSprite);
				entityList.add(pos, backSprite);
				doUpdateList = true;
				mCard.faceSprite.setVisible(false);
				mCard.faceSprite.setIgnoreUpdate(true);
				cardSprite.put(mCard, backSprite);
			}
			// Also set for a card already face down, with no new back sprite obtained.
			mCard.isFacedUp = false;
		}
	}
	
	/**
	 * Set cards scale. Used base CardScale * mScale; 
	 * 
	 * @param mCard
	 * @param mScale
	 */
	public static void setScale(Card mCard, float mScale){
		if(cardSprite.get(mCard) != null){
			// Relative to the base scale. For example, cardScale 0.5 with mScale 2 gives 1.0.
			float newScale = cardScale * mScale;
			get(mCard).setScale(newScale);
		}
	}
	
	/**
	 * Set cards scale. Used base CardScale * mScale; 
	 * 
	 * @param mDeck
	 * @param mScale
	 */
	public static void setScale(Deck mDeck, float mScale){
		// A null or empty deck is ignored.
		if((mDeck != null) && (mDeck.numCards > 0)){
			float newScale = cardScale * mScale;
			mDeck.startLoop();
			while(mDeck.next()){
				if(get(mDeck.card) != null){
					get(mDeck.card).setScale(newScale);	
				}
			}
		}
	}
	
	/**
	 * Set card on top of others.
	 * Updates entity list
	 * 
	 * @param mCard
	 */
	public static void setTop(Card mCard){
		if(cardSprite.get(mCard) != null){
			// Does not adjust levelIndex.
			entityList.remove(cardSprite.get(mCard));
			entityList.add(cardSprite.get(mCard));
			doUpdateList = true;
		}
	}
	
	/**
	 * Set entity on top of others.
	 * Updates entity list.
	 * 
	 * @param mEntity
	 */
	public static void setTop(IEntity mEntity){
		if((mEntity != null) && (entityList.indexOf(mEntity) >= 0)){
			entityList.remove(mEntity);
			entityList.add(mEntity);
			doUpdateList = true;
		}
	}
	
	/**
	 * Set card on bottom level.
	 * Updates entity list.
	 * 
	 * @param mCard
	 */
	public static void setBottom(Card mCard){
		if(cardSprite.get(mCard) != null){
			entityList.remove(cardSprite.get(mCard));
			entityList.add(0, cardSprite.get(mCard));
			doUpdateList = true;
		}
	}
	
	/**
	 * Set card on index's level.
	 * Updates entity list.
	 * 
	 * @param mCard
	 * @param pIndex
	 */
	public static void setAt(Card mCard, int pIndex){
		if(cardSprite.get(mCard) != null){
			entityList.remove(cardSprite.get(mCard));
			try{
				entityList.add(pIndex, cardSprite.get(mCard));
			} catch (Exception e){
				// Clamped like addEntity(). With 5 entries left, index -2 inserts at 0.
				if(pIndex > entityList.size()) pIndex = entityList.size();
				else if(pIndex < 0) pIndex = 0;
				entityList.add(pIndex, cardSprite.get(mCard));
			}
			doUpdateList = true;
		}
	}
	
	/**
	 * Set card on top of all others in the high level
	 * (levelIndex is decremented if the card was in the low level).
	 * 
	 * @param mCard
	 */
	public static void setTopHighLevel(Card mCard){
		Sprite spt = cardSprite.get(mCard);
		if(spt != null){
			int pos = entityList.indexOf(spt);
			// Leaving the low level shrinks it by one.
			if(pos <= levelIndex) levelIndex--;
			entityList.remove(cardSprite.get(mCard));
			entityList.add(cardSprite.get(mCard));
			doUpdateList = true;
		}
	}
	
	/**
	 * Set card on bottom of the high level, just above the low level.
	 * 
	 * @param mCard
	 */
	public static void setBottomHighLevel(Card mCard){
		Sprite spt = cardSprite.get(mCard);
		if(spt != null){
			int pos = entityList.indexOf(spt);
			if(pos <= levelIndex) levelIndex--;
			entityList.remove(cardSprite.get(mCard));
			// Inserted just above the boundary. With levelIndex 3 and the card at 5, it moves to
			// 4.
			entityList.add(levelIndex+1, cardSprite.get(mCard));
			doUpdateList = true;
		}
	}
	
	/**
	 * Set card on top of the low level, below all of the high level
	 * (levelIndex is incremented if the card was in the high level).
	 * 
	 * @param mCard
	 */
	public static void setTopLowLevel(Card mCard){
		Sprite spt = cardSprite.get(mCard);
		if(spt != null){
			int pos = entityList.indexOf(spt);
			// Joining from the high level grows the low level, and the card becomes its last
			// entry. With levelIndex 3 and the card at 6, levelIndex becomes 4 and the card is
			// inserted at 4.
			if(pos > levelIndex) levelIndex++;
			entityList.remove(cardSprite.get(mCard));
			entityList.add(levelIndex, cardSprite.get(mCard));
			doUpdateList = true;
		}
	}
	
	/**
	 * Set card on bottom of all others
	 * (levelIndex is incremented if the card was in the high level).
	 * 
	 * @param mCard
	 */
	public static void setBottomLowLevel(Card mCard){
		Sprite spt = cardSprite.get(mCard);
		if(spt != null){
			int pos = entityList.indexOf(spt);
			// Grows the low level when the card comes from the high level, then puts the card
			// below everything.
			if(pos > levelIndex) levelIndex++;
			entityList.remove(cardSprite.get(mCard));
			entityList.add(0, cardSprite.get(mCard));
			doUpdateList = true;
		}
	}
	
	/**
	 * Reset class index.
	 */
	public static void resetLowLevel(){
		levelIndex = -1;
	}
	
	/**
	 * Put all current entities in the low level.
	 */
	public static void setLowLevel(){
		// For example, 10 entries give levelIndex 9, so every entity added later starts in the
		// high level.
		levelIndex = entityList.size() - 1;
	}
}
