/*
 * Hosts the preference screen: it applies the app theme before creation, sets the
 * fragment_preference layout and its title, and installs the toolbar as the action bar with the up
 * arrow and title shown.
 */
package biz.lanlarex.android.gas.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import biz.lanlarex.android.gas.R;
import biz.lanlarex.android.gas.util.ThemeHelper;

/**
 * Shows the preference screen.
 * 
 */
public class GasLogPreferences extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_preference);
		setTitle(R.string.actionBarTitle_preferences);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		// The support action bar can be null, so its display options are set only when it is
		// present.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}
}
