/*
 * Robolectric tests of the online path against a SellerServer that serves TestData.SELLER_DATA on
 * port 443 for the whole class. Login stores the credentials and opens EventListOnlineActivity,
 * which loads the user's events off the main thread. Picking an event downloads it into
 * ScanActivity. Further tests cover a wrong password, an unreachable server and offline use of
 * events already stored. waitFor polls while draining the main looper, because the request results
 * reach the UI only through that queue.
 */
package de.zennolin.android.barcode;

import static de.zennolin.android.barcode.ScanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.zennolin.android.barcode.activity.C;
import de.zennolin.android.barcode.activity.EventListOnlineActivity;
import de.zennolin.android.barcode.activity.LoginActivity;
import de.zennolin.android.barcode.activity.ScanActivity;
import de.zennolin.android.barcode.database.Database;
import de.zennolin.android.barcode.database.FileHandler;
import de.zennolin.android.barcode.model.SmallEvent;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seller.SellerServer;

/** The seller stand-in serves TLS from the JDK, whose handshake fails with Conscrypt installed. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnlineTest {

	private static SellerServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * One server serves the whole class. unreachableSellerClosesTheList stops it and restarts it
	 * in its finally block, so later tests still find it.
	 */
	@BeforeClass
	public static void startSeller() throws Exception {
		server = SellerServer.start(TestData.SELLER_DATA, 443);
	}

	@AfterClass
	public static void stopSeller() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		TestData.resetDatabase();
	}

	/** Lets the request's background thread finish and its result reach the main looper. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 seconds, each followed by running the queued
		// main-looper work. The final assert reports the timeout plainly instead of letting a
		// later assertion fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer from the seller stand-in", done.getAsBoolean());
	}

	/**
	 * Fills the login form and presses the button, then returns the intent LoginActivity started
	 * for the test to build.
	 */
	private Intent login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		return shadowOf(login).getNextStartedActivity();
	}

	private ListView loadedList(EventListOnlineActivity events) throws InterruptedException {
		ListView list = (ListView) events.findViewById(R.id.eventlist);
		// The adapter is set only once the event request has answered, so its presence means the
		// list has loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private int positionOf(ListView list, long eventId) {
		for (int i = 0; i < list.getCount(); i++)
			if (((SmallEvent) list.getItemAtPosition(i)).eventId == eventId)
				return i;
		throw new AssertionError(eventId + " not listed");
	}

	@Test
	public void loginListsTheUsersEvents() throws Exception {
		// Login passes the username as an extra and stores the password under ct.de.password,
		// where ScanActivity's Up reads it later.
		Intent intent = login("demo", "geheim");
		assertEquals(EventListOnlineActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("demo", intent.getStringExtra(C.F_USERNAME));
		assertEquals("geheim", PreferenceManager.getDefaultSharedPreferences(context).getString("ct.de.password", null));

		ListView list = loadedList(Robolectric.buildActivity(EventListOnlineActivity.class, intent).setup().get());
		assertEquals(2, list.getCount());
		// Event 4711 shows its name and time and can be picked. 4712 shows event_open in grey
		// 0xFFCCCCCC and is disabled.
		int closed = positionOf(list, 4711);
		View row = list.getAdapter().getView(closed, null, list);
		assertEquals("Sommerkonzert", ((TextView) row.findViewById(R.id.eventlist_name)).getText().toString());
		assertEquals("20:00 Uhr", ((TextView) row.findViewById(R.id.eventlist_time)).getText().toString());
		assertTrue(list.getAdapter().isEnabled(closed));

		int open = positionOf(list, 4712);
		TextView openLabel = (TextView) list.getAdapter().getView(open, null, list).findViewById(R.id.eventlist_closed);
		assertEquals(context.getString(R.string.event_open), openLabel.getText().toString());
		assertEquals(0xFFCCCCCC, openLabel.getCurrentTextColor());
		assertFalse(list.getAdapter().isEnabled(open));
	}

	@Test
	public void pickedEventIsDownloadedIntoTheScanner() throws Exception {
		EventListOnlineActivity events = Robolectric.buildActivity(EventListOnlineActivity.class, login("demo", "geheim"))
				.setup().get();
		ListView list = loadedList(events);
		// Picking starts ScanActivity with the event id, mode true, the FC_FROM_API source and
		// F_DATACONNECTION true.
		shadowOf(list).performItemClick(positionOf(list, 4711));
		Intent intent = shadowOf(events).getNextStartedActivity();
		assertEquals(4711, intent.getLongExtra(C.F_EVENT_ID, 0));
		assertTrue(intent.getBooleanExtra(C.F_EVENTLIST_MODE, false));
		assertEquals(C.FC_FROM_API, intent.getIntExtra(C.F_EVENTLIST_FROM_SDCARD, 0));
		assertTrue(intent.getBooleanExtra(C.F_DATACONNECTION, false));

		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		// The scanner downloads the event in the background. Once its title appears, the event is
		// stored in the database.
		waitFor(() -> "Sommerkonzert".equals(text(scan, R.id.event_name)));
		assertEquals("0 / 3 Tickets gescannt", text(scan, R.id.event_ticketcount));
		assertTrue(Database.getInstance(context).isEventKnown(4711));

		// A failed download falls back to the stored event
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ct.de.password", "falsch").commit();
		// Only the stored password has changed and the intent is reused, so this download fails
		// while the title still appears.
		ScanActivity fallback = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		waitFor(() -> "Sommerkonzert".equals(text(fallback, R.id.event_name)));
	}

	@Test
	public void wrongPasswordClosesTheList() throws Exception {
		EventListOnlineActivity events = Robolectric.buildActivity(EventListOnlineActivity.class, login("demo", "falsch"))
				.setup().get();
		// The list finishes itself after the credentials error. isFinishing is polled because the
		// answer arrives asynchronously.
		waitFor(events::isFinishing);
		assertEquals(context.getString(R.string.http_error_credentials), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableSellerClosesTheList() throws Exception {
		// A stopped server makes the connection fail, which yields http_error_unknown. The finally
		// block restarts it even when an assert fails.
		server.stop();
		try {
			EventListOnlineActivity events = Robolectric.buildActivity(EventListOnlineActivity.class, login("demo", "geheim"))
					.setup().get();
			waitFor(events::isFinishing);
			assertEquals(context.getString(R.string.http_error_unknown), ShadowToast.getTextOfLatestToast());
		} finally {
			startSeller();
		}
	}

	@Test
	public void offlineTheStoredEventsOpenInTheScanner() throws Exception {
		// Stores event 4711 up front, because offline the list can only offer events already
		// stored.
		FileHandler.parseXML(context, TestData.eventXml("demo", 4711), true);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectivityManager report no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		EventListOnlineActivity events = Robolectric.buildActivity(EventListOnlineActivity.class, login("demo", "geheim"))
				.setup().get();
		// Offline, the list toasts no_network_available and shows the one stored event.
		assertEquals(context.getString(R.string.no_network_available), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) events.findViewById(R.id.eventlist);
		assertEquals(1, list.getCount());

		// Tapping a stored event offline raises a dialog. Its positive button starts the scanner
		// with F_DATACONNECTION false.
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(events).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra(C.F_DATACONNECTION, true));

		// Without a connection the scanner shows the stored event at once, with no wait.
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		assertEquals("Sommerkonzert", text(scan, R.id.event_name));
		assertEquals("0 / 3 Tickets gescannt", text(scan, R.id.event_ticketcount));
	}
}
