package de.zennolin.android.barcode;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared test set-up: the sample events of stubs/seller-data, the SD card and a fresh database.
 */
final class TestData {

	static final File SELLER_DATA = new File("stubs/seller-data");

	private TestData() {
	}

	/** The database and its helper are process-wide singletons; drop them so a test starts empty. */
	static void resetDatabase() throws Exception {
		for (String name : new String[] { "Database", "Database$DBOpenHelper" }) {
			Field instance = Class.forName("de.zennolin.android.barcode.database." + name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	static String eventXml(String user, long eventId) throws IOException {
		return new String(Files.readAllBytes(new File(SELLER_DATA, user + "/" + eventId + ".xml").toPath()),
				StandardCharsets.UTF_8);
	}

	/** Mounts the SD card and writes the file into its /cortex-tickets folder. */
	static void putOnSdCard(String fileName, String xml) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "cortex-tickets");
		folder.mkdirs();
		Files.write(new File(folder, fileName).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}
}
