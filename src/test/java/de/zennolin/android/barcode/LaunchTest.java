/*
 * Checks that a launcher start of ScanActivity without any event named shows the no_prevoius_event
 * toast and forwards to LoginActivity.
 */
package de.zennolin.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.zennolin.android.barcode.activity.LoginActivity;
import de.zennolin.android.barcode.activity.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherWithoutPreviousEventSendsUserToLogin() {
		// Mimics a tap on the launcher icon: ACTION_MAIN with CATEGORY_LAUNCHER and no extras
		// naming an event.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, launch).setup().get();

		assertEquals(scan.getString(R.string.no_prevoius_event), ShadowToast.getTextOfLatestToast());
		// The shadow only records the start request; LoginActivity itself does not run.
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
