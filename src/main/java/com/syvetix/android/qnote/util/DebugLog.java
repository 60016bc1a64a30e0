/*
 * Routes debug, verbose and error messages to Android's Log, but only while
 * LicenseFlags.licenseGranted is true; otherwise each call does nothing.
 */
package com.syvetix.android.qnote.util;

import android.util.Log;

import com.syvetix.android.qnote.app.LicenseFlags;

public class DebugLog {
	public static void debug (String className, String message) {
		// The flag is read on every call, so logging follows its current value.
		if (LicenseFlags.licenseGranted) {
			Log.d(className, message);
		}
	}
	
	public static void verbose (String className, String message) {
		if (LicenseFlags.licenseGranted) {
			Log.v(className, message);
		}
	}

	public static void error (String className, String message) {
		if (LicenseFlags.licenseGranted) {
			Log.e(className, message);
		}
	}

	public static void errorWithException (String className, String message, ClassCastException e) {
		if (LicenseFlags.licenseGranted) {
			Log.e(className, message, e);
		}
	}
}
