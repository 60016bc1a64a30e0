package com.syvetix.android.qnote.alerts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Only onBind is declared, so clients cannot bind to this service.
 */
public class AlertService extends Service {
	
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}
}
