package org.anddev.andengine.entity;

import org.anddev.andengine.entity.modifier.IEntityModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndEngine GLES1 (nothing is rendered). A point p of the entity's frame stands in
 * its parent at (x, y) + rotate(scale(p) about the scale centre) about the rotation centre.
 * Updates run its modifiers (the newest first), then its children in order; an entity that
 * ignores updates freezes with its subtree.
 */
public class Entity implements IEntity {
    protected float mX;
    protected float mY;
    private final float mInitialX;
    private final float mInitialY;
    protected float mRotation;
    protected float mRotationCenterX;
    protected float mRotationCenterY;
    protected float mScaleX = 1;
    protected float mScaleY = 1;
    protected float mScaleCenterX;
    protected float mScaleCenterY;
    private float mRed = 1;
    private float mGreen = 1;
    private float mBlue = 1;
    private float mAlpha = 1;
    private boolean mVisible = true;
    private boolean mIgnoreUpdate;
    private IEntity mParent;
    private final List<IEntity> mChildren = new ArrayList<IEntity>();
    private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

    public Entity() {
        this(0, 0);
    }

    public Entity(float pX, float pY) {
        this.mX = pX;
        this.mY = pY;
        this.mInitialX = pX;
        this.mInitialY = pY;
    }

    @Override
    public boolean isVisible() {
        return this.mVisible;
    }

    @Override
    public void setVisible(boolean pVisible) {
        this.mVisible = pVisible;
    }

    @Override
    public boolean isIgnoreUpdate() {
        return this.mIgnoreUpdate;
    }

    @Override
    public void setIgnoreUpdate(boolean pIgnoreUpdate) {
        this.mIgnoreUpdate = pIgnoreUpdate;
    }

    @Override
    public float getX() {
        return this.mX;
    }

    @Override
    public float getY() {
        return this.mY;
    }

    @Override
    public void setPosition(float pX, float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    @Override
    public void setPosition(IEntity pOtherEntity) {
        setPosition(pOtherEntity.getX(), pOtherEntity.getY());
    }

    @Override
    public float getRotation() {
        return this.mRotation;
    }

    @Override
    public void setRotation(float pRotation) {
        this.mRotation = pRotation;
    }

    @Override
    public void setRotationCenter(float pRotationCenterX, float pRotationCenterY) {
        this.mRotationCenterX = pRotationCenterX;
        this.mRotationCenterY = pRotationCenterY;
    }

    @Override
    public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
        this.mScaleCenterX = pScaleCenterX;
        this.mScaleCenterY = pScaleCenterY;
    }

    @Override
    public float getScaleX() {
        return this.mScaleX;
    }

    @Override
    public float getScaleY() {
        return this.mScaleY;
    }

    @Override
    public void setScale(float pScale) {
        setScale(pScale, pScale);
    }

    @Override
    public void setScale(float pScaleX, float pScaleY) {
        this.mScaleX = pScaleX;
        this.mScaleY = pScaleY;
    }

    @Override
    public void setScaleX(float pScaleX) {
        this.mScaleX = pScaleX;
    }

    @Override
    public void setScaleY(float pScaleY) {
        this.mScaleY = pScaleY;
    }

    @Override
    public float getRed() {
        return this.mRed;
    }

    @Override
    public float getGreen() {
        return this.mGreen;
    }

    @Override
    public float getBlue() {
        return this.mBlue;
    }

    @Override
    public float getAlpha() {
        return this.mAlpha;
    }

    @Override
    public void setColor(float pRed, float pGreen, float pBlue) {
        this.mRed = pRed;
        this.mGreen = pGreen;
        this.mBlue = pBlue;
    }

