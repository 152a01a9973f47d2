package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;

/**
 * Stand-in for AndEngine GLES1: a texture that images are placed on.
 */
public class BitmapTextureAtlas implements ITexture {
    private final int mWidth;
    private final int mHeight;

    /**
     * Options are ignored here; AndEngine filters the texture by them.
     */
    public BitmapTextureAtlas(int pWidth, int pHeight, TextureOptions pTextureOptions) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    @Override
    public int getWidth() {
        return this.mWidth;
    }

    @Override
    public int getHeight() {
        return this.mHeight;
    }
}
