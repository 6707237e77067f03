package de.zennolin.android.barcode.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import de.zennolin.android.barcode.R;

/**
 * Settings screen opened from the scan menu. Its values live in the default shared preferences,
 * where ScanActivity reads them.
 */
public class SettingsActivity extends SherlockPreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		addPreferencesFromResource( R.xml.preferences );
	}
}
