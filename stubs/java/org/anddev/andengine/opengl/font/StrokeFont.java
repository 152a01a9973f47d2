package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Stand-in for AndEngine GLES1: a font drawn with an outline.
 */
public class StrokeFont extends Font {

    /**
     * Stroke width and colour go unused, unlike AndEngine.
     */
    public StrokeFont(BitmapTextureAtlas pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor,
                      float pStrokeWidth, int pStrokeColor) {
        super(pTexture, pTypeface, pSize, pAntiAlias, pColor);
    }

    public void prepareLetters(char... pCharacters) {
    }
}
