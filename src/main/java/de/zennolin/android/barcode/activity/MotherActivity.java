/*
 * Base for activities that receive an HTTP response as a string array.
 */
package de.zennolin.android.barcode.activity;

import com.actionbarsherlock.app.SherlockActivity;

public abstract class MotherActivity extends SherlockActivity
{
	public abstract void onHttpResponse( String[] response );
}
