/*
 * Shows the interface settings screen from the pref_interface XML and offers static helpers that
 * read and write those display settings in the app's default shared preferences, so game code can
 * query them with only a Context. Each getter returns its hard-coded fallback only when the key
 * has never been stored. The setters write with commit, which blocks until the value is saved.
 */
package com.dornevex.buraco.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/** Use PreferenceActivity to work with interface options. * */
public class PreferenceInterface extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading the XML binds each widget to a preference key, so the keys read by the getters
		// below must match the ones in that resource or the getters only ever see their fallbacks.
		addPreferencesFromResource(R.xml.pref_interface);
		// turn full screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * The speed is kept as a string, not a number, and reads as "normal" when unset.
	 */
	public static String getSpeed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("speed", "normal");
	}

	/**
	 * getBoolean returns a primitive that is boxed here, so these Boolean getters never return
	 * null.
	 */
	public static Boolean getShowHints(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_hints", true);
	}

	public static Boolean getShowStartupTips(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_startup_tips", true);
	}

	/**
	 * Overwrites the same key that getShowStartupTips reads; the success flag returned by commit
	 * is ignored.
	 */
	public static void setShowStartupTips(Context context, boolean newValueShowStartupTips) {

		// Store preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("show_startup_tips", newValueShowStartupTips);

		editor.commit();
	}

	public static Boolean getMeldType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("meld_type", true);
	}

	public static Boolean getMeldDir(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("meld_dir", true);
	}

	/**
	 * The meld direction is one of the two interface options that code can also change, writing
	 * the key that getMeldDir reads.
	 */
	public static void setMeldDir(Context context, Boolean pValue) {

		// Store preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("meld_dir", pValue);

		editor.commit();
	}

	public static Boolean getShowMeldArea(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_meld_area", true);
	}

	public static Boolean getShowMeldedPoints(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_melded_points", true);
	}

	/**
	 * The deck and background values are opaque strings returned exactly as stored, with these
	 * fallbacks on a fresh install.
	 */
	public static String getDeck1(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("deck_1", "r1");
	}

	public static String getDeck2(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("deck_2", "b1");
	}

	public static String getBkg(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("bkg", "bkg4");
	}

	public static Boolean getInvLand(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inv_land", false);
	}

	public static Boolean getRemoveScaleTablet(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("remove_scale_tablet", false);
	}
}
