package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Stand-in for AndEngine GLES1 (nothing is rendered): a node of the scene tree with its place,
 * rotation and scale about their centres, colour, visibility, modifiers and children.
 */
public interface IEntity extends IUpdateHandler {
    boolean isVisible();

    void setVisible(boolean pVisible);

    boolean isIgnoreUpdate();

    void setIgnoreUpdate(boolean pIgnoreUpdate);

    float getX();

    float getY();

    void setPosition(float pX, float pY);

    void setPosition(IEntity pOtherEntity);

    float getRotation();

    void setRotation(float pRotation);

    void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

    void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

    float getScaleX();

    float getScaleY();

    void setScale(float pScale);

    void setScale(float pScaleX, float pScaleY);

    void setScaleX(float pScaleX);

    void setScaleY(float pScaleY);

    float getRed();

    float getGreen();

    float getBlue();

    float getAlpha();

    void setColor(float pRed, float pGreen, float pBlue);

    void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

    void setAlpha(float pAlpha);

    void registerEntityModifier(IEntityModifier pEntityModifier);

    void clearEntityModifiers();

    IEntity getParent();

    void setParent(IEntity pEntity);

    void attachChild(IEntity pEntity);

    boolean attachChild(IEntity pEntity, int pIndex);

    boolean detachChild(IEntity pEntity);

    boolean setChildIndex(IEntity pEntity, int pIndex);

    int getChildCount();

    IEntity getChild(int pIndex);

    /**
     * A point of this entity's own frame in scene coordinates.
     */
    float[] convertLocalToSceneCoordinates(float pX, float pY);

    /**
     * A scene point in this entity's own frame, through every transform up to the scene.
     */
    float[] convertSceneToLocalCoordinates(float pX, float pY);
}
