package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Stand-in for AndEngine GLES1 (nothing is drawn): a font that measures text the same on every
 * machine, each character 0.6 of the size wide and each line 1.2 of the size high.
 */
public class Font {
    private final float mSize;

    public Font(BitmapTextureAtlas pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
        this.mSize = pSize;
    }

    public int getLineHeight() {
        return Math.round(this.mSize * 1.2f);
    }

    public int getStringWidth(String pText) {
        int widest = 0;
        for (String line : pText.split("\n", -1)) {
            widest = Math.max(widest, Math.round(line.length() * this.mSize * 0.6f));
        }
        return widest;
    }

    public int getTextHeight(String pText) {
        return pText.split("\n", -1).length * getLineHeight();
    }
}
