package biz.lanlarex.android.gas.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import biz.lanlarex.android.gas.R;

/**
 * The settings of GasLogPreferences, stored in the "gaslog_prefs" file that PreferenceUtils and
 * ThemeHelper read.
 */
public class SettingsFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("gaslog_prefs");
		addPreferencesFromResource(R.xml.preferences);
	}
}
