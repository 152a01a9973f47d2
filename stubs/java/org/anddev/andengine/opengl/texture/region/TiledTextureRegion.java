package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

/**
 * Stand-in for AndEngine GLES1: a texture region cut into equal tiles.
 */
public class TiledTextureRegion extends TextureRegion {
    private final int mTileColumns;
    private final int mTileRows;

    public TiledTextureRegion(ITexture pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight, int pTileColumns, int pTileRows) {
        super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
        this.mTileColumns = pTileColumns;
        this.mTileRows = pTileRows;
    }

    public int getTileWidth() {
        return getWidth() / this.mTileColumns;
    }

    public int getTileHeight() {
        return getHeight() / this.mTileRows;
    }

    public int getTileCount() {
        return this.mTileColumns * this.mTileRows;
    }
}
