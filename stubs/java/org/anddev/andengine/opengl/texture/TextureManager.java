package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndEngine GLES1: keeps the textures an engine has loaded.
 */
public class TextureManager {
    private final List<ITexture> mTexturesLoaded = new ArrayList<ITexture>();

    /**
     * Just records it; AndEngine also queues it to load.
     */
    public boolean loadTexture(ITexture pTexture) {
        if (this.mTexturesLoaded.contains(pTexture)) {
            return false;
        }
        return this.mTexturesLoaded.add(pTexture);
    }

    public void loadTextures(ITexture... pTextures) {
        for (ITexture texture : pTextures) {
            loadTexture(texture);
        }
    }
}
