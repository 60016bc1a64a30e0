/*
 * Links the home-screen widget lifecycle to WidgetManager. System updates and the custom
 * WIDGET_UPDATE broadcast both refresh widgets through updateWidgets; deletions remove widget
 * state; onDisabled stops the list service. The nested WidgetService gets each widget's factory
 * from WidgetManager and opens a note when started with an intent that has data.
 */
package com.syvetix.android.qnote.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.syvetix.android.qnote.util.DebugLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class QNoteAppWidgetProvider extends AppWidgetProvider {

	/**
	 * The action string here must match the one onReceive compares against, or the refresh is
	 * ignored.
	 */
	public static Intent createUpdateIntent(Context context) {
		Intent intent = new Intent(context, QNoteAppWidgetProvider.class);
		intent.setAction("com.syvetix.android.qnote.WIDGET_UPDATE");
		return intent;
	}

	public static class WidgetService extends RemoteViewsService
	{
		@Override
	    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
			WidgetManager.getInstance().dump(fd,writer,args);
	    }

		@Override
		public RemoteViewsFactory onGetViewFactory(Intent intent) {
	    	// If the widget id extra is missing, no factory is created and null is returned.
	    	int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	    	if(id == -1){
	    		return null;
	    	} else {	    		
					return WidgetManager.getInstance().getOrCreateWidget(this, id);
	    	}
		}		
	
		@Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
			// Only intents with a data URI open a note. START_NOT_STICKY keeps the system from
			// restarting the service with a null intent after it is killed.
			if(intent.getData() != null){
				NoteWidget.openNoteFromIntent(this, intent);
			}
	        
	        return START_NOT_STICKY;
	    }
	 }     
    
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		DebugLog.debug("QNoteAppWidgetProvider", "onDeleted");
		WidgetManager.getInstance().removeWidgets(context, appWidgetIds);
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		DebugLog.debug("QNoteAppWidgetProvider", "onDisabled");
		
		Intent widgetIntent = new Intent(context, WidgetService.class);
		context.stopService(widgetIntent);
		super.onDisabled(context);
	}
	
	@Override
	public void onEnabled(Context context) {
		DebugLog.debug("QNoteAppWidgetProvider", "onEnabled");
		super.onEnabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.debug("QNoteAppWidgetProvider", "onReceive");
		super.onReceive(context, intent);
		// super.onReceive has already handled the standard widget actions. The custom action looks
		// up every id of this provider and refreshes them all, not just one.
		if ("com.syvetix.android.qnote.WIDGET_UPDATE".equals(intent.getAction())) {
			DebugLog.debug("QNoteAppWidgetProvider", " onReceive update");
            ComponentName widget = new ComponentName(context.getPackageName(), getClass().getName());
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = mgr.getAppWidgetIds(widget);
            
            WidgetManager.getInstance().updateWidgets(context,appWidgetIds);
		} 
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		DebugLog.debug("QNoteAppWidgetProvider", "onUpdate");

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		WidgetManager.getInstance().updateWidgets(context,appWidgetIds);
	}
}
