package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Stand-in for AndEngine GLES1: makes fonts.
 */
public class FontFactory {

    public static Font create(BitmapTextureAtlas pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
        return new Font(pTexture, pTypeface, pSize, pAntiAlias, pColor);
    }
}
