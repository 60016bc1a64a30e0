package com.syvetix.android.richtexteditor.util;

import android.util.Log;

/**
 * Logging for the editor library, straight to android.util.Log.
 */
public class DebugLog {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
