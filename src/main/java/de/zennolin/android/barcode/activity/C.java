/*
 * Holds the constants the activities share: Intent extra and Bundle keys, each prefixed with the
 * package name, the ticket folder on external storage, the event list endpoint and the codes that
 * tell ScanActivity where its data comes from.
 */
package de.zennolin.android.barcode.activity;

/*
 * Sammlung aller Konstanten
 * 
 * Die für die Filter verwendeten Strings beginnen mit dem Paketnamen.
 * 
 */
public class C
{
	public static final String TAG = "BARCODE";

	/**
	 * EventListActivity appends this to the external storage root and creates the folder if it is
	 * missing.
	 */
	public static final String XML_FILES_LOCATION = "/cortex-tickets";

	/**
	 * The type differs by use: it holds a boolean in the ModeDialog Bundle but an int FC_* code in
	 * the ScanActivity Intent.
	 */
	public static final String F_EVENTLIST_FROM_SDCARD = "de.zennolin.android.barcode.eventlist.fromsdcard";
	public static final String F_EVENTLIST_FILENAME = "de.zennolin.android.barcode.eventlist.filename";
	public static final String F_EVENTLIST_MODE = "de.zennolin.android.barcode.eventlist.mode";
	public static final String F_DATACONNECTION = "de.zennolin.android.barcode.dataconnection";

	public static final String F_EVENT_ID = "de.zennolin.android.barcode.event.id";

	public static final String F_USERNAME = "de.zennolin.android.barcode.username";
	public static final String F_PASSWORD = "de.zennolin.android.barcode.password";

	public static final String EVENTLIST_URL = "https://vendor.example/seller/application_web_interface/eventList.php";

	public static final int FC_FROM_API = 1001;
	public static final int FC_FROM_SD = 1002;
	public static final int FC_FROM_UNKNOWN = 1003;

}
