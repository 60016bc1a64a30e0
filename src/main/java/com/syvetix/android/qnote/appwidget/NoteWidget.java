package com.syvetix.android.qnote.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.util.DebugLog;
import com.syvetix.android.qnote.util.DisplayUtils;

import java.util.List;

public class NoteWidget implements Loader.OnLoadCompleteListener,RemoteViewsService.RemoteViewsFactory
{
	/**
	 * Upper bound on listed rows; getCount returns the smaller of this and the cursor size.
	 */
	private static final int MAX_WIDGET_ITEMS = 25;
	private static final Uri commandUri = Uri.parse("widget://command");
	private static final Uri viewNoteUri = commandUri.buildUpon().appendPath("view_note").build();
	private final Context context;
	private final AppWidgetManager appWidgetManager;
	private final int widgetId;
	private final NoteWidgetLoader loader;
	/**
	 * Set only by onCursorLoaded and null until the first load completes, so every reader goes
	 * through isCursorOpen first.
	 */
	private NoteWidgetLoader.WidgetCursor cursor;
	/**
	 * These style values are static and shared by all widget instances; the first constructor
	 * reads them from resources.
	 */
	private static int defaultTextColor;
	private static int titleFontSize;
	private static int folderFontSize;
	private static int createdFontSize;
	private String title;
	private String subtitle;
	/**
	 * Folder shown by this widget; -1 and -2 select pinned and deleted notes in NoteWidgetLoader.
	 * It also serves as the request code of the header click PendingIntents.
	 */
	private long folderId = 0;
	private long noteId;
	private static String divider;
	
	public NoteWidget(Context context, int widgetId)
	{
		DebugLog.debug("QNoteWidget", "Constructor QNoteWidget with id = " + widgetId);
		// Keeps the application context, since this object lives in WidgetManager's static map
		// longer than any single caller.
		this.context = context.getApplicationContext();
		appWidgetManager = AppWidgetManager.getInstance(this.context);
		this.widgetId = widgetId;
		loader = new NoteWidgetLoader(this.context);
        // Registers this object to receive the loader's finished cursor through onLoadComplete.
        loader.registerListener(0, this);

        Resources res = this.context.getResources();
        // divider doubles as the flag that the shared styles were already read, so only the first
        // instance fills all five values.
        if (divider == null) {
            divider = res.getString(
                    R.string.message_list_subject_snippet_divider);
            titleFontSize = res.getDimensionPixelSize(
                    R.dimen.widget_title_font_size);
            folderFontSize = res.getDimensionPixelSize(
                    R.dimen.widget_folder_font_size);
            createdFontSize = res.getDimensionPixelSize(
                    R.dimen.widget_created_font_size);
            defaultTextColor = res.getColor(R.color.widget_default_text_color);
        }
	}
	
