package org.anddev.andengine.opengl.font;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndEngine GLES1: keeps the fonts an engine has loaded.
 */
public class FontManager {
    private final List<Font> mFontsLoaded = new ArrayList<Font>();

    public void loadFont(Font pFont) {
        this.mFontsLoaded.add(pFont);
    }
}
