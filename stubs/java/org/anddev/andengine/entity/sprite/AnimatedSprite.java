package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Stand-in for AndEngine GLES1 (nothing is drawn): a picture one tile in size whose tile steps on
 * with engine time while it is animated.
 */
public class AnimatedSprite extends RectangularShape {
    private final int mTileCount;
    private long mFrameDurationMs;
    private float mSecondsAnimated;

    public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight());
        this.mTileCount = pTiledTextureRegion.getTileCount();
    }

    public void animate(long pFrameDurationEach) {
        this.mFrameDurationMs = pFrameDurationEach;
        this.mSecondsAnimated = 0;
    }

    public int getCurrentTileIndex() {
        return this.mFrameDurationMs <= 0 ? 0 : (int) (this.mSecondsAnimated * 1000 / this.mFrameDurationMs) % this.mTileCount;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        this.mSecondsAnimated += pSecondsElapsed;
        super.onManagedUpdate(pSecondsElapsed);
    }
}
