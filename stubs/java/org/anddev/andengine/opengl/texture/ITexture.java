package org.anddev.andengine.opengl.texture;

/**
 * Stand-in for AndEngine GLES1: a texture of a width and height.
 */
public interface ITexture {
    int getWidth();

    int getHeight();
}
