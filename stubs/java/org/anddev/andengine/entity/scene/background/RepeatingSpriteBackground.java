package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Stand-in for AndEngine GLES1: a background that repeats one image over the camera.
 */
public class RepeatingSpriteBackground implements IBackground {
    public RepeatingSpriteBackground(float pCameraWidth, float pCameraHeight, TextureManager pTextureManager,
                                     IBitmapTextureAtlasSource pTextureAtlasSource) {
    }
}
