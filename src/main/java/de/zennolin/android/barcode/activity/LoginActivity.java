/*
 * Login screen. It fills the username and password fields from the default shared preferences. On
 * login it saves both values and starts EventListOnlineActivity with them as extras. The SD card
 * button starts EventListActivity for a result with request code 100. A RESULT_CANCELED reply,
 * which EventListActivity sets when it finds no ticket files, shows a Crouton that lasts ten
 * seconds. A plain back press also gives RESULT_CANCELED, because Android reports that whenever no
 * result is set.
 */
package de.zennolin.android.barcode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import de.zennolin.android.barcode.R;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class LoginActivity extends SherlockActivity
{
	// REFS
	private SharedPreferences prefs;
	/**
	 * Loaded once through Utils and applied to the separators, the input fields and both buttons.
	 */
	private Typeface robotoLight;

	// UI ELEMENTS
	private TextView loginSeparator , sdSeparator;
	private EditText text_username , text_password;

	// MEMBERS
	private Context context = this;
	private LoginActivity activity = this;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Wichtigen Kram betrachten
		super.onCreate( savedInstanceState );

		setContentView( R.layout.login );

		getSupportActionBar().setDisplayHomeAsUpEnabled( false );

		// Diesen Schriftstil benutzen alle Elemente
		robotoLight = Utils.getRobotoLight( this );

		// Referenz auf die Application-Einstellungen, für Speicherstand
		// nutzen wir On the Fly!
		prefs = PreferenceManager.getDefaultSharedPreferences( this );

		// THE UI VIEWS
		// Das Login-Text-Separator
		loginSeparator = (TextView) findViewById( R.id.login_separator );
		loginSeparator.setTypeface( robotoLight );

		sdSeparator = (TextView) findViewById( R.id.sd_separator );
		sdSeparator.setTypeface( robotoLight );

		// Hole die Textfelder
		text_username = (EditText) findViewById( R.id.login_username );
		text_username.setTypeface( robotoLight );
		// The keys ct.de.username and ct.de.password are the same ones the login button writes. An
		// empty string is shown when nothing has been saved yet.
		text_username.setText( prefs.getString( "ct.de.username" , "" ) );
		text_username.setSelection( 0 );

		text_password = (EditText) findViewById( R.id.login_password );
		text_password.setText( prefs.getString( "ct.de.password" , "" ) );
		text_password.setTypeface( robotoLight );

		// Button fuer den SD-Card-Modus
		Button sd_card = (Button) findViewById( R.id.button_sdcard );
		sd_card.setTypeface( robotoLight );
		// Request code 100 must match the check in onActivityResult, or the "no files" message
		// never appears.
		sd_card.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// Tickets modus. Starte die EventListActivity
				Intent intent_tickets = new Intent( context , EventListActivity.class );

				// und warte auf Rueckmeldung
				activity.startActivityForResult( intent_tickets , 100 );
			}
		} );

		// Login-Button
		Button button_login = (Button) findViewById( R.id.button_login );
		button_login.setTypeface( robotoLight );
		button_login.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Speichere Username/PW ab
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString( "ct.de.username" , text_username.getText().toString() );
				editor.putString( "ct.de.password" , text_password.getText().toString() );
				// commit writes synchronously, so the values are stored before the next screen
				// starts; that screen still reads them from the extras, not from the preferences.
				editor.commit();

				// Starte die Activity, die die Events vom Server holt
				Intent intent = new Intent( context , EventListOnlineActivity.class );
				intent.putExtra( C.F_USERNAME , text_username.getText().toString() );
				intent.putExtra( C.F_PASSWORD , text_password.getText().toString() );
				// Started without a result; errors from the server are reported inside
				// EventListOnlineActivity itself.
				context.startActivity( intent );
			}
		} );
	}

	// ----------------------------------------------------------------------------------------------------------
	// ----------------------------------------- Standardfunktionen ---------------------------------------------
	// ----------------------------------------------------------------------------------------------------------

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data )
	{
		// Only the SD card request is handled; results for other request codes go straight to
		// super.
		if ( requestCode == 100 && resultCode == Activity.RESULT_CANCELED )
		{
			// The duration is in milliseconds, so 10000 keeps the message up for ten seconds.
			Configuration config = new Configuration.Builder().setDuration( 10000 ).build();
			Style style = new Style.Builder().setBackgroundColorValue( 0xff33B5E5 ).setConfiguration( config ).build();
			Crouton.makeText( this , getResources().getString( R.string.no_xml_files_found ) , style ).show();
		}
		super.onActivityResult( requestCode , resultCode , data );
	}

}
