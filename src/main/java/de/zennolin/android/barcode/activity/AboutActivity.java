/*
 * Shows the app name followed by the installed package's versionName in one text view, using the
 * typeface from Utils.getRobotoLight.
 */
package de.zennolin.android.barcode.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import de.zennolin.android.barcode.R;

/**
 * About screen opened from the scan menu: the app's name and version.
 */
public class AboutActivity extends SherlockActivity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.about );

		// Stays empty if the package lookup fails, so the text then reads the app name and a
		// trailing space.
		String version = "";
		try
		{
			// Flags 0 asks only for the basic package info, which already holds versionName.
			version = getPackageManager().getPackageInfo( getPackageName() , 0 ).versionName;
		} catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}

		TextView about = (TextView) findViewById( R.id.about_text );
		about.setTypeface( Utils.getRobotoLight( this ) );
		about.setText( getResources().getString( R.string.app_name ) + " " + version );
	}
}
