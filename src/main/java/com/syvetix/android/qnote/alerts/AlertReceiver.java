/*
 * Turns an alert broadcast into a status-bar notification whose tap opens the note on the home
 * screen. The ACT_ID extra is used as both the PendingIntent request code and the notification id.
 * So a second alert with the same ACT_ID replaces the earlier notification and refreshes the
 * earlier PendingIntent's extras.
 */
package com.syvetix.android.qnote.alerts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.appwidget.NoteIntents;
import com.syvetix.android.qnote.util.DebugLog;

public class AlertReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		long actId;
		long noteId;
		long folderId;
		String title;
		String alertText;
		DebugLog.debug("AlertReceiver", "onReceive: a=" + intent.getAction() +" "+intent.toString());
		actId= intent.getExtras().getLong("ACT_ID");
		noteId= intent.getExtras().getLong("NOTE_ID");
		folderId= intent.getExtras().getLong("FOLDER_ID");
		title= intent.getExtras().getString("TITLE");
		alertText= intent.getExtras().getString("TEXT");

		Intent viewIntent = NoteIntents.createViewIntent(context, noteId, folderId);

		// Put calling activity info into the intent to pass back for activity call
		viewIntent.putExtra("ACT_ID", actId);
		viewIntent.putExtra("FROM_ALARM",true);  
	
		// FLAG_UPDATE_CURRENT makes a repeat with the same request code overwrite the extras of
		// the existing PendingIntent, so a tap delivers the newest NOTE_ID and FOLDER_ID.
		PendingIntent pi=PendingIntent.getActivity(context, (int) actId, viewIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);		

		NotificationManager mgr=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b=new Notification.Builder(context);

		b.setSmallIcon(R.drawable.app_notes);
		b.setContentTitle(title);
		b.setContentText(alertText);
		b.setTicker(alertText);
		b.setContentIntent(pi);
		
		// Do alarms have a sound attached?
		int defaults=0; 
		// Sound is added only when ALARM is true, and VIBRATE is checked only in that case.
		// VIBRATE without ALARM leaves defaults at 0, which gives a silent notification.
		if( intent.getExtras().getBoolean("ALARM")){
			if( intent.getExtras().getBoolean("VIBRATE")){
				defaults=Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			}else{
				defaults=Notification.DEFAULT_SOUND ;				
			}
		}
		b.setDefaults(defaults);
		
		mgr.notify((int)actId, b.getNotification());
	}
}
