package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

/**
 * Stand-in for AndEngine GLES1: an image of a width and height.
 */
public interface IBitmapTextureAtlasSource {
    int getWidth();

    int getHeight();
}
