/*
 * Robolectric tests for the SD-card event list. LoginActivity's SD-card button asks for
 * EventListActivity with a result. The list shows only event files it can parse, and tapping a row
 * starts ScanActivity with file name, mode and source extras. An event that is already stored
 * first asks whether to update or reread. Each test starts from a reset database with the camera
 * feature switched on.
 */
package de.zennolin.android.barcode;

import static de.zennolin.android.barcode.ScanTest.openFromSdCard;
import static de.zennolin.android.barcode.ScanTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.zennolin.android.barcode.activity.C;
import de.zennolin.android.barcode.activity.EventListActivity;
import de.zennolin.android.barcode.activity.LoginActivity;
import de.zennolin.android.barcode.activity.ScanActivity;
import de.zennolin.android.barcode.database.Database;
import de.zennolin.android.barcode.model.Ticket;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The second half of the first test shows that an event already stored turns a tap into a
		// dialog, so stored events are cleared first.
		TestData.resetDatabase();
		// Without this feature the scan button refuses to start the scanner, as
		// ScanTest.withoutCameraNoScannerStarts shows.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/** Presses the SD-card button and starts the list the way LoginActivity asks for it. */
	private ShadowActivity.IntentForResult openList(LoginActivity login) {
		login.findViewById(R.id.button_sdcard).performClick();
		// Returns the pending request instead of running it, so each test builds EventListActivity
		// from request.intent itself.
		return shadowOf(login).getNextStartedActivityForResult();
	}

	/**
	 * Finds the row by file name because the list order is not asserted. A file that is missing
	 * fails the test rather than returning -1.
	 */
	private int positionOf(ListView list, String fileName) {
		for (int i = 0; i < list.getCount(); i++)
			if (((File) list.getItemAtPosition(i)).getName().equals(fileName))
				return i;
		throw new AssertionError(fileName + " not listed");
	}

	@Test
	public void sdCardListOpensTheTappedEventInTheScanner() throws Exception {
		// Four files go on the card: two valid events under different extensions, one .xml that
		// cannot be parsed and one .txt. The count of 2 below shows that .xml and .ctt are both
		// accepted and the other two are dropped.
		TestData.putOnSdCard("4711.xml", TestData.eventXml("demo", 4711));
		TestData.putOnSdCard("4712.ctt", TestData.eventXml("demo", 4712));
		TestData.putOnSdCard("kaputt.xml", "kein XML");
		TestData.putOnSdCard("notiz.txt", "keine Eventdatei");
		ShadowActivity.IntentForResult request = openList(Robolectric.buildActivity(LoginActivity.class).setup().get());
		// 100 is the request code LoginActivity uses for the SD-card list.
		assertEquals(100, request.requestCode);

		EventListActivity events = Robolectric.buildActivity(EventListActivity.class, request.intent).setup().get();
		ListView list = (ListView) events.findViewById(R.id.eventlist);
		assertEquals(2, list.getCount());
		int position = positionOf(list, "4711.xml");
		// A null convertView makes the adapter build a fresh row, as it does for a first display.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals("Sommerkonzert", ((TextView) row.findViewById(R.id.eventlist_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.eventlist_date)).getText().toString().endsWith("2025"));
		assertEquals("20:00 Uhr", ((TextView) row.findViewById(R.id.eventlist_time)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.eventlist_closed)).getText().toString());
		assertEquals(255, ((ImageView) row.findViewById(R.id.eventlist_icon)).getImageAlpha());

		// A first tap on an event not yet stored goes straight to ScanActivity with mode true and
		// the FC_FROM_SD source.
		shadowOf(list).performItemClick(position);
		Intent scan = shadowOf(events).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("4711.xml", scan.getStringExtra(C.F_EVENTLIST_FILENAME));
		assertTrue(scan.getBooleanExtra(C.F_EVENTLIST_MODE, false));
		assertEquals(C.FC_FROM_SD, scan.getIntExtra(C.F_EVENTLIST_FROM_SDCARD, 0));

		// A known event asks first: update keeps the scans
		Robolectric.buildActivity(ScanActivity.class, scan).setup();
		// Building ScanActivity with that intent has stored the event, so this second tap on the
		// same row finds it known.
		shadowOf(list).performItemClick(position);
		// Runs work queued on the main looper so the dialog exists before getLatestDialog fetches
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling again lets the button's click handler start the scanner.
		shadowOf(Looper.getMainLooper()).idle();
		scan = shadowOf(events).getNextStartedActivity();
		assertEquals("4711.xml", scan.getStringExtra(C.F_EVENTLIST_FILENAME));
		// The negative button chose update, which sends mode false instead of the first load's
		// true. updateKeepsTheScansWhileRereadReplacesTheRows shows what each mode does to the
		// stored rows.
		assertFalse(scan.getBooleanExtra(C.F_EVENTLIST_MODE, true));
	}

	/**
	 * A depth-first search for a TextView whose text equals the given string exactly. It returns
	 * null when none matches, so a caller can assert that text is present without knowing the view
	 * id.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void withoutEventFilesTheListEndsAndLoginSaysSo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// Before any file is on the card, the list toasts no_external_storage but does not finish.
		EventListActivity unmounted = Robolectric.buildActivity(EventListActivity.class, openList(login).intent).setup().get();
		assertEquals(login.getString(R.string.no_external_storage), ShadowToast.getTextOfLatestToast());
		assertFalse(unmounted.isFinishing());

		// With only a non-event file, the list finishes at once with RESULT_CANCELED.
		TestData.putOnSdCard("notiz.txt", "keine Eventdatei");
		ShadowActivity.IntentForResult request = openList(login);
		EventListActivity empty = Robolectric.buildActivity(EventListActivity.class, request.intent).setup().get();
		assertTrue(empty.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

		// Hands that cancelled result back to LoginActivity, which then shows no_xml_files_found
		// somewhere in its window.
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(findText(login.getWindow().getDecorView(), login.getString(R.string.no_xml_files_found)));
	}

	@Test
	public void updateKeepsTheScansWhileRereadReplacesTheRows() throws Exception {
		String xml = TestData.eventXml("demo", 4711);
		TestData.putOnSdCard("4711.xml", xml);
		ActivityController<ScanActivity> first = openFromSdCard("4711.xml", true);
		// Two scans of the same code leave the ticket used with conflict 1. Its scannedOn is kept
		// to compare after the update.
		scan(first, "QR-4711-01", 64);
		scan(first, "QR-4711-01", 64);
		Database database = Database.getInstance(context);
		long scannedOn = database.getTicket(4711, 471101).getScannedOn();

		// Changes the ticket's name and checksum in the file, so the test can tell which fields
		// each mode rewrites.
		TestData.putOnSdCard("4711.xml", xml.replace("Erika Mustermann", "Erika Musterfrau").replace("A1B2", "Z9Y8"));
		// Mode false (update): name and checksum come from the file, while used, scannedOn and
		// conflict keep their scanned values.
		openFromSdCard("4711.xml", false);
		Ticket updated = database.getTicket(4711, 471101);
		assertEquals("Erika Musterfrau", updated.getName());
		assertEquals("Z9Y8", updated.getChecksum());
		assertTrue(updated.isUsed());
		assertEquals(scannedOn, updated.getScannedOn());
		assertEquals(1, updated.getConflict());

		// Mode true (reread): the file's data replaces the row, so the ticket is unused again and
		// scannedOn and conflict are back to 0.
		openFromSdCard("4711.xml", true);
		Ticket reread = database.getTicket(4711, 471101);
		assertEquals("Erika Musterfrau", reread.getName());
		assertFalse(reread.isUsed());
		assertEquals(0, reread.getScannedOn());
		assertEquals(0, reread.getConflict());
	}
}
