package com.dornevex.buraco.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Tells of the maker's other games, with a button that opens their page.
 */
public class MoreGames extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_games);

		findViewById(R.id.more_games_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more_games_url))));
			}
		});
	}
}
