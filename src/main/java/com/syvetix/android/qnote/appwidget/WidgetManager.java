/*
 * Keeps one NoteWidget per app widget id and stores each widget's settings in a private
 * SharedPreferences file, keyed as field name, underscore, id. Callers go through the single
 * instance. getOrCreateWidget builds a widget and starts its load on first request, and
 * updateWidgets refreshes existing widgets or creates missing ones. removeWidgets stops a widget's
 * loader and clears its map entry and preferences. NoteWidget.load reads its settings back through
 * the static getters.
 */
package com.syvetix.android.qnote.appwidget;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvetix.android.qnote.util.DebugLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WidgetManager
{
    /**
     * Concurrent map from widget id, boxed as Integer, to its NoteWidget. It is static, so widgets
     * outlive any caller.
     */
    private static final Map widgets;
    private static final WidgetManager INSTANCE;

    static
    {
        widgets = new ConcurrentHashMap();
        INSTANCE = new WidgetManager();
    }

    private WidgetManager()
    {
    }

    private NoteWidget getWidget(int widgetId)
    {
        return (NoteWidget)widgets.get(widgetId);
    }

    public static WidgetManager getInstance()
    {
        return INSTANCE;
    }
    private void putWidget(int widgetId, NoteWidget widget)
    {
        widgets.put(Integer.valueOf(widgetId), widget);
    }
    /**
     * Stores the three settings under keys such as folderId_5 for widget 5; commit returns only
     * after the write reaches disk.
     */
    static void saveWidgetPrefs(Context context, int widgetId, String folderName,long folderId, long noteId)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvetix.android.qnote.widget.WidgetManager", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("folderName_" + widgetId, folderName)
                .putLong("folderId_" + widgetId, folderId)
                .putLong("noteId_" + widgetId, noteId)
                .commit();
    }
    /**
     * Removes every key ending in underscore plus the id. Widget 3 therefore clears folderId_3 but
     * not folderId_13, whose suffix is _13.
     */
    static void removeWidgetPrefs(Context context, int widgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvetix.android.qnote.widget.WidgetManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Iterator iterator = prefs.getAll().keySet().iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            String key = (String)iterator.next();
            if (key.endsWith("_" + widgetId))
                editor.remove(key);
        } while (true);
        editor.apply();
    }

    /**
     * Returns 0 when nothing is saved; getViewAt shows folder 0 as Main.
     */
    public static long getFolderId(Context context, int widgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvetix.android.qnote.widget.WidgetManager", Context.MODE_PRIVATE);
        return prefs.getLong("folderId_" + widgetId, 0);
    }

    /**
     * Returns -1 when nothing is saved.
     */
    public static long getNoteId(Context context, int widgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvetix.android.qnote.widget.WidgetManager", Context.MODE_PRIVATE);
        return prefs.getLong("noteId_" + widgetId, -1);
    }
    
    /**
     * Returns UNKNOWN when nothing is saved.
     */
    public static String getFolderName(Context context, int widgetId)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.syvetix.android.qnote.widget.WidgetManager", Context.MODE_PRIVATE);
        return prefs.getString("folderName_" + widgetId, "UNKNOWN");
    }
    private void removeWidget(Context context, int widgetId)
    {
        widgets.remove(Integer.valueOf(widgetId));
        removeWidgetPrefs(context, widgetId);
    }
    
    /**
     * Synchronized on the single instance, so two requests for the same id cannot create two
     * widgets. A new widget starts loading before it is returned.
     */
    public synchronized NoteWidget getOrCreateWidget(Context context,int widgetId)
    {
        NoteWidget widget = getInstance().getWidget(widgetId);
        if(widget == null)
        {
            DebugLog.debug("WidgetManager", "Create QNote widget; ID: " + widgetId);
            widget = new NoteWidget(context, widgetId);
            putWidget(widgetId, widget);
            widget.load();
        }
        return widget;
    }
    
    /**
     * Stops each widget's loader, then drops its map entry and preferences. Preferences are
     * cleared even for ids with no live widget.
     */
    public synchronized void removeWidgets(Context context, int[] widgetIds)
    {
        for(int widgetId : widgetIds)
        {
            NoteWidget widget = getInstance().getWidget(widgetId);
            if(widget != null)
                widget.onWidgetDeleted();
            removeWidget(context, widgetId);
        }
    }
    /**
     * Writes each live widget's string form, numbered from 1.
     */
    public void dump(FileDescriptor fd, PrintWriter writer, String args[])
    {
        int i = 0;
        Iterator iterator = widgets.values().iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            NoteWidget widget = (NoteWidget)iterator.next();
            i++;
            writer.println("Widget #" + i);
            writer.println("    " + widget);
        } while (true);
    }
    
    /**
     * Existing widgets reload with settings re-read from preferences. Ids with no widget yet are
     * created, which also starts their load.
     */
    public synchronized void updateWidgets(Context context,int[] widgetIds)
    {
        for(int widgetId : widgetIds)
        {
            NoteWidget widget = getInstance().getWidget(widgetId);
            if(widget != null)
              widget.refresh();
            else
              getOrCreateWidget(context,widgetId);
        }
    }
}
