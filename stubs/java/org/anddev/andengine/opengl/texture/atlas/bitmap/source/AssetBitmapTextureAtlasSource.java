package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for AndEngine GLES1: an image of the app's assets, sized from its file.
 */
public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
    private final int mWidth;
    private final int mHeight;

    public AssetBitmapTextureAtlasSource(Context pContext, String pAssetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = pContext.getAssets().open(pAssetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // Any read failure throws here; AndEngine only logs it and goes on.
            throw new IllegalArgumentException("Missing asset " + pAssetPath, e);
        }
        this.mWidth = options.outWidth;
        this.mHeight = options.outHeight;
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
