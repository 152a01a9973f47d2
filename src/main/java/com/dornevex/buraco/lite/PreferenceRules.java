/*
 * Shows the rules settings screen from the pref_rules XML and keeps its checkboxes in step with a
 * chosen preset: while the screen is resumed it listens for preference changes and, when the
 * preset key changes, pushes that preset's full rule set into the widgets. Static getters and
 * setters read and write the same keys in the default shared preferences, so game setup can read
 * the rules without opening the screen, and setPresetItalian applies one preset straight to
 * storage. Numeric options such as the player count and target score are stored as strings and
 * returned unparsed.
 */
package com.dornevex.buraco.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/** Use PreferenceActivity to work with rules options. * */
public class PreferenceRules extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Widget references looked up in onCreate; onSharedPreferenceChanged writes preset values
	 * through them, so they must be set before the listener is registered in onResume.
	 */
	private CheckBoxPreference mCheckBoxAllowJoker;
	private CheckBoxPreference mCheckBoxAllowGroup;
	private CheckBoxPreference mCheckBoxAKWorth500;
	private CheckBoxPreference mCheckBoxAllowAARuns;
	private CheckBoxPreference mCheckBoxAAWorth1000;
	private CheckBoxPreference mCheckBoxAllowHalfClean;
	private CheckBoxPreference mCheckBoxOpenedDiscardPile;
	private ListPreference mListGoingOutCond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref_rules);
		// turn full screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// With readAgain false the XML defaults are written only the first time, so they never
		// overwrite choices already made; after that, stored values win over the fallbacks passed
		// to the getters below.
		PreferenceManager.setDefaultValues(this, R.xml.pref_rules, false);

		// findPreference returns null when a key is absent from the loaded XML, so each key looked
		// up here must exist in pref_rules for the preset handler to work.
		mCheckBoxAllowJoker = (CheckBoxPreference) getPreferenceScreen().findPreference("allow_joker");
		mCheckBoxAllowGroup = (CheckBoxPreference) getPreferenceScreen().findPreference("allow_group");
		mCheckBoxAKWorth500 = (CheckBoxPreference) getPreferenceScreen().findPreference("worth500");
		mCheckBoxAllowAARuns = (CheckBoxPreference) getPreferenceScreen().findPreference("allow_AA");
		mCheckBoxAAWorth1000 = (CheckBoxPreference) getPreferenceScreen().findPreference("worth1000");
		mCheckBoxAllowHalfClean = (CheckBoxPreference) getPreferenceScreen().findPreference("allow_half_clean");
		mCheckBoxOpenedDiscardPile = (CheckBoxPreference) getPreferenceScreen().findPreference("discard_open");
		mListGoingOutCond = (ListPreference) getPreferenceScreen().findPreference("go_out_cond");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering only while resumed means preset changes made elsewhere, such as by
		// setPresetItalian, do not update these widgets; the listener is removed again in onPause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * The player count is a string, "4" when unset, so callers must parse it before using it as a
	 * number.
	 */
	public static String getNumPlayers(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("num_players", "4");
	}

	public static void setNumPlayers(Context context, String newNum) {

		// Store preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("num_players", newNum);

		editor.commit();
	}

	public static Boolean getDirClockwise(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dir_clock", true);
	}

	public static String getDifficult(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("difficult", "normal");
	}

	public static void setDifficult(Context context, String newDiff) {

		// Store preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("difficult", newDiff);

		editor.commit();
	}

	/**
	 * The target score is also a string, "3000" by default.
	 */
	public static String getTotalPoints(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("total_points", "3000");
	}

	public static Boolean getDiscardFirstAuto(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("discard_first_auto", true);
	}

	/**
	 * Both minimum meld thresholds are strings defaulting to "0".
	 */
	public static String getMinMeldLow(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("min_meld_low", "0");
	}

	public static String getMinMeldHigh(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("min_meld_high", "0");
	}

	/**
	 * The fallbacks of these rule getters (jokers, groups and half-clean off; the 500 and 1000
	 * bonuses, A-A runs and open discard on; going out "clean") are exactly the values of the
	 * "opened" preset below.
	 */
	public static Boolean getAllowJoker(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_joker", false);
	}

	public static Boolean getAllowGroup(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_group", false);
	}

	public static Boolean getWorth500(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("worth500", true);
	}

	public static String getAceUsage(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("ace_usage", "both");
	}

	public static Boolean getAllowAA(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_AA", true);
	}

	public static Boolean getWorth1000(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("worth1000", true);
	}

	public static Boolean getAllowHalfClean(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_half_clean", false);
	}

	public static Boolean getDiscardOpen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("discard_open", true);
	}

	public static String getGoOutCond(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("go_out_cond", "clean");
	}


	/**
	 * Writes the same values as the italian branch of onSharedPreferenceChanged, plus the preset
	 * key itself, in one commit and without needing this screen to be open; the two lists must be
	 * kept identical by hand.
	 */
	public static void setPresetItalian(Context context) {
		// Store preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("allow_joker", true);
		editor.putBoolean("allow_group", true);
		editor.putBoolean("worth500", false);
		editor.putBoolean("allow_AA", false);
		editor.putBoolean("worth1000", false);
		editor.putBoolean("allow_half_clean", true);
		editor.putBoolean("discard_open", true);
		editor.putString("go_out_cond", "clean");
		editor.putString("preset", "italian");

		editor.commit();
	}

	public static Boolean getFirstRun(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_run", true);
	}

	public static void setFirstRun(Context context, Boolean pValue) {

		// Store preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("first_run", pValue);

		editor.commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Only a change of the preset key is handled. The setChecked and setValue calls below
		// persist their own keys, which fire this listener again with other keys that fall through
		// this test, so the updates do not loop.
		if (key.equals("preset")) {
			// A missing preset reads as "opened", whose values match the getters' own fallbacks.
			String mPreset = PreferenceManager.getDefaultSharedPreferences(PreferenceRules.this).getString("preset", "opened");

			// The standard and italian presets differ only in whether half-clean runs are allowed.
			if (mPreset.equals("standard")) {

				// standard
				mCheckBoxAllowJoker.setChecked(true);
				mCheckBoxAllowGroup.setChecked(true);
				mCheckBoxAKWorth500.setChecked(false);
				mCheckBoxAllowAARuns.setChecked(false);
				mCheckBoxAAWorth1000.setChecked(false);
				mCheckBoxAllowHalfClean.setChecked(false);
				mCheckBoxOpenedDiscardPile.setChecked(true);
				mListGoingOutCond.setValue("clean");
			}
			else if (mPreset.equals("italian")) {
				// italian
				mCheckBoxAllowJoker.setChecked(true);
				mCheckBoxAllowGroup.setChecked(true);
				mCheckBoxAKWorth500.setChecked(false);
				mCheckBoxAllowAARuns.setChecked(false);
				mCheckBoxAAWorth1000.setChecked(false);
				mCheckBoxAllowHalfClean.setChecked(true);
				mCheckBoxOpenedDiscardPile.setChecked(true);
				mListGoingOutCond.setValue("clean");
			}
			else if (mPreset.equals("opened")) {

				// opened
				mCheckBoxAllowJoker.setChecked(false);
				mCheckBoxAllowGroup.setChecked(false);
				mCheckBoxAKWorth500.setChecked(true);
				mCheckBoxAllowAARuns.setChecked(true);
				mCheckBoxAAWorth1000.setChecked(true);
				mCheckBoxAllowHalfClean.setChecked(false);
				mCheckBoxOpenedDiscardPile.setChecked(true);
				mListGoingOutCond.setValue("clean");
			}
			else if (mPreset.equals("closed")) {

				// closed
				mCheckBoxAllowJoker.setChecked(true);
				mCheckBoxAllowGroup.setChecked(true);
				mCheckBoxAKWorth500.setChecked(true);
				mCheckBoxAllowAARuns.setChecked(true);
				mCheckBoxAAWorth1000.setChecked(true);
				mCheckBoxAllowHalfClean.setChecked(false);
				mCheckBoxOpenedDiscardPile.setChecked(false);
				mListGoingOutCond.setValue("dirty");
			}
			else if (mPreset.equals("stbl")) {

				// stbl
				mCheckBoxAllowJoker.setChecked(true);
				mCheckBoxAllowGroup.setChecked(false);
				mCheckBoxAKWorth500.setChecked(true);
				mCheckBoxAllowAARuns.setChecked(true);
				mCheckBoxAAWorth1000.setChecked(true);
				mCheckBoxAllowHalfClean.setChecked(false);
				mCheckBoxOpenedDiscardPile.setChecked(false);
				mListGoingOutCond.setValue("clean");
			}
		}
	}
}
