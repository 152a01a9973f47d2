/*
 * Keeps a pool of card-back sprites built from one texture region, so a card can be shown face
 * down without creating a new sprite each time. Each sprite is attached to the layer and appended
 * to the entity list when it is allocated, and stays attached while pooled. Recycling only hides
 * and freezes it, and obtaining clears its modifiers and restores its scale before reuse.
 */
package com.dornevex.library.cards.manager;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.pool.GenericPool;

public class BackCardPool extends GenericPool<Sprite> {
	// ===========================================================
	// Fields
	// ===========================================================
	private float cardScale;
	private TextureRegion backTextureRegion;
	private IEntity layer;
	private ArrayList<IEntity> entityList;

	// ===========================================================
	// Constructors
	// ===========================================================

	public BackCardPool(final TextureRegion mBackTextureRegion, final float mCardScale, final IEntity mLayer, ArrayList<IEntity> mEntityList, final int pInitialSize) {
		this.backTextureRegion = mBackTextureRegion;
		this.cardScale = mCardScale;
		this.layer = mLayer;
		this.entityList = mEntityList;
		// The fields must be assigned before this call, because allocating the initial items runs
		// onAllocatePoolItem, which reads them.
		super.batchAllocatePoolItems(pInitialSize);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected Sprite onAllocatePoolItem() {
		Sprite out = new Sprite(0, 0, backTextureRegion);
		out.setRotationCenter(0, 0);
		out.setScaleCenter(0, 0);
		out.setScale(cardScale); 
		out.setVisible(false);
    	out.setIgnoreUpdate(true);
		// The sprite is attached only here, and recycling never detaches it, so pooled sprites
		// remain children of the layer.
		layer.attachChild(out);
		entityList.add(out);
		return out;
	}
	
	@Override
	protected void onHandleRecycleItem(final Sprite mBackSprite) {
		mBackSprite.setIgnoreUpdate(true);
		mBackSprite.setVisible(false);
	}
	
	@Override
	protected void onHandleObtainItem(final Sprite mBackSprite) {
		// The scale and its pivot are applied again after reset, so a reused sprite matches a
		// newly allocated one.
		mBackSprite.reset();
		mBackSprite.clearEntityModifiers();
		mBackSprite.setRotationCenter(0, 0);
		mBackSprite.setScaleCenter(0, 0);
		mBackSprite.setScale(cardScale); 
	}
}