    @Override
    public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) {
        setColor(pRed, pGreen, pBlue);
        this.mAlpha = pAlpha;
    }

    @Override
    public void setAlpha(float pAlpha) {
        this.mAlpha = pAlpha;
    }

    @Override
    public void registerEntityModifier(IEntityModifier pEntityModifier) {
        this.mEntityModifiers.add(pEntityModifier);
    }

    /**
     * Drops the running modifiers without calling their listeners.
     */
    @Override
    public void clearEntityModifiers() {
        this.mEntityModifiers.clear();
    }

    @Override
    public IEntity getParent() {
        return this.mParent;
    }

    @Override
    public void setParent(IEntity pEntity) {
        this.mParent = pEntity;
    }

    @Override
    public void attachChild(IEntity pEntity) {
        attachChild(pEntity, this.mChildren.size());
    }

    @Override
    public boolean attachChild(IEntity pEntity, int pIndex) {
        if (pEntity.getParent() != null) {
            throw new IllegalStateException("The entity already has a parent");
        }
        this.mChildren.add(pIndex, pEntity);
        pEntity.setParent(this);
        return true;
    }

    @Override
    public boolean detachChild(IEntity pEntity) {
        boolean removed = this.mChildren.remove(pEntity);
        if (removed) {
            pEntity.setParent(null);
        }
        return removed;
    }

    @Override
    public boolean setChildIndex(IEntity pEntity, int pIndex) {
        if (!this.mChildren.remove(pEntity)) {
            return false;
        }
        this.mChildren.add(Math.min(pIndex, this.mChildren.size()), pEntity);
        return true;
    }

    @Override
    public int getChildCount() {
        return this.mChildren.size();
    }

    @Override
    public IEntity getChild(int pIndex) {
        return this.mChildren.get(pIndex);
    }

    @Override
    public float[] convertLocalToSceneCoordinates(float pX, float pY) {
        float x = this.mScaleCenterX + (pX - this.mScaleCenterX) * this.mScaleX - this.mRotationCenterX;
        float y = this.mScaleCenterY + (pY - this.mScaleCenterY) * this.mScaleY - this.mRotationCenterY;
        double rad = Math.toRadians(this.mRotation);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float parentX = this.mX + this.mRotationCenterX + x * cos - y * sin;
        float parentY = this.mY + this.mRotationCenterY + x * sin + y * cos;
        return this.mParent == null ? new float[] {parentX, parentY} : this.mParent.convertLocalToSceneCoordinates(parentX, parentY);
    }

    @Override
    public float[] convertSceneToLocalCoordinates(float pX, float pY) {
        float[] inParent = this.mParent == null ? new float[] {pX, pY} : this.mParent.convertSceneToLocalCoordinates(pX, pY);
        float x = inParent[0] - this.mX - this.mRotationCenterX;
        float y = inParent[1] - this.mY - this.mRotationCenterY;
        double rad = Math.toRadians(-this.mRotation);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float unrotatedX = this.mRotationCenterX + x * cos - y * sin;
        float unrotatedY = this.mRotationCenterY + x * sin + y * cos;
        return new float[] {
                this.mScaleCenterX + (unrotatedX - this.mScaleCenterX) / this.mScaleX,
                this.mScaleCenterY + (unrotatedY - this.mScaleCenterY) / this.mScaleY};
    }

    @Override
    public final void onUpdate(float pSecondsElapsed) {
        if (!this.mIgnoreUpdate) {
            onManagedUpdate(pSecondsElapsed);
        }
    }

    protected void onManagedUpdate(float pSecondsElapsed) {
        List<IEntityModifier> modifiers = new ArrayList<IEntityModifier>(this.mEntityModifiers);
        for (int i = modifiers.size() - 1; i >= 0; i--) {
            IEntityModifier modifier = modifiers.get(i);
            modifier.onUpdate(pSecondsElapsed, this);
            if (modifier.isFinished()) {
                this.mEntityModifiers.remove(modifier);
            }
        }
        for (IEntity child : new ArrayList<IEntity>(this.mChildren)) {
            child.onUpdate(pSecondsElapsed);
        }
    }

    /**
     * Back to the first place, no rotation, scale 1, white, shown and updated, its modifiers
     * started over.
     */
    @Override
    public void reset() {
        // Children are not reset here, unlike AndEngine's Entity.reset, which also resets each
        // child.
        this.mVisible = true;
        this.mIgnoreUpdate = false;
        this.mX = this.mInitialX;
        this.mY = this.mInitialY;
        this.mRotation = 0;
        this.mScaleX = 1;
        this.mScaleY = 1;
        setColor(1, 1, 1, 1);
        for (IEntityModifier modifier : this.mEntityModifiers) {
            modifier.reset();
        }
    }
}
