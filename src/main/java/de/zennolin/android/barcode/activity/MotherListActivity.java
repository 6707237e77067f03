/*
 * Fragment-capable base whose subclasses handle an HTTP response delivered as a string array.
 */
package de.zennolin.android.barcode.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class MotherListActivity extends SherlockFragmentActivity
{
	public abstract void onHttpResponse( String[] response );

}
