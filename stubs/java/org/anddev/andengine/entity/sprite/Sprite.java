package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Stand-in for AndEngine GLES1 (nothing is drawn): a picture the size of its texture region.
 */
public class Sprite extends RectangularShape {
    public Sprite(float pX, float pY, TextureRegion pTextureRegion) {
        super(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight());
    }

    public void setCullingEnabled(boolean pCullingEnabled) {
    }

    public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction) {
    }
}