	/**
	 * Spans the whole text with a pixel font size (getDimensionPixelSize supplies pixels). A color
	 * span is added unless textColor is 0.
	 */
	private CharSequence styledText(CharSequence text, int fontSize, int textColor) {
		final SpannableStringBuilder  s = new SpannableStringBuilder (text);
		s.setSpan(new AbsoluteSizeSpan(fontSize), 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (textColor != 0) 
			s.setSpan(new ForegroundColorSpan(textColor), 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
	
	/**
	 * Fills the header with the folder title and the full row count. The count can exceed the 25
	 * listed rows. The subtitle goes into widget_tap, made visible here and hidden again by
	 * updateWidget once a cursor is open.
	 */
	private void updateViews(RemoteViews views)
	{
		setText(views, R.id.widget_title, title);
		views.setViewVisibility(R.id.widget_tap, View.VISIBLE);
		setText(views, R.id.widget_tap, subtitle);
		String count = isCursorOpen() ? DisplayUtils.formatCount(context, cursor.getRowCount(), false) : "";
		setText(views, R.id.widget_count, count);
	}
	
	private void setClickIntent(RemoteViews views, int id, Intent clickIntent)
	{	
		// The request code is the folder id cast to int, so header intents of widgets on different
		// folders remain separate PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an
		// existing one; for example, a second widget on folder 7 reuses code 7.
		views.setOnClickPendingIntent(id,PendingIntent.getActivity(context, (int)folderId, clickIntent,PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	/**
	 * Builds a fill-in intent whose data is commandUri with each param appended as a path segment.
	 * The host merges it into the list's PendingIntent template when the row is tapped.
	 */
	private void setFillInIntent(RemoteViews views, int id, Uri commandUri, String... params)
	{
	    Intent fillInIntent = new Intent();
	    Uri.Builder commandBuilder = commandUri.buildUpon();
	    for (String p : params)
	        commandBuilder.appendPath(p);
	    fillInIntent.setDataAndType(commandBuilder.build(),"com.syvetix.android.qnote/widget_data");
	    // Make it possible to distinguish the command of each intent
	    views.setOnClickFillInIntent(id, fillInIntent);
	}
	
	private void setText(RemoteViews views, int id, String text)
	{
	    views.setTextViewText(id, text);
	}
	
	public static boolean openNoteFromIntent(Context c, Intent intent)
	{
		final Uri uri = intent.getData();
		if (uri == null) 
			return false;
		DebugLog.debug("QNoteWidget", "" + uri.toString());
		final List<String> segments = uri.getPathSegments();
		long noteId = Long.parseLong(segments.get(1));
		long folderId = Long.parseLong(segments.get(2));		
		final Intent targetIntent = new Intent(c, HomeActivity.class);
		targetIntent.setAction(Intent.ACTION_VIEW);
		targetIntent.putExtra("NOTE_ID",noteId);
		targetIntent.putExtra("FOLDER_ID",folderId);
		// NEW_TASK lets the launch work from a service or other non-activity context. CLEAR_TOP
		// brings an existing HomeActivity forward instead of stacking another one.
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	 
		c.startActivity(targetIntent);		
		return true;
	}
	
	/**
	 * True once a loaded cursor is held and not yet closed; guards every cursor read.
	 */
	private boolean isCursorOpen()
	{
	    return (cursor != null && !cursor.isClosed());
	}
		
	/**
	 * Rebuilds the whole widget view. It binds the list to WidgetService, fills the header, sets
	 * compose and logo clicks when a cursor is open, and pushes the result to the
	 * AppWidgetManager.
	 */
	private void updateWidget()
	{
		DebugLog.debug("QNoteWidget","updateHeader  widgetid=" + widgetId + " folderid=" + folderId);		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		// Set up the intent for the list's remote views service
		final Intent svcIntent = new Intent(context, QNoteAppWidgetProvider.WidgetService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME))); // Unique data per widget so each widget gets its own factory
		views.setRemoteAdapter (widgetId, R.id.message_list, svcIntent);
		// Update header
		updateViews(views);
				
		// With a cursor, the list replaces the tap hint. Compose is hidden for the -1 pinned and
		// -2 deleted views, whose selections span folders.
		if (isCursorOpen())
		{		
		   // set the compose button behaviour		
		   if ((folderId == -2L) || (folderId == -1L) )
		       views.setViewVisibility(R.id.widget_compose, View.GONE);
		   else
		       views.setViewVisibility(R.id.widget_compose, View.VISIBLE);
		   views.setViewVisibility(R.id.message_list, View.VISIBLE);
		   views.setViewVisibility(R.id.widget_tap, View.GONE);		    
		   // Compose creates a note in this widget's folder, marked with the FROM_WIDGET extra.
		   Intent composeIntent = NoteIntents.createInsertIntent(context, folderId, -1L);
		   composeIntent.putExtra("FROM_WIDGET", true);
		   setClickIntent(views, R.id.widget_compose, composeIntent);
		   // Make the logo open the app
		   DebugLog.debug("QNoteWidget","updateHeader create logo intent widgetid=" + widgetId +"mfolderid=" + folderId);
		   Intent logoIntent = new Intent(context, HomeActivity.class);
		   logoIntent.setAction("android.intent.action.MAIN");
		   logoIntent.addCategory("android.intent.category.LAUNCHER");
		   logoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   logoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           logoIntent.putExtra("FOLDER_ID", folderId);
		   setClickIntent(views, R.id.widget_logo, logoIntent);
		}
		else
		{
            // Before the first load completes, the list is hidden and the tap hint set by
            // updateViews stays visible.
            views.setViewVisibility(R.id.widget_compose, View.VISIBLE);
            views.setViewVisibility(R.id.message_list, View.GONE);
		}

		Intent clickIntent = new Intent(context, QNoteAppWidgetProvider.WidgetService.class);
		// One template serves all rows and points at WidgetService. Each row's fill-in intent
		// supplies the data URI that tells the rows apart.
		final PendingIntent pi = PendingIntent.getService(context, 0,clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the template intent for the collection view
		// Use a template with a single fillinIntent for all items
		views.setPendingIntentTemplate(R.id.message_list,pi);

		// Replaces the widget's whole view state; this runs again on every load completion.
		appWidgetManager.updateAppWidget(widgetId, views);
	}
	
	/**
	 * Reads the saved folder name, folder id and note id, then starts an asynchronous query whose
	 * result arrives in onLoadComplete. When nothing is saved, the values are folder 0, note -1
	 * and name UNKNOWN.
	 */
	public void load()
	{
		DebugLog.debug("QNoteWidget","start widgetid=" + widgetId );
		title = WidgetManager.getFolderName(context, widgetId);		
		folderId = WidgetManager.getFolderId(context, widgetId);
		noteId = WidgetManager.getNoteId(context, widgetId);	
		loader.load(title,folderId,noteId);
	}
	
	/**
	 * Stores the cursor and header texts and rebuilds the header. It then asks the host to
	 * re-query the list, so getCount and getViewAt see the new cursor. The cast holds because
	 * NoteWidgetLoader.loadInBackground returns a WidgetCursor.
	 */
	public void onCursorLoaded(Loader loader, Cursor externalCursor) {
		DebugLog.debug("QNoteWidget","onLoadComplete widgetid=" + widgetId + " folderid=" + folderId);
        cursor = (NoteWidgetLoader.WidgetCursor) externalCursor;
        title = cursor.getTitle();
		subtitle = cursor.getSubtitle();
		updateWidget();				
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.message_list);
	}
	
    /**
     * Drops the current load and starts a new one with settings re-read from preferences, so a
     * changed folder takes effect.
     */
    public void refresh()
    {
    	loader.reset();
    	load();
    }
    
	/**
	 * Called by WidgetManager before it drops this widget; resetting the loader stops its loading.
	 */
	public void onWidgetDeleted() {
        DebugLog.debug("QNoteWidget","#onDeleted(); widgetId: " + widgetId);
        if(loader != null) 
        {
            loader.reset();
        }
    }   
	/**
	 * Cursor size capped at 25, or 0 before a load; for example, 40 notes give 25 rows while the
	 * header shows 40.
	 */
	public int getCount()
	{
		DebugLog.debug("QNoteWidget","getCount widgetid=" + widgetId);
		return (isCursorOpen() ? Math.min(cursor.getCount(), MAX_WIDGET_ITEMS) : 0);
	}
	public long getItemId(int position) {
		DebugLog.debug("QNoteWidget","getItemId position:" + position); 
		return position;
	}	
	/**
	 * Placeholder row, shown while rows load and whenever getViewAt cannot read its row.
	 */
	public RemoteViews getLoadingView() {
		DebugLog.debug("QNoteWidget","getLoadingView widgetid=" + widgetId);
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_loading);
		rv.setTextViewText(R.id.loading_text,context.getString(R.string.widget_loading));
		return rv;
	}
	/**
	 * Builds one row from the cursor row at position. Column indexes follow NoteWidgetLoader's
	 * projection: 0 id, 1 title, 2 created, 3 folder id, 5 folder name. Any exception while
	 * reading yields the loading view instead of failing the whole list.
	 */
	public RemoteViews getViewAt(int position) {
		RemoteViews rv;
		DebugLog.debug("QNoteWidget","getViewAt widgetid=" + widgetId);
		if (isCursorOpen() && cursor.moveToPosition(position))
		{
		  rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_list_item);       
		  try
		  {
		    
		    String title = cursor.isNull(1)
                    ? ""
                    : cursor.getString(1);
		    
            // Formated note title
            SpannableStringBuilder sb = new SpannableStringBuilder (title );
            sb.setSpan(new StyleSpan(Typeface.NORMAL), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence outTitle = styledText(sb,titleFontSize,defaultTextColor);
          
            rv.setTextViewText(R.id.widget_title, outTitle);
            
            //set the created date
            long created = cursor.getLong(2);
            // getRelativeTimeSpanString treats created as milliseconds since the epoch and renders
            // it relative to now.
            CharSequence createdString = styledText(DateUtils.getRelativeTimeSpanString(context, created).toString(),createdFontSize,defaultTextColor);
            rv.setTextViewText(R.id.widget_date, createdString);
            
            // Formated folder name
            String folder = "Main";
            // Folder id 0 shows as Main. Other notes show the joined folder name, or a fixed
            // placeholder when that name is null.
            if ( cursor.getLong(3) != 0 )
            {
                folder = cursor.isNull(5)
                        ? "no folder name"
                        : cursor.getString(5); 
            }

            DebugLog.debug("QNoteWidget","folder : " + folder + " title ; " +  title);
            SpannableStringBuilder ss = new SpannableStringBuilder(folder);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence outFolder = styledText(ss,folderFontSize,defaultTextColor);
            rv.setTextViewText(R.id.widget_folder, outFolder);            

            // Hide the attachment marker
            rv.setViewVisibility(R.id.widget_attachment, View.GONE);
            
            // Set up the click intent to view the note
            final String noteId = Long.toString(cursor.getLong(0));
            final String folderId = Long.toString(cursor.getLong(3));           
			
			// Both ids go in as path segments, in the order openNoteFromIntent reads them back.
			setFillInIntent(rv, R.id.widget_message, viewNoteUri,noteId,folderId);			
		  }
		  catch (Exception e)
		  {
			  DebugLog.error("QNoteWidget","Widget cursor error" + e.getMessage());
			  return getLoadingView(); // this is no valid cursor let's show the loading icon
		  }
		}
		else // this is no valid cursor let's show the loading icon
		{
		  return getLoadingView();  
		}
		
		return rv;
	}	
	/**
	 * getViewAt returns two layouts: the list item and the loading view.
	 */
	public int getViewTypeCount() {
		DebugLog.debug("QNoteWidget","getViewTypeCount");
		return 2;
	}
	public boolean hasStableIds() {		
		DebugLog.debug("QNoteWidget","hasStableIds");
		return true;
	}	
	public void onCreate() {
	}
	
	/**
	 * Left empty because onCursorLoaded already replaced the cursor before it notified the host.
	 */
	public void onDataSetChanged() {
	}
	
	/**
	 * Host is tearing down the factory; resetting lets the CursorLoader release its cursor.
	 */
	public void onDestroy()
    {
        DebugLog.debug("QNoteWidget","onDestroy");
        if (loader != null)
            loader.reset();
    }

	@Override
	public void onLoadComplete(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}


}
