/*
 * onHandleIntent has an empty body, so each queued intent is consumed with no effect; the
 * constructor gives IntentService a null name.
 */
package com.syvetix.android.qnote.alerts;

import android.app.IntentService;
import android.content.Intent;

public class DismissAllAlarmsService extends IntentService{
	protected void onHandleIntent(Intent intent) {
	}

	public DismissAllAlarmsService() {
		super(null);
	}
}
