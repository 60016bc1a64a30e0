/*
 * Static, process-wide flags for license check results; every field starts false.
 */
package com.syvetix.android.qnote.app;

public class LicenseFlags {
	public static boolean licenseRejected = false;
	public static boolean licenseUnknown = false;
	public static boolean licenseGranted = false;
}
