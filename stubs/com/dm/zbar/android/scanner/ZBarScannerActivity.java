/*
 * Stand-in for the ZBar camera scanner, a device library that no package registry serves. There
 * is no camera here, so it answers every scan request with RESULT_CANCELED at once. The real
 * scanner returns the text in the extra SCAN_RESULT and the symbol type in SCAN_RESULT_TYPE
 * (64 QR code, 128 Code 128).
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
