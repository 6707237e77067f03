package de.zennolin.android.barcode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.adapter.EventListAdapter;
import de.zennolin.android.barcode.database.Database;
import de.zennolin.android.barcode.dialogs.ModeDialog;

import java.io.File;
import java.io.FilenameFilter;

public class EventListActivity extends SherlockFragmentActivity implements ModeDialog.OnModeSelectedListener
{
	private EventListActivity activity = this;
	private File[] xml_files;
	private ListView listView;
	private EventListAdapter adapter;
	private Database database;

	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;
	private Context context = this;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.eventlist );

		// Lese die gespeicherten Events ein
		database = Database.getInstance( this );

		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		setTitle( getResources().getString( R.string.event_list_sd ) );
		listView = (ListView) findViewById( R.id.eventlist );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent , View view , int position , long id )
			{
				// Finde die gewaehlte Datei
				File currentlyChosenFile = (File) parent.getItemAtPosition( position );

				// Hole Dateinamen und Event-ID
				String filename = currentlyChosenFile.getName();
				long eventId = adapter.getEvent( position ).eventId;

				// Pruefe, ob diese ID in der Datenbank bekannt ist
				if ( !database.isEventKnown( eventId ) )
				{
					// Unbekannte ID, starte direkt ScanActivity
					boolean mode = true;
					openScanActivity( activity , filename , mode );
				} else
				{
					// Erzeuge einen Bundle fuer die id und lasse
					// Nutzer entscheiden, ob auch
					// aus der Datenbank gescannt werden soll
					Bundle bundle = new Bundle();
					bundle.putBoolean( C.F_EVENTLIST_FROM_SDCARD , true );
					bundle.putLong( C.F_EVENT_ID , eventId );
					bundle.putString( C.F_EVENTLIST_FILENAME , filename );
					ModeDialog dialog = new ModeDialog();
					dialog.setArguments( bundle );
					dialog.show( getSupportFragmentManager() , "modeDialog" );
				}
			}
		} );

		checkExternalStorage();

		if ( mExternalStorageAvailable )
		{
			// Direkt anzeigen, wenn extern. Speicher angesteckt
			// ist und anzeigen
			xml_files = searchForXMLFiles();

			// Wenn wirklich was gefunden, aktualisiere Liste
			if ( xml_files != null && xml_files.length > 0 )
			{
				adapter = new EventListAdapter( this , R.layout.eventlist_item , xml_files );
			} else
			{
				// Sonst brich sofort ab
				setResult( Activity.RESULT_CANCELED );
				finish();
			}
			listView.setAdapter( adapter );

		} else
		{
			Toast.makeText( this , getResources().getString( R.string.no_external_storage ) , Toast.LENGTH_LONG ).show();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------ Hilfsfunktionen
	// -----------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	private File[] searchForXMLFiles()
	{
		// Verwende das Verzeichnis, wo die TicketListen liegen
		File path = new File( Environment.getExternalStorageDirectory() , C.XML_FILES_LOCATION );

		// Wenn kein XML-Verzeichnis da ist, versuche eins zu erzeugen
		boolean success = path.exists();
		if ( !success )
		{
			success = path.mkdir();
		}

		// Wenn das klappt, durchsuche das Verzeichnis
		if ( success )
		{
			// Suche alle .xml Dateien und alle alten .ctt Dateien
			FilenameFilter filter = new FilenameFilter()
			{

				@Override
				public boolean accept( File dir , String filename )
				{
					return filename.endsWith( ".xml" ) || filename.endsWith( ".ctt" );
				}
			};

			// Liste auswerten
			File[] files = path.listFiles( filter );

			return files;
		} else
		{
			return null;
		}
	}

	private void checkExternalStorage()
	{
		String state = Environment.getExternalStorageState();

		// Momentan wird angenommen: Wenn es nicht eingebunden werden kann,
		// dann ist blöd
		if ( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			// We can read and write the media
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) )
		{
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else
		{
			// Something else is wrong. It may be one of many other states,
			// but all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				Intent intent = new Intent( context , LoginActivity.class );
				startActivity( intent );
				break;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onModeSelected( String filename , boolean mode )
	{
		openScanActivity( this , filename , mode );
	}

	@Override
	public void onModeSelected( long id , boolean mode )
	{

	}

	private void openScanActivity( Context context , String filename , boolean mode )
	{
		Intent intent = new Intent( context , ScanActivity.class );
		intent.putExtra( C.F_EVENTLIST_FILENAME , filename );
		intent.putExtra( C.F_EVENTLIST_MODE , mode );
		intent.putExtra( C.F_EVENTLIST_FROM_SDCARD , C.FC_FROM_SD );
		startActivity( intent );
	}

}
