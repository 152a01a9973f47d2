package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Stand-in for AndEngine GLES1: turns an entity, in degrees.
 */
public class RotationModifier extends EntityModifier {

    public RotationModifier(float pDuration, float pFromRotation, float pToRotation) {
        this(pDuration, pFromRotation, pToRotation, null);
    }

    public RotationModifier(float pDuration, float pFromRotation, float pToRotation, IEaseFunction pEaseFunction) {
        super(pDuration, pFromRotation, pToRotation, 0, 0, null, pEaseFunction);
    }

    @Override
    protected void onSetValues(IEntity pEntity, float pRotation, float pUnused) {
        pEntity.setRotation(pRotation);
    }
}
