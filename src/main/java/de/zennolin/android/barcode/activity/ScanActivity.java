/*
 * Drives the ticket check screen. It first picks the event to check against: a parsed XML file, a
 * server download (the stored event when there is no data connection), or the event id remembered
 * in shared preferences. It then starts the ZBar
 * scanner and grades each result against the database. A scan sets the background to green, yellow
 * or red, records the scan time where the ticket is known, and fills plain string fields that
 * onResume paints into the views. Those strings and the event pass through StateSafe across
 * configuration changes. A download finishes later in onHttpResponse, which ends with initEvent
 * just as the direct paths do.
 */
package de.zennolin.android.barcode.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

import de.zennolin.android.barcode.R;
import de.zennolin.android.barcode.database.Database;
import de.zennolin.android.barcode.database.FileHandler;
import de.zennolin.android.barcode.model.Event;
import de.zennolin.android.barcode.model.Ticket;
import de.zennolin.android.barcode.model.TicketClass;
import de.zennolin.android.barcode.network.AsyncHTTP;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class ScanActivity extends MotherActivity {

	// ZBar-intent specific constants
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;

	// Context needed for Toasts
	private Context context = this;
	/**
	 * Same object as context. It is kept as an Activity so the anonymous click listener can build
	 * intents and read preferences with it.
	 */
	private Activity act;
	private Database database;

	/**
	 * Read from the dataconnection extra. When it is false, an event id loads the stored event.
	 */
	private boolean data_connection;
	/**
	 * Read from the eventlist.mode extra, false by default. It is passed unchanged to both
	 * FileHandler.parseXML calls.
	 */
	private boolean overwrite;
	/**
	 * Event id from the intent, or -1 when the extra is absent. onCreate uses it only when it is
	 * positive: as a download request, or offline to load the stored event. onHttpResponse reloads
	 * this id from the database when the download fails.
	 */
	private long eventid;
	/**
	 * Read from the fromsdcard extra, with default C.FC_FROM_UNKNOWN. The home button sends
	 * C.FC_FROM_SD to EventListActivity and C.FC_FROM_API to EventListOnlineActivity. Any other
	 * value goes to LoginActivity.
	 */
	private int ticketSource;

	private Vibrator vibrator;

	// used for remembering last event on restarting
	private SharedPreferences prefs;
	/**
	 * Preference key under which initEvent stores the id of every event it shows. onCreate reads
	 * it back when the intent carries neither a file nor an event id.
	 */
	private final String LAST_EVENT = "LAST_EVENT";
	/**
	 * Fallback value for that preference. A stored id equal to it means no event has been
	 * remembered.
	 */
	private final long DEFAULT_LONG = 0;

	/**
	 * Format labels passed to database.getTicket together with the scanned text. They are also
	 * compared in onActivityResult to choose what to log.
	 */
	private final String CODE_128 = "CODE_128";
	private final String QR_CODE = "QR_CODE";

	/**
	 * Dialog id that onCreateDialog answers with a ProgressDialog. Every other id yields null.
	 */
	private final int XML_PARSING_DIALOG = 101;
	/**
	 * requestEventXML appends the event id to this base as the eventid query parameter.
	 */
	private final String EVENT_URL = "https://tickets.example/seller/export/xmlExporter.php";

	private Button button;
	private LinearLayout background;
	
	// Event details 
	private TextView event_title,
			event_tickets_scanned,
			owner_name, 
			ticket_price,
			ticket_checksum,
			ticket_number,
			ticket_class,
			ticket_used;

	private Typeface robotoLight, robotoRegular;
	
	/**
	 * Event that every scan is looked up against. It stays null until onCreate restores or loads
	 * one, or until onHttpResponse sets it.
	 */
	private Event event = null;
	
	// Workaround to keep values on screen rotation
	// TODO: Replace this with Object retainers for api level > 11
	private String 
		event_name_value = "",
		event_tickets_scanned_value = "",
		owner_name_value = "",
		ticket_number_value = "",
		ticket_checksum_value = "",
		ticket_class_value = "",
		ticket_used_value = "",
		ticket_price_value = "";
	/**
	 * After a scan this holds a drawable resource id such as R.drawable.background_green. onCreate
	 * and onResume both hand it back to the background view.
	 */
	private int background_color_value = 0; // default color (no white-full alpha, but transparent)
	
	/** 
	 * Current view configuration, retained across configuration changes
	 */
	public class StateSafe {
		public Event event;
		public String event_value;
		public String event_tickets_scanned;
		public String name_value;
		public String price_value;
		public String checksum_value;
		public String number_value;
		public String class_value;
		public String used_value;
		public int background_color_value;
	}
	
	/**
	 * Create object for StateSafe
	 * @return the current view configuration
	 */
	private StateSafe createRetainObject() {
		
		// Copies the plain value fields rather than reading the TextViews, so the snapshot matches
		// what onResume would repaint.
		StateSafe safe = new StateSafe();
		safe.event = event;
		safe.event_value = event_name_value;
		safe.event_tickets_scanned = event_tickets_scanned_value;
		safe.name_value = owner_name_value;
		safe.price_value = ticket_price_value;
		safe.checksum_value = ticket_checksum_value;
		safe.number_value = ticket_number_value;
		safe.class_value = ticket_class_value;
		safe.used_value = ticket_used_value;
		safe.background_color_value = background_color_value;
		
		return safe;
	}

	/**
	 * Called by the system when the device configuration changes while your
	 * activity is running.
	 * TODO: Replace this with Object retainers for api level > 11
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The next instance receives this object from getLastNonConfigurationInstance in its
		// onCreate.
		return createRetainObject();
	}

	/**
	 * Creates the activity. Initializes all GUI elements
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// create GUI elements
		super.onCreate(savedInstanceState);
		// Must run before any findViewById call below, or those lookups find no views.
		setContentView(R.layout.main);
		
		robotoLight = Utils.getRobotoLight(this);
		robotoRegular = Utils.getRobotoRegular(this);
		
		act = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		database = Database.getInstance(context);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// The Up arrow arrives in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		button = (Button) findViewById(R.id.button_scan);
		button.setOnClickListener(button_handler);
		button.setTypeface(robotoRegular);
		
		background = (LinearLayout) findViewById(R.id.main_background);
		event_title = (TextView) findViewById(R.id.event_name);
		event_title.setTypeface(robotoLight);
		
		event_tickets_scanned = (TextView) findViewById(R.id.event_ticketcount);
		event_tickets_scanned.setTypeface(robotoLight);
		owner_name = (TextView) findViewById(R.id.owner_name);
		owner_name.setTypeface(robotoLight);
		ticket_price = (TextView) findViewById(R.id.ticket_price);
		ticket_price.setTypeface(robotoLight);
		ticket_class = (TextView) findViewById(R.id.ticket_class);
		ticket_class.setTypeface(robotoLight);
		ticket_used = (TextView) findViewById(R.id.ticket_used);
		ticket_used.setTypeface(robotoLight);
		ticket_number = (TextView) findViewById(R.id.ticket_number);
		ticket_number.setTypeface(robotoLight);
		ticket_checksum = (TextView) findViewById(R.id.ticket_checksum);
		ticket_checksum.setTypeface(robotoLight);

		// load old configuration (without recreating the object?)
		// TODO: Replace this with Object retainers for api level > 11
		StateSafe old = (StateSafe)this.getLastNonConfigurationInstance();
		
		// Non-null only when the activity is recreated after a configuration change. Each value is
		// both shown and written back to its field, so a later retain or onResume still has it.
		if (old != null) {
			Log.d("TicketScan", "use prev config " + old.name_value);
			event = old.event;
			event_title.setText(old.event_value);
			event_name_value = old.event_value;
			
			event_tickets_scanned.setText(old.event_tickets_scanned);
			event_tickets_scanned_value = old.event_tickets_scanned;
			
			owner_name.setText(old.name_value);
			owner_name_value = old.name_value;
			
			ticket_price.setText(old.price_value);
			ticket_price_value = old.price_value;
			
			ticket_class.setText(old.class_value);
			ticket_class_value = old.class_value;
			
			ticket_used.setText(old.used_value);
			ticket_used_value = old.used_value;
			
			ticket_number.setText("" + old.number_value);
			ticket_number_value = old.number_value;
			
			ticket_checksum.setText(old.checksum_value);
			ticket_checksum_value = old.checksum_value;
			
			background.setBackgroundColor(old.background_color_value);
			background_color_value = old.background_color_value;
		}

		String xml_filename = getIntent().getStringExtra(C.F_EVENTLIST_FILENAME);
		eventid = getIntent().getLongExtra(C.F_EVENT_ID, -1);
		overwrite = getIntent().getBooleanExtra(C.F_EVENTLIST_MODE, false);
		data_connection = getIntent().getBooleanExtra(C.F_DATACONNECTION, false);
		ticketSource = getIntent().getIntExtra(C.F_EVENTLIST_FROM_SDCARD, C.FC_FROM_UNKNOWN);

		// init event to show
		if (event == null) {
			// Precedence: a file name wins over an event id. The remembered event is used only
			// when neither is given. An event restored from StateSafe skips all three.
			if (xml_filename != null) {
				Log.d("TicketScan", "parsing XML file " + xml_filename);
				
				// Parses synchronously. If no event results, initEvent shows the no-event text.
				event = FileHandler.parseXML(this, new File(xml_filename), overwrite);
				initEvent();
				
			} else if (eventid > 0) {

				// Without a data connection the stored event is loaded, as onHttpResponse does
				// when the download fails.
				if (data_connection) {
					Log.d("TicketScan",
							"Loading eventlist from tickets.example with username/password");
					try {
						// The response is handled later in onHttpResponse, not here. Missing
						// credentials are sent as empty strings.
						requestEventXML(prefs.getString("ct.de.username", ""),
								prefs.getString("ct.de.password", ""), eventid);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					event = database.getEvent(eventid);
					initEvent();
				}
			}
			// try to select last event
			else {
				// Example: a stored id of 7 loads event 7 from the database. The default 0 shows a
				// toast and starts LoginActivity. initEvent still runs afterwards and shows the
				// no-event text.
				Long last = prefs.getLong(LAST_EVENT, DEFAULT_LONG);
				if (last != DEFAULT_LONG) {
					Log.d("TicketScan", "Event ID of last used event: " + last);
					event = database.getEvent(last);
				} else {
					Toast no_last_event = Toast.makeText(context,
							R.string.no_prevoius_event, Toast.LENGTH_LONG);
					no_last_event.show();

					Intent intentEventListFile = new Intent(context,
							LoginActivity.class);
					context.startActivity(intentEventListFile);
				}
				initEvent();
			}
		}
		else {
			// For a restored event, initEvent rewrites the title and recounts scanned tickets from
			// the database.
			initEvent();
		}
	}

	/**
	 * get event title and tickets scanned.
	 * Must be called on application start or when new event is requested by user
	 */
	private void initEvent() {

		// database
		database = Database.getInstance(this);
		
		// Storing the id here means any later start without extras reopens this event. With no
		// event, the title turns red and the scan button grey.
		if (event != null) {

			// remember this event as last event
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(LAST_EVENT, event.getId());
			// commit writes synchronously, so the id is stored before initEvent continues.
			editor.commit();

			event_name_value = event.getTitle();
			event_title.setText(event.getTitle());
			
			event_tickets_scanned_value = getTicketScannedString(event);
			event_tickets_scanned.setText(event_tickets_scanned_value);

		} else {
			event_title.setText(getResources().getString(
					R.string.no_event_loaded));
			event_title.setTextColor(Color.RED);
			button.setBackgroundColor(Color.LTGRAY);
		}
	}

	/** 
	 * Get database instance
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The instance is fetched again on every start and resume, so the field is set before any
		// scan result is handled.
		database = Database.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		database = Database.getInstance(this);
		
		owner_name.setText(owner_name_value);
		
		// With an event, the count is recomputed from the database, so it reflects the stored
		// scans at resume time. Without one, the cached string is shown.
		if (event != null)
			event_tickets_scanned.setText(getTicketScannedString(event));	
		else
			event_tickets_scanned.setText(event_tickets_scanned_value);
		
		Log.d("TicketScan", event_tickets_scanned_value + " (onResume())");
		
		ticket_price.setText(ticket_price_value);
		ticket_number.setText(ticket_number_value);
		ticket_checksum.setText(ticket_checksum_value);
		ticket_class.setText(ticket_class_value);
		ticket_used.setText(ticket_used_value);
		// Expects a drawable resource id. The initial value 0 clears the background.
		background.setBackgroundResource(background_color_value);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Used for creation of Progress-Dialog 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case XML_PARSING_DIALOG:
			dialog = new ProgressDialog(this);
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	/**
	 * return string with on how many tickets already have been scanned
	 * 
	 * @param event
	 * @return
	 */
	private String getTicketScannedString(Event event) {
		
		// Example: 12 scanned out of 40 tickets gives "12 / 40 " followed by the tickets_scanned
		// text. It needs database set and a non-null event.
		return database.getNumberTicketsScanned(event.getId()) + " / "
				+ event.getTickets().size() + " "
				+ getResources().getString(R.string.tickets_scanned);
	}

	/**
	 * requests the event xml from the ticket server - Authentication with
	 * username/password
	 * 
	 * @param username
	 * @param password
	 * @param event_id
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private void requestEventXML(String username, String password, long event_id)
			throws ClientProtocolException, IOException {

		// The user name and password go into the parameter list and are also passed to AsyncHTTP
		// directly. The event id appears both as a parameter and in the query string.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		BasicNameValuePair usernameBasic = new BasicNameValuePair("user",
				username);
		params.add(usernameBasic);

		BasicNameValuePair passwordBasic = new BasicNameValuePair("pwd",
				password);
		params.add(passwordBasic);

		BasicNameValuePair event_id_basic = new BasicNameValuePair("eventid",
				"" + event_id);
		params.add(event_id_basic);

		final String url = EVENT_URL + "?eventid=" + event_id;

		AsyncHTTP http = new AsyncHTTP(this, params, username, password);
		// Nothing is returned here. The outcome comes back through onHttpResponse.
		http.execute(new URL(url));
	}
	
	/**
	 * result[0] holds the status code as text and result[1] the body. Any status other than 200
	 * falls back to the event with eventid already stored in the database.
	 */
	@Override
	public void onHttpResponse(String[] result) {
				
		// success
		if (Integer.parseInt(result[0]) == 200) { 
			event = FileHandler.parseXML(this, result[1], overwrite);
		} else {
			event = database.getEvent(eventid);
		}
		initEvent();	
	}

	/**
	 * Get the result of the scanning of the code (barcode or qr) This
	 * "intercepts" the android scan library Now it's possible to compute the
	 * result entirely in this activity without need of the original librarys
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Taken before any lookup, so the stored scan time is when the result arrived.
		long timeInMillis = System.currentTimeMillis();
		// Cancelled scans and other request codes are ignored, which leaves the screen unchanged.
		if (requestCode == ZBAR_SCANNER_REQUEST
				&& resultCode == Activity.RESULT_OK) {

			String contents = intent.getStringExtra("SCAN_RESULT");

			// -2 when the extra is missing, which falls through to QR_CODE.
			int symbol = intent.getIntExtra("SCAN_RESULT_TYPE", -2);

			// unknown symbol types are treated as QR codes
			String format = QR_CODE;

			// 64: ZBar QR code, 128: ZBar Code 128
			if (symbol == 64)
				format = QR_CODE;
			else if (symbol == 128)
				format = CODE_128;

			// Without a loaded event there is nothing to grade against, so the screen stays as is.
			if (contents != null && event != null) {
				Log.d("TicketScan", "getContents(): " + contents + ", Format: "
						+ format);

				// Three outcomes follow. An unused ticket is shown green and recorded. A used
				// ticket is shown yellow, recorded, counted as a conflict and marked by vibration.
				// An unknown code is shown red, marked by vibration, and nothing is recorded.
				Ticket ticket = database.getTicket(event, contents, format);

				if (ticket != null && !ticket.isUsed()) {

					background.setBackgroundResource(R.drawable.background_green);
					background_color_value = R.drawable.background_green;

					// The scan is stored with the current time and the used flag set. The
					// in-memory ticket keeps isUsed false, so the text below reads ticket_is_ok.
					long saveResult = database.insertScannedOn(
							ticket.getEvent(), ticket.getNumber(),
							timeInMillis, true);
					Log.d("TicketScan", "scannedOn " + timeInMillis + " ("
							+ saveResult + ")");
				} else if (ticket != null && ticket.isUsed()) {
					// already used
					background.setBackgroundResource(R.drawable.background_yellow);
					background_color_value = R.drawable.background_yellow;

					long saveResult = database.insertScannedOn(
							ticket.getEvent(), ticket.getNumber(),
							timeInMillis, true);
					
					// The conflict counter rises in the database and again on the ticket object
					// below. The object is also marked used for the detail texts.
					database.incrementConflict(ticket.getEvent(), ticket.getNumber());

					// Vibrate! Long vibration means ALARM!
					vibrator.vibrate(new long[] { 0, 150, 75, 500 }, -1);

					ticket.setConflict(ticket.getConflict() + 1);
					ticket.setUsed(true);
					Log.d("TicketScan", "scannedOn " + timeInMillis + " ("
							+ saveResult + ")");
				} else if (ticket == null) {
					background.setBackgroundResource(R.drawable.background_red);
					background_color_value = R.drawable.background_red;

					// Vibrator pattern: start at once, buzz 150 ms, pause 75 ms, buzz 500 ms. The
					// -1 means it does not repeat.
					vibrator.vibrate(new long[] { 0, 150, 75, 500 }, -1);
				}

				// Only the value fields are set from here on. The views are repainted by onResume,
				// which Android runs after onActivityResult when the scanner returns.
				if (ticket != null) {
					Log.d("TicketScan", "Ticket Name: " + ticket.getName());
					Log.d("TicketScan", "Ticket Number: " + ticket.getNumber());

					// May yield no class. The price and class texts below then fall back to empty
					// strings.
					TicketClass ticketclass = database.getTicketClass(
							event.getId(), ticket.getClassId());
		
					// set variables for cross-device requests (orientation: portrait <-> landscape)
					
					owner_name_value = ticket.getName();
					event_tickets_scanned_value = getTicketScannedString(event);
					
					// A ticket found already used was flagged used just above, so the yellow case
					// reads ticket_is_used and the green case ticket_is_ok.
					if (ticket.isUsed())
						ticket_used_value = getResources()
								.getString(
										R.string.ticket_is_used);
					else
						ticket_used_value = getResources()
								.getString(
										R.string.ticket_is_ok);
					
					// A free ticket shows the freeticket text even when its class has a price.
					if (ticket.isFreeticket())
						ticket_price_value = getResources().getString(
								R.string.freeticket);
					else if (ticketclass != null) 
						ticket_price_value = Utils.formatCurrency(ticketclass.getPrice());
					else 
						ticket_price_value = "";
					
					if (ticketclass != null) {
						ticket_class_value = ticketclass.getTitle();
					} else {
						ticket_class_value = "";
					}
					
					ticket_number_value = "" + ticket.getNumber();
					
					// All three branches take the same checksum; they differ only in what they
					// log.
					if (format.equals(CODE_128)) {
						ticket_checksum_value = ticket.getChecksum();
						Log.d("TicketScan", "Ticket Barcode: " + ticket.getBarcode());
					} else if (format.equals(QR_CODE)) {
						ticket_checksum_value = ticket.getChecksum();
						Log.d("TicketScan", "Ticket QR Code: " + ticket.getQrcode());
					} else {
						ticket_checksum_value = ticket.getChecksum();
					}
				} else {
					// set values for unknown ticket
					owner_name_value = contents;
					// The owner-name slot receives the raw scanned text, and the used slot reports
					// an unknown ticket. The ticket fields below are blanked so values from the
					// previous scan do not linger.
					ticket_used_value = getResources().getString(
							R.string.unknown_ticket);
					event_tickets_scanned_value = getTicketScannedString(event);
					
					// clear fields
					ticket_checksum_value = "";
					ticket_number_value = "";
					ticket_price_value = "";
					ticket_class_value = "";
				}
			}
		}
	}

	/**
	 * Implements onCreateOptionsMenu method of ActionBarSherlock for AppMenu
	 * using @link com.actionbarsherlock.view.Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Fills the action bar from R.menu.scan_menu. Returning true makes the menu visible.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.scan_menu, menu);
		return true;
	}

	/**
	 * Implements onOptionsItemSelected method of ActionBarSherlock
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent, intent_tickets;

		// Up navigation starts a new activity chosen by ticketSource instead of finishing this
		// one.
		switch (item.getItemId()) {

		// Actionbar back-button
		case android.R.id.home:
			// Back to event list
			if (ticketSource == C.FC_FROM_SD) {
				intent = new Intent(context, EventListActivity.class);
				startActivity(intent);
			}
			// Back to online event list
			else if (ticketSource == C.FC_FROM_API) {
				String username = prefs.getString("ct.de.username", null);
				String password = prefs.getString("ct.de.password", null);

				// Both credentials must be stored. Otherwise only a toast appears and the screen
				// stays.
				if (username != null && password != null) {

					intent = new Intent(context, EventListOnlineActivity.class);

					intent.putExtra(C.F_USERNAME,
							username);
					intent.putExtra(C.F_PASSWORD,
							password);

					startActivity(intent);
				} else
					Toast.makeText(this,
							"Username/Password not found. This SHOULD NOT happen.",
							Toast.LENGTH_LONG).show();
			} else {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.menu_ticketlist:
			// The ticket list needs an event id. Without a loaded event, a toast is shown instead.
			if (this.event != null) {
				intent_tickets = new Intent(context, TicketListActivity.class);
				intent_tickets.putExtra(C.F_EVENT_ID, event.getId());
				context.startActivity(intent_tickets);
			} else
				Toast.makeText(
						this,
						getResources().getString(
								R.string.no_event_loaded),
						Toast.LENGTH_SHORT).show();

			break;

		case R.id.menu_settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_about:
			Intent intentAbout = new Intent(this, AboutActivity.class);
			startActivity(intentAbout);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		
		// Every item handled above reports true. Unknown ids go to the superclass.
		return true;
	}

	/**
	 * Start scan as soon as button was pressed
	 */
	public View.OnClickListener button_handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (ScanActivity.this.isCameraAvailable()) {
				// start ZBar-Scanner for back-facing camera

				Intent intent = new Intent(act, ZBarScannerActivity.class);

				// Code 128 is added only when the pref_code128 setting is on. QR is always
				// enabled.
				boolean useCode128 = PreferenceManager.getDefaultSharedPreferences(act).getBoolean(
						"pref_code128", false);
				// 64: ZBar QR code, 128: ZBar Code 128
				int[] symbols = { 64 };
				if (useCode128)
					symbols = new int[] { 64, 128 };

				intent.putExtra("SCAN_MODES", symbols);
				// The result comes back to onActivityResult under ZBAR_SCANNER_REQUEST.
				startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
			} else {
				Toast.makeText(
						ScanActivity.this.act,
						getResources().getString(
								R.string.error_no_rear_facing_camera),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Check if device is able to provide a camera
	 * 
	 * @return boolean
	 */
	public boolean isCameraAvailable() {
		// FEATURE_CAMERA reports a camera facing away from the screen, which matches the
		// rear-camera error toast.
		return (getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA));
	}
}
