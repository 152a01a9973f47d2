package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Stand-in for AndEngine GLES1: fades an entity.
 */
public class AlphaModifier extends EntityModifier {

    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
        super(pDuration, pFromAlpha, pToAlpha, 0, 0, null, null);
    }

    @Override
    protected void onSetValues(IEntity pEntity, float pAlpha, float pUnused) {
        pEntity.setAlpha(pAlpha);
    }
}
