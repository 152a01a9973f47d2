package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Stand-in for AndEngine GLES1: moves an entity.
 */
public class MoveModifier extends EntityModifier {

    public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY) {
        this(pDuration, pFromX, pToX, pFromY, pToY, null, null);
    }

    public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEaseFunction pEaseFunction) {
        this(pDuration, pFromX, pToX, pFromY, pToY, null, pEaseFunction);
    }

    public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEntityModifierListener pListener) {
        this(pDuration, pFromX, pToX, pFromY, pToY, pListener, null);
    }

    public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY,
                        IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        super(pDuration, pFromX, pToX, pFromY, pToY, pListener, pEaseFunction);
    }

    @Override
    protected void onSetValues(IEntity pEntity, float pX, float pY) {
        pEntity.setPosition(pX, pY);
    }
}
