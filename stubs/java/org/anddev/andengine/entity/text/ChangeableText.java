package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;

/**
 * Stand-in for AndEngine GLES1: a text that can change, cut to the number of characters it was
 * made for.
 */
public class ChangeableText extends Text {
    private final int mCharactersMaximum;

    public ChangeableText(float pX, float pY, Font pFont, String pText) {
        this(pX, pY, pFont, pText, pText.length());
    }

    public ChangeableText(float pX, float pY, Font pFont, String pText, int pCharactersMaximum) {
        super(pX, pY, pFont, pText);
        this.mCharactersMaximum = pCharactersMaximum;
    }

    public void setText(String pText) {
        updateText(pText.length() > this.mCharactersMaximum ? pText.substring(0, this.mCharactersMaximum) : pText);
    }
}
