package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;

/**
 * Stand-in for AndEngine GLES1 (nothing is drawn): a text whose size is what its font measures.
 */
public class Text extends RectangularShape {
    private final Font mFont;
    private String mText;

    public Text(float pX, float pY, Font pFont, String pText) {
        super(pX, pY, pFont.getStringWidth(pText), pFont.getTextHeight(pText));
        this.mFont = pFont;
        this.mText = pText;
    }

    public String getText() {
        return this.mText;
    }

    /**
     * The new text takes its own size, and the centres move to its middle.
     */
    protected void updateText(String pText) {
        this.mText = pText;
        this.mWidth = this.mFont.getStringWidth(pText);
        this.mHeight = this.mFont.getTextHeight(pText);
        resetCenters();
    }
}
