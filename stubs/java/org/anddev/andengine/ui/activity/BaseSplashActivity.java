package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.Intent;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Stand-in for AndEngine GLES1: shows the splash image, scaled from its start scale to 1, in a
 * camera of the image's size; after its duration of engine time it starts the follow-up activity
 * and finishes.
 */
public abstract class BaseSplashActivity extends BaseGameActivity {
    private IBitmapTextureAtlasSource mSplashSource;

    protected abstract EngineOptions.ScreenOrientation getScreenOrientation();

    protected abstract IBitmapTextureAtlasSource onGetSplashTextureAtlasSource();

    protected abstract float getSplashDuration();

    protected abstract Class<? extends Activity> getFollowUpActivity();

    protected float getSplashScaleFrom() {
        return 1;
    }

    @Override
    public Engine onLoadEngine() {
        this.mSplashSource = onGetSplashTextureAtlasSource();
        Camera camera = new Camera(0, 0, this.mSplashSource.getWidth(), this.mSplashSource.getHeight());
        return new Engine(new EngineOptions(true, getScreenOrientation(), new FillResolutionPolicy(), camera));
    }

    /**
     * This stub leaves resource loading empty, so the sprite gets a region with a null texture;
     * AndEngine's own class loads the splash image from its source into a texture here and builds
     * the region from it.
     */
    @Override
    public void onLoadResources() {
    }

    @Override
    public Scene onLoadScene() {
        Scene scene = new Scene();
        Sprite logo = new Sprite(0, 0, new TextureRegion(null, 0, 0, this.mSplashSource.getWidth(), this.mSplashSource.getHeight()));
        logo.registerEntityModifier(new ScaleModifier(getSplashDuration(), getSplashScaleFrom(), 1));
        scene.attachChild(logo);
        this.mEngine.registerUpdateHandler(new TimerHandler(getSplashDuration(), new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                startActivity(new Intent(BaseSplashActivity.this, getFollowUpActivity()));
                finish();
            }
        }));
        return scene;
    }

    @Override
    public void onLoadComplete() {
    }
}
