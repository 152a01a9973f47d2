package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Stand-in for AndEngine GLES1: places asset images on an atlas; a region has the image's size.
 */
public class BitmapTextureAtlasTextureRegionFactory {

    /**
     * Neither method here places the image on the atlas; AndEngine also adds it to the atlas at
     * the given position.
     */
    public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath, int pTexturePositionX, int pTexturePositionY) {
        AssetBitmapTextureAtlasSource source = new AssetBitmapTextureAtlasSource(pContext, pAssetPath);
        return new TextureRegion(pAtlas, pTexturePositionX, pTexturePositionY, source.getWidth(), source.getHeight());
    }

    public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath,
                                                          int pTexturePositionX, int pTexturePositionY, int pTileColumns, int pTileRows) {
        AssetBitmapTextureAtlasSource source = new AssetBitmapTextureAtlasSource(pContext, pAssetPath);
        return new TiledTextureRegion(pAtlas, pTexturePositionX, pTexturePositionY, source.getWidth(), source.getHeight(), pTileColumns, pTileRows);
    }
}
