/*
 * Robolectric tests of ScanActivity, with static helpers the other test classes share.
 * openFromSdCard starts the scanner on an SD-card event file. scan presses the scan button and
 * answers the started request with a ZBar-style result. text reads a TextView. The tests cover the
 * green, yellow and red outcomes, which code type matches which ticket code, reopening the stored
 * event, a missing file, a device without a camera, and recreation. The shown background is read
 * from the StateSafe object ScanActivity retains across recreation.
 */
package de.zennolin.android.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import de.zennolin.android.barcode.activity.C;
import de.zennolin.android.barcode.activity.ScanActivity;
import de.zennolin.android.barcode.database.Database;
import de.zennolin.android.barcode.model.Ticket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** An empty database, event 4711 on the SD card and a camera. */
	@Before
	public void setUp() throws Exception {
		TestData.resetDatabase();
		TestData.putOnSdCard("4711.xml", TestData.eventXml("demo", 4711));
		// Without this feature the scan button only toasts, as withoutCameraNoScannerStarts shows.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/**
	 * reread true reads the file afresh, and false updates while keeping scan state. setup runs
	 * create, start and resume, so the event is loaded when this returns.
	 */
	static ActivityController<ScanActivity> openFromSdCard(String fileName, boolean reread) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class);
		intent.putExtra(C.F_EVENTLIST_FILENAME, fileName);
		intent.putExtra(C.F_EVENTLIST_MODE, reread);
		intent.putExtra(C.F_EVENTLIST_FROM_SDCARD, C.FC_FROM_SD);
		return Robolectric.buildActivity(ScanActivity.class, intent).setup();
	}

	/** Presses the scan button and answers the scanner's request the way ZBar does. */
	static Intent scan(ActivityController<ScanActivity> controller, String text, int type) {
		controller.get().findViewById(R.id.button_scan).performClick();
		// The order pause, receiveResult, resume follows the lifecycle around a started activity:
		// the scanner covers this one, its result is delivered, and this one comes back.
		Intent request = shadowOf(controller.get()).getNextStartedActivity();
		controller.pause();
		// SCAN_RESULT carries the code text and SCAN_RESULT_TYPE the reported type number.
		Intent result = new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_TYPE", type);
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, result);
		controller.resume();
		return request;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int shownBackground(ScanActivity activity) {
		// background_color_value holds the drawable resource id currently shown, or 0 when none
		// was set.
		return ((ScanActivity.StateSafe) activity.onRetainNonConfigurationInstance()).background_color_value;
	}

	@Test
	public void scanGradesTicketsGreenYellowAndRed() {
		ActivityController<ScanActivity> controller = openFromSdCard("4711.xml", true);
		ScanActivity scan = controller.get();
		Database database = Database.getInstance(context);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		assertEquals("Sommerkonzert", text(scan, R.id.event_name));
		assertEquals("0 / 3 Tickets gescannt", text(scan, R.id.event_ticketcount));

		// With default settings the request asks for mode 64 only.
		Intent request = scan(controller, "QR-4711-01", 64);
		assertEquals(ZBarScannerActivity.class.getName(), request.getComponent().getClassName());
		assertArrayEquals(new int[] { 64 }, request.getIntArrayExtra("SCAN_MODES"));
		// First scan: green, the count rises to 1, the ticket fields are filled, the ticket is
		// stored used with a scan time, and there is no vibration.
		assertEquals(R.drawable.background_green, shownBackground(scan));
		assertEquals("1 / 3 Tickets gescannt", text(scan, R.id.event_ticketcount));
		assertEquals("Erika Mustermann", text(scan, R.id.owner_name));
		assertEquals("12,50\u00a0€", text(scan, R.id.ticket_price));
		assertEquals("Stehplatz", text(scan, R.id.ticket_class));
		assertEquals("471101", text(scan, R.id.ticket_number));
		assertEquals("A1B2", text(scan, R.id.ticket_checksum));
		assertEquals(scan.getString(R.string.ticket_is_ok), text(scan, R.id.ticket_used));
		Ticket stored = database.getTicket(4711, 471101);
		assertTrue(stored.isUsed());
		assertTrue(stored.getScannedOn() > 0);
		assertTrue(!shadowOf(vibrator).isVibrating());

		// Second scan of the same code: yellow, conflict 1, ticket_is_used, the count stays at 1,
		// and the device vibrates.
		scan(controller, "QR-4711-01", 64);
		assertEquals(R.drawable.background_yellow, shownBackground(scan));
		assertEquals(1, database.getTicket(4711, 471101).getConflict());
		assertEquals(scan.getString(R.string.ticket_is_used), text(scan, R.id.ticket_used));
		assertEquals("1 / 3 Tickets gescannt", text(scan, R.id.event_ticketcount));
		assertTrue(shadowOf(vibrator).isVibrating());

		// A code no ticket carries turns red with unknown_ticket. The raw code shows in the owner
		// field and every other ticket field is cleared.
		scan(controller, "QR-FREMD", 64);
		assertEquals(R.drawable.background_red, shownBackground(scan));
		assertEquals(scan.getString(R.string.unknown_ticket), text(scan, R.id.ticket_used));
		assertEquals("QR-FREMD", text(scan, R.id.owner_name));
		assertEquals("", text(scan, R.id.ticket_number));
		assertEquals("", text(scan, R.id.ticket_checksum));
		assertEquals("", text(scan, R.id.ticket_price));
		assertEquals("", text(scan, R.id.ticket_class));
	}

	@Test
	public void codeTypeChoosesTheColumnAndFreeTicketsShowTheirLabel() {
		ActivityController<ScanActivity> controller = openFromSdCard("4711.xml", true);
		ScanActivity scan = controller.get();

		// The same text scanned as type 64 finds nothing and turns red, while type 128 finds
		// ticket 471103 and turns green. The type therefore picks which stored code is compared.
		scan(controller, "4711030003", 64);
		assertEquals(R.drawable.background_red, shownBackground(scan));

		scan(controller, "4711030003", 128);
		assertEquals(R.drawable.background_green, shownBackground(scan));
		assertEquals("Gast der Band", text(scan, R.id.owner_name));
		// A free ticket shows the freeticket label in place of a price.
		assertEquals(scan.getString(R.string.freeticket), text(scan, R.id.ticket_price));
		assertEquals("Loge", text(scan, R.id.ticket_class));

		// Without the code's type the lookup tries the QR code, then the barcode
		Database database = Database.getInstance(context);
		assertEquals(471103, database.getTicket(database.getEvent(4711), "4711030003").getNumber());
		assertEquals(471101, database.getTicket(database.getEvent(4711), "QR-4711-01").getNumber());
	}

	@Test
	public void loadedEventIsReopenedByALaterStartWithoutExtras() {
		// Loads the file and scans once, which leaves event 4711 stored with one ticket used.
		scan(openFromSdCard("4711.xml", true), "QR-4711-02", 64);

		// Without extras, ScanActivity reopens the stored event with its scan count and starts
		// nothing, unlike LaunchTest, where it forwards to LoginActivity.
		ScanActivity later = Robolectric.buildActivity(ScanActivity.class).setup().get();
		assertEquals("Sommerkonzert", text(later, R.id.event_name));
		assertEquals("1 / 3 Tickets gescannt", text(later, R.id.event_ticketcount));
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void fileWithoutEventShowsNoEventLoadedAndIgnoresScans() {
		// A file name that is not on the card leaves no event loaded, and the title shows
		// no_event_loaded in red.
		ActivityController<ScanActivity> controller = openFromSdCard("fehlt.xml", true);
		ScanActivity scan = controller.get();
		TextView title = (TextView) scan.findViewById(R.id.event_name);
		assertEquals(scan.getString(R.string.no_event_loaded), title.getText().toString());
		assertEquals(Color.RED, title.getCurrentTextColor());

		// A scan then changes nothing: the owner stays empty and no background is set (0).
		scan(controller, "QR-4711-01", 64);
		assertEquals("", text(scan, R.id.owner_name));
		assertEquals(0, shownBackground(scan));
	}

	@Test
	public void withoutCameraNoScannerStarts() {
		// Turned off after setUp turned it on, before the scanner is built.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		ScanActivity scan = openFromSdCard("4711.xml", true).get();
		// The button toasts error_no_rear_facing_camera and starts no scanner activity.
		scan.findViewById(R.id.button_scan).performClick();
		assertEquals(scan.getString(R.string.error_no_rear_facing_camera), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	@Test
	public void rotationKeepsTheShownValues() {
		ActivityController<ScanActivity> controller = openFromSdCard("4711.xml", true);
		scan(controller, "QR-4711-02", 64);

		// recreate() destroys and rebuilds the activity as a rotation does. The event, the last
		// ticket, the count and the background all come back.
		ScanActivity rotated = controller.recreate().get();
		assertEquals("Sommerkonzert", text(rotated, R.id.event_name));
		assertEquals("Max Mustermann", text(rotated, R.id.owner_name));
		assertEquals("C3D4", text(rotated, R.id.ticket_checksum));
		assertEquals("1 / 3 Tickets gescannt", text(rotated, R.id.event_ticketcount));
		assertEquals(R.drawable.background_green, shownBackground(rotated));
	}
}
