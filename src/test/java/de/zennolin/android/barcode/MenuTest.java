/*
 * Robolectric tests of the menu items and of Up navigation. They cover the ticket list and detail
 * screens reached from the scanner, settings and about, and where android.R.id.home leads from
 * each activity. setUp reuses ScanTest's preparation, so each test starts with a reset database,
 * event 4711 on the SD card and a camera. The helpers click a menu item through the activity's
 * shadow and return the intent it started. The tests then build the next activity from that intent
 * themselves.
 */
package de.zennolin.android.barcode;

import static de.zennolin.android.barcode.ScanTest.openFromSdCard;
import static de.zennolin.android.barcode.ScanTest.scan;
import static de.zennolin.android.barcode.ScanTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.zennolin.android.barcode.activity.AboutActivity;
import de.zennolin.android.barcode.activity.C;
import de.zennolin.android.barcode.activity.EventListActivity;
import de.zennolin.android.barcode.activity.EventListOnlineActivity;
import de.zennolin.android.barcode.activity.LoginActivity;
import de.zennolin.android.barcode.activity.ScanActivity;
import de.zennolin.android.barcode.activity.SettingsActivity;
import de.zennolin.android.barcode.activity.TicketDetailActivity;
import de.zennolin.android.barcode.activity.TicketListActivity;
import de.zennolin.android.barcode.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// A throwaway instance is enough, because ScanTest.setUp touches only the database, the SD
		// card and the package manager, not fields of its own instance.
		new ScanTest().setUp();
	}

	private static Intent menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		// Is null when the click started nothing, as with Up from the API scanner before
		// credentials are stored.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Reads which drawable resource the ticket_state background was created from. A row without a
	 * marker has a ColorDrawable instead, which is checked through getColor.
	 */
	private int markerOf(View row) {
		return shadowOf(row.findViewById(R.id.ticket_state).getBackground()).getCreatedFromResId();
	}

	@Test
	public void ticketListOpensTheDetailWhichDevalidatesAndRevalidates() {
		// Before any event is loaded, the ticket list item only toasts no_event_loaded.
		shadowOf(Robolectric.buildActivity(ScanActivity.class).setup().get()).clickMenuItem(R.id.menu_ticketlist);
		assertEquals(context.getString(R.string.no_event_loaded), ShadowToast.getTextOfLatestToast());

		ActivityController<ScanActivity> scanner = openFromSdCard("4711.xml", true);
		scan(scanner, "QR-4711-01", 64);
		scan(scanner, "QR-4711-01", 64);
		Intent listIntent = menu(scanner.get(), R.id.menu_ticketlist);
		// The list is started with the event id, not the file name.
		assertEquals(4711, listIntent.getLongExtra(C.F_EVENT_ID, 0));

		ActivityController<TicketListActivity> listController = Robolectric.buildActivity(TicketListActivity.class, listIntent).setup();
		ListView list = listController.get().getListView();
		// Three rows. Row 0 is the ticket scanned twice, with a yellow marker. Row 1 is unscanned,
		// with a transparent marker and the not-yet-scanned text. Row 2 is a free ticket whose
		// owner field shows the freeticket label in green_dark.
		assertEquals(3, list.getCount());
		View conflict = list.getAdapter().getView(0, null, list);
		assertEquals("Erika Mustermann", ((TextView) conflict.findViewById(R.id.ticket_owner)).getText().toString());
		assertEquals(R.drawable.background_yellow, markerOf(conflict));
		View unused = list.getAdapter().getView(1, null, list);
		assertEquals(context.getString(R.string.tickets_not_yet_scanned), ((TextView) unused.findViewById(R.id.ticket_scannedOn)).getText().toString());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) unused.findViewById(R.id.ticket_state).getBackground()).getColor());
		TextView free = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.ticket_owner);
		assertEquals(context.getString(R.string.freeticket), free.getText().toString());
		assertEquals(context.getColor(R.color.green_dark), free.getCurrentTextColor());

		shadowOf(list).performItemClick(1);
		Intent detailIntent = shadowOf(listController.get()).getNextStartedActivity();
		// The detail screen takes the ticket number and the event id under these literal extra
		// keys.
		assertEquals(471102, detailIntent.getIntExtra("de.zennolin.android.barcode.ticket.number", 0));
		assertEquals(4711, detailIntent.getLongExtra("de.zennolin.android.barcode.ticket.event", 0));

		// Paused while the detail screen runs. The resume below then shows the changed row, so the
		// list reloads its data on resume.
		listController.pause();
		TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, detailIntent).setup().get();
		assertEquals("Sommerkonzert", text(detail, R.id.event_name));
		assertEquals("Max Mustermann", text(detail, R.id.owner_name));
		assertEquals("Stehplatz", text(detail, R.id.ticket_class));
		assertEquals("12,50\u00a0€", text(detail, R.id.ticket_price));
		assertEquals("C3D4", text(detail, R.id.ticket_checksum));
		// Empty here for an unscanned ticket, while the list row shows tickets_not_yet_scanned.
		assertEquals("", text(detail, R.id.ticket_scannedOn));
		Button mark = (Button) detail.findViewById(R.id.manual_scan_button);
		assertEquals(context.getString(R.string.ticket_devalidate), mark.getText().toString());

		// Pressing ticket_devalidate marks the ticket used with a scan time. The label flips to
		// ticket_revalidate and the scannedOn text starts with the devalidated string.
		mark.performClick();
		Database database = Database.getInstance(context);
		assertTrue(database.getTicket(4711, 471102).isUsed());
		assertTrue(database.getTicket(4711, 471102).getScannedOn() > 0);
		assertEquals(context.getString(R.string.ticket_revalidate), mark.getText().toString());
		assertTrue(text(detail, R.id.ticket_scannedOn).startsWith(context.getString(R.string.devalidated)));

		// After resume, row 1 carries the green marker and a scan time in place of the
		// not-yet-scanned text.
		listController.resume();
		list = listController.get().getListView();
		View devalidated = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.background_green, markerOf(devalidated));
		assertFalse(context.getString(R.string.tickets_not_yet_scanned)
				.equals(((TextView) devalidated.findViewById(R.id.ticket_scannedOn)).getText().toString()));

		// A second press undoes it: the ticket is unused, scannedOn is 0 and the label reads
		// ticket_devalidate again.
		mark.performClick();
		assertFalse(database.getTicket(4711, 471102).isUsed());
		assertEquals(0, database.getTicket(4711, 471102).getScannedOn());
		assertEquals(context.getString(R.string.ticket_devalidate), mark.getText().toString());

		// A ticket that the database doesn't return opens an empty screen
		TicketDetailActivity unknown = Robolectric.buildActivity(TicketDetailActivity.class).setup().get();
		// With no extras, the title falls back to the ticket_detail string.
		assertEquals(context.getString(R.string.ticket_detail), unknown.getTitle().toString());
		assertEquals("", text(unknown, R.id.owner_name));
	}

	@Test
	public void settingsSwitchOnCode128AndAboutNamesTheApp() {
		ActivityController<ScanActivity> scanner = openFromSdCard("4711.xml", true);
		Intent settingsIntent = menu(scanner.get(), R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), target(settingsIntent));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		// The first preference row stores pref_code128 true in the default shared preferences, and
		// ScanActivity reads it on the next scan.
		shadowOf(settings.getListView()).performItemClick(0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_code128", false));
		// With the preference on, the scan request asks for modes {64, 128}, and a type-128 scan
		// of the numeric code finds the ticket.
		assertArrayEquals(new int[] { 64, 128 }, scan(scanner, "4711010001", 128).getIntArrayExtra("SCAN_MODES"));
		assertEquals("Erika Mustermann", text(scanner.get(), R.id.owner_name));

		Intent aboutIntent = menu(scanner.get(), R.id.menu_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		// The about text is the app name, a space and the versionName, which is 1.0 in the test
		// build.
		assertEquals(context.getString(R.string.app_name) + " 1.0", text(about, R.id.about_text));
	}

	@Test
	public void upGoesWhereTheEventCameFrom() {
		// From an SD-card event, Up returns to EventListActivity.
		assertEquals(EventListActivity.class.getName(), target(menu(openFromSdCard("4711.xml", true).get(), android.R.id.home)));

		// From an API event, Up needs stored credentials. With none, it starts nothing and only
		// toasts.
		ScanActivity fromApi = scannerFrom(C.FC_FROM_API);
		shadowOf(fromApi).clickMenuItem(android.R.id.home);
		assertNull(shadowOf(fromApi).getNextStartedActivity());
		assertTrue(ShadowToast.showedToast("Username/Password not found. This SHOULD NOT happen."));
		// Once a username and password are stored under ct.de.username and ct.de.password, Up
		// starts EventListOnlineActivity and passes the stored password along.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ct.de.username", "demo")
				.putString("ct.de.password", "geheim").commit();
		Intent online = menu(fromApi, android.R.id.home);
		assertEquals(EventListOnlineActivity.class.getName(), target(online));
		assertEquals("geheim", online.getStringExtra(C.F_PASSWORD));

		// An unknown source leads to LoginActivity, and so does Up from the SD-card list.
		assertEquals(LoginActivity.class.getName(), target(menu(scannerFrom(C.FC_FROM_UNKNOWN), android.R.id.home)));
		assertEquals(LoginActivity.class.getName(),
				target(menu(Robolectric.buildActivity(EventListActivity.class).setup().get(), android.R.id.home)));
		// With no active network, the next activity started from the online list is LoginActivity
		// too.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(LoginActivity.class.getName(),
				target(menu(Robolectric.buildActivity(EventListOnlineActivity.class).setup().get(), android.R.id.home)));

		// The ticket list and detail screens start nothing on Up. They finish, which returns to
		// whatever started them.
		Intent listIntent = new Intent(context, TicketListActivity.class).putExtra(C.F_EVENT_ID, 4711L);
		TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class, listIntent).setup().get();
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.isFinishing());
		Intent detailIntent = new Intent(context, TicketDetailActivity.class)
				.putExtra("de.zennolin.android.barcode.ticket.number", 471101)
				.putExtra("de.zennolin.android.barcode.ticket.event", 4711L);
		TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, detailIntent).setup().get();
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}

	/**
	 * Gives no mode extra, so only the source decides where Up leads.
	 */
	private ScanActivity scannerFrom(int source) {
		Intent intent = new Intent(context, ScanActivity.class);
		intent.putExtra(C.F_EVENTLIST_FILENAME, "4711.xml");
		intent.putExtra(C.F_EVENTLIST_FROM_SDCARD, source);
		return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
	}
}
