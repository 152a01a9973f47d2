package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

/**
 * Stand-in for AndEngine GLES1: cuts regions out of a texture.
 */
public class TextureRegionFactory {

    public static TextureRegion extractFromTexture(ITexture pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight, boolean pTextureRegionBufferManaged) {
        return new TextureRegion(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
    }
}
