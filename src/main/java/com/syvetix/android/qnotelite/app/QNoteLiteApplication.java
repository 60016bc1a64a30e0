/*
 * Runs the base application with the license flag set to rejected at construction.
 */
package com.syvetix.android.qnotelite.app;

import com.syvetix.android.qnote.app.LicenseFlags;
import com.syvetix.android.qnote.app.QNoteApplication;

public class QNoteLiteApplication extends QNoteApplication {
	public QNoteLiteApplication() {
		super();
		LicenseFlags.licenseRejected = true;
	}
}
