package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

/**
 * Stand-in for AndEngine GLES1: a rectangle of a texture.
 */
public class TextureRegion {
    private final ITexture mTexture;
    private int mTexturePositionX;
    private int mTexturePositionY;
    private final int mWidth;
    private final int mHeight;

    public TextureRegion(ITexture pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight) {
        this.mTexture = pTexture;
        this.mTexturePositionX = pTexturePositionX;
        this.mTexturePositionY = pTexturePositionY;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public int getTexturePositionX() {
        return this.mTexturePositionX;
    }

    /**
     * Only stores the new position; AndEngine's TextureRegion also refreshes its texture
     * coordinate buffer here.
     */
    public void setTexturePosition(int pTexturePositionX, int pTexturePositionY) {
        this.mTexturePositionX = pTexturePositionX;
        this.mTexturePositionY = pTexturePositionY;
    }
}
