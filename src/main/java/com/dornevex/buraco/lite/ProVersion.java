/*
 * Shows a screen with two buttons: continue opens the BuracoLite activity, and the other opens a
 * web address taken from a string resource in whatever app handles ACTION_VIEW. Each click also
 * sends an analytics event.
 */
package com.dornevex.buraco.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.galrelio.analytics.AnalyticsManager;

public class ProVersion extends Activity {

	ImageButton continueButton;

	int countDown = 0;

	public static final int COUNTDOWN_LIMIT = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		// turn full screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		continueButton = (ImageButton) findViewById(R.id.dialog_pro_version_continue_button);
		// Keeping the screen on is tied to this button's view, so it lasts only while the button
		// is shown.
		continueButton.setKeepScreenOn(true);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				// finish is not called, so this screen stays on the back stack behind the game.
				startActivity(new Intent(getApplicationContext(), BuracoLite.class));
				AnalyticsManager.INSTANCE.sendEvent("ProPage", "startFreeGame", "freeButton", 0l);
			}
		});

		ImageButton proVersionButton = (ImageButton) findViewById(R.id.dialog_pro_version_full_button);
		proVersionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.buraco_galrelio_url))));
				AnalyticsManager.INSTANCE.sendEvent("ProPage", "goToProPage", "ProButton", 0l);
			}
		});

	}
}
