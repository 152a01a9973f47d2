/*
 * Shows the bundled logo image in portrait, scaling up from 0.9 over 2 seconds, after which the
 * base splash class opens Menu. Before that, onCreate initializes the analytics manager and
 * refreshes the ad service with the application id and the device's country, so both are set up
 * before the screens that follow send events or show ads.
 */
package com.dornevex.buraco.lite;

import android.app.Activity;
import android.os.Bundle;

import com.galrelio.adlib.DefaultSmartAdBanner;
import com.galrelio.adlib.SmartAdsServiceManager;
import com.galrelio.analytics.AnalyticsManager;

import java.util.Locale;

import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.ui.activity.BaseSplashActivity;

public class Splash extends BaseSplashActivity {

	private static final int SPLASH_DURATION = 2;
	private static final float SPLASH_SCALE_FROM = 0.9f;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		AnalyticsManager.INSTANCE.init(getApplicationContext());
		SmartAdsServiceManager.INSTANCE.update(this, getString(R.string.application_id), Locale.getDefault().getCountry(), new DefaultSmartAdBanner(
				this), true);
	}

	@Override
	protected EngineOptions.ScreenOrientation getScreenOrientation() {
		return EngineOptions.ScreenOrientation.PORTRAIT;
	}

	@Override
	protected float getSplashDuration() {
		// The base class expects a float, so the int 2 is widened to 2.0 seconds.
		return SPLASH_DURATION;
	}

	@Override
	protected float getSplashScaleFrom() {
		return SPLASH_SCALE_FROM;
	}

	@Override
	protected Class<? extends Activity> getFollowUpActivity() {
		return Menu.class;
	}

	@Override
	protected IBitmapTextureAtlasSource onGetSplashTextureAtlasSource() {
		// The image is loaded from the app's assets folder by relative path, so renaming the file
		// requires changing this string.
		return new AssetBitmapTextureAtlasSource(this, "gfx/riva_logo.png");
	}

}
