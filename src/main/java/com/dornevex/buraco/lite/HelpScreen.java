package com.dornevex.buraco.lite;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the game's help: the rules of the game and how to play it.
 */
public class HelpScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
