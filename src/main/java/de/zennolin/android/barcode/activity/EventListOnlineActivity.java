/*
 * Lists the events for the credentials passed in from LoginActivity and opens ScanActivity for the
 * one picked. With a network, onCreate sends the credentials through AsyncHTTP, and the reply
 * arrives in onHttpResponse as a string array with the status code at index 0 and the body at
 * index 1. A 200 is parsed into SmallEvent objects and bound to the list. Any other status shows a
 * toast and finishes the activity. Without a network, the events stored in the local database are
 * shown instead. An event the database doesn't know opens ScanActivity directly; a known one first
 * asks through ModeDialog, whose answer comes back in onModeSelected(long, boolean).
 */
package de.zennolin.android.barcode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.adapter.EventListOnlineAdapter;
import de.zennolin.android.barcode.database.Database;
import de.zennolin.android.barcode.database.FileHandler;
import de.zennolin.android.barcode.dialogs.ModeDialog;
import de.zennolin.android.barcode.model.SmallEvent;
import de.zennolin.android.barcode.network.AsyncHTTP;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class EventListOnlineActivity extends MotherListActivity implements ModeDialog.OnModeSelectedListener
{
	private EventListOnlineActivity activity = this;
	private ListView listView;
	private EventListOnlineAdapter adapter;
	private Database database;
	private Context context = this;
	/**
	 * This field, not C.EVENTLIST_URL, is the address requestEventList uses.
	 */
	private final String EVENTLIST_URL = "https://vendor.example/seller/application_web_interface/eventList.php";
	/**
	 * Null until the database or a 200 response fills it; while it stays null, the list gets no
	 * adapter.
	 */
	private ArrayList<SmallEvent> eventlist = null;
	/**
	 * Overwritten by every response in onHttpResponse.
	 */
	private int currentStatusCode = HttpStatus.SC_OK;
	/**
	 * Set only in onCreate from the network check and forwarded to ScanActivity as
	 * F_DATACONNECTION, so ScanActivity knows whether this session started offline.
	 */
	private boolean data_connection = false;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.eventlist );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		// Lese die gespeicherten Events ein
		database = Database.getInstance( this );

		setTitle( getResources().getString( R.string.event_list ) );
		listView = (ListView) findViewById( R.id.eventlist );
		// The listener is registered before any adapter exists; items become clickable once
		// onCreate or onHttpResponse binds a list.
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent , View view , int position , long id )
			{
				// Finde das gewaehlte Event
				SmallEvent currentlyChosenEvent = (SmallEvent) parent.getItemAtPosition( position );

				// Pruefe, ob diese ID in der Datenbank bekannt ist
				if ( !database.isEventKnown( currentlyChosenEvent.eventId ) )
				{
					// Unbekannte ID, starte direkt ScanActivity
					boolean mode = true;
					openScanActivity( activity , currentlyChosenEvent.eventId , mode );
				} else
				{
					// Erzeuge einen Bundle fuer die id und lasse
					// Nutzer entscheiden, ob auch
					// aus der Datenbank gescannt werden soll
					Bundle bundle = new Bundle();
					// False marks the event as coming from the server list, so no filename is
					// added. ModeDialog's answer therefore returns through the id variant of
					// onModeSelected.
					bundle.putBoolean( C.F_EVENTLIST_FROM_SDCARD , false );
					bundle.putLong( C.F_EVENT_ID , currentlyChosenEvent.eventId );
					ModeDialog dialog = new ModeDialog();
					dialog.setArguments( bundle );
					dialog.show( getSupportFragmentManager() , "modeDialog" );
				}
			}
		} );

		// Bekomme die Login-Infos mit
		String username = getIntent().getStringExtra( C.F_USERNAME );
		String password = getIntent().getStringExtra( C.F_PASSWORD );

		// The network check chooses the data source: a server request or the events saved in the
		// database.
		if ( Utils.isNetworkAvailable( this ) )
		{
			data_connection = true;
			try
			{
				// Returns without data; the list is filled later in onHttpResponse. Exceptions
				// thrown while the request is being built are only printed.
				requestEventList( username , password );
			} catch ( ClientProtocolException e )
			{
				e.printStackTrace();
			} catch ( IOException e )
			{
				e.printStackTrace();
			}
		} else
		{
			data_connection = false;
			// Offline fallback; a null result leaves the list empty, but the toast is still shown.
			eventlist = database.getAllLocalEvents();
			// Zeige die lokal gespeicherten Events an
			if ( eventlist != null )
			{
				adapter = new EventListOnlineAdapter( this , R.layout.eventlist_item , eventlist );
				listView.setAdapter( adapter );
			}
			Toast.makeText( this , getResources().getString( R.string.no_network_available ) , Toast.LENGTH_LONG )
					.show();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Lese die gespeicherten Events ein
		database = Database.getInstance( this );

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------------- ASynchroner HTTP-Request
	// ----------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	private void requestEventList( String username , String password ) throws ClientProtocolException , IOException
	{
		// Erstelle Header
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// Both the form fields "user" and "pwd" and the raw credentials are handed to AsyncHTTP.
		NameValuePair username_pair = new BasicNameValuePair( "user" , username );
		parameters.add( username_pair );

		NameValuePair password_pair = new BasicNameValuePair( "pwd" , password );
		parameters.add( password_pair );

		new AsyncHTTP( this , parameters , username , password ).execute( new URL( EVENTLIST_URL ) );

	}

	@Override
	public void onHttpResponse( String[] result )
	{
		// result[0] must be numeric text, for example "200"; anything else makes parseInt throw
		// NumberFormatException.
		currentStatusCode = Integer.parseInt( result[0] );
		if ( currentStatusCode == HttpStatus.SC_OK )
		{
			// Parse das empfangene Dokument
			String eventList = result[1];
			// The body is passed as a string, and FileHandler turns it into SmallEvent objects.
			eventlist = FileHandler.parseEventXML( context , eventList );
		} else if ( currentStatusCode == HttpStatus.SC_UNAUTHORIZED )
		{
			// Bei falschem Usernamen oder Passwort
			Toast.makeText( this , getResources().getString( R.string.http_error_credentials ) , Toast.LENGTH_LONG )
					.show();
			// Also gehe wieder zurück zum Anmeldebildschirm
			finish();
		} else if ( currentStatusCode == HttpStatus.SC_FORBIDDEN )
		{
			// Falls die Events nicht zum Benutzer passen
			Toast.makeText( this , getResources().getString( R.string.http_error_event ) , Toast.LENGTH_LONG ).show();
			// Also gehe wieder zurück zum Anmeldebildschirm
			finish();
		} else
		{
			// Every status other than 200, 401 and 403, for example 500, ends up here.
			Toast.makeText( this , getResources().getString( R.string.http_error_unknown ) , Toast.LENGTH_LONG ).show();
			// Also gehe wieder zurück zum Anmeldebildschirm
			finish();
		}

		// Zeige die Liste an, falls vorhanden
		if ( eventlist != null )
		{
			// On the online path an error leaves eventlist null, so nothing is bound after
			// finish() is requested.
			adapter = new EventListOnlineAdapter( this , R.layout.eventlist_item , eventlist );
			listView.setAdapter( adapter );
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------------ UI Hilfsfunktionen -----------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up starts LoginActivity as a new activity instead of only closing this one.
				Intent intent = new Intent( context , LoginActivity.class );
				startActivity( intent );
				break;
		}
		return super.onOptionsItemSelected( item );
	}

	/**
	 * Left empty because this screen never puts a filename into the ModeDialog Bundle.
	 */
	@Override
	public void onModeSelected( String filename , boolean mode )
	{

	}

	@Override
	public void onModeSelected( long id , boolean mode )
	{
		openScanActivity( this , id , mode );
	}

	private void openScanActivity( Context context , long id , boolean mode )
	{
		Intent intent = new Intent( context , ScanActivity.class );
		intent.putExtra( C.F_EVENT_ID , id );
		intent.putExtra( C.F_EVENTLIST_MODE , mode );
		// FC_FROM_API tells ScanActivity to load the event by id rather than from a file on the SD
		// card.
		intent.putExtra( C.F_EVENTLIST_FROM_SDCARD , C.FC_FROM_API );
		intent.putExtra( C.F_DATACONNECTION , data_connection );
		startActivity( intent );
	}
}
