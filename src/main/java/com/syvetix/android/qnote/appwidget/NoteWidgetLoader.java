/*
 * Queries the notes content URI for one widget's list and returns the rows together with the
 * header data the widget needs. load() stores the folder and title, turns the folder id into a
 * selection and starts loading. loadInBackground runs the query and wraps the cursor in a
 * WidgetCursor that carries the row count, the title and an empty subtitle. NoteWidget receives
 * that wrapper through its registered listener.
 */
package com.syvetix.android.qnote.appwidget;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.syvetix.android.qnote.database.NoteContract;
import com.syvetix.android.qnote.util.DebugLog;

public class NoteWidgetLoader extends CursorLoader
{

    /**
     * Passes rows through unchanged and adds header values fixed at load time.
     */
    static class WidgetCursor extends CursorWrapper
    {
        private final int rowCount;
        private final String title;
        private final String subtitle;

        public WidgetCursor(Cursor cursor, int rowCount, String title, String subtitle)
        {
            super(cursor);
            this.rowCount = rowCount;
            this.title = title;
            this.subtitle = subtitle;
        }

        public int getRowCount()
        {
            return rowCount;
        }

        public String getTitle()
        {
            return title;
        }

        public String getSubtitle()
        {
            return subtitle;
        }
    }

    /**
     * Columns come from notes joined with folders; NoteWidget.getViewAt reads them by these
     * positions.
     */
    private static final String[] projection =
            new String[] { "notes._id", "notes.title", "notes.created", "notes.folder_id", "notes.pinned", "folders.name" };
    private Context context;
    private long folderId;
    private String title;

    public NoteWidgetLoader(Context context)
    {
        // No selection is set yet, since load sets it per folder; rows come newest first.
        super(context,  NoteContract.NotesTable.notesUri, projection, null, null,// selection args
                "created DESC");
                this.context = context;
    }

    /**
     * Maps the folder id to a selection: -1 gives pinned notes, -2 gives deleted notes, and any
     * other id gives the non-deleted notes of that folder. For example, 7 produces notes.folder_id
     * = 7 plus the join and deleted conditions. The id is a long, so its text holds only digits
     * and a sign.
     */
    private void updateSelection()
    {
        if (folderId == -1L)
        {
            DebugLog.debug("QNoteWidgetLoader", "setSelectionAndArgs: Favourites");
            setSelection("notes.pinned > 0");
        }
        else if (folderId == -2L)
        {
            setSelection("notes.deleted IS NOT NULL AND  ( notes.folder_id = folders._id OR notes.folder_id = 0 )");
        }
        else 
        {
            setSelection("notes.folder_id = " + folderId + " AND (notes.folder_id = folders._id OR notes.folder_id = 0 ) AND notes.deleted IS NULL");
        }
        DebugLog.debug("QNoteWidgetLoader", "setSelectionAndArgs: " + getSelection());
    }

    public void load(String title,long folderId, long noteId)
    {
        DebugLog.debug("QNoteWidgetLoader", "load: folderId="+folderId + " NoteId=" + noteId);
        // Reset first, so a load already running or delivered is dropped before the new selection
        // applies.
        reset();
        this.title = title;
        this.folderId = folderId;
        updateSelection();

        startLoading();
    }
    
    @Override
    public Cursor loadInBackground()
    {
        DebugLog.debug("QNoteWidgetLoader", "loadInBackground folderid=" + folderId);
        final Cursor cursor = super.loadInBackground();
        // Ties the cursor to change notifications on the notes URI, so the loader's content
        // observer reloads the widget when notes change.
        cursor.setNotificationUri(context.getContentResolver(), NoteContract.NotesTable.notesUri);
        // The count is taken once here on the background thread and carried with the cursor for
        // the header.
        final int rowCount = cursor.getCount();
        return new WidgetCursor(cursor, rowCount, title, "");
    }
    
    @Override
    protected void onReset()
    {
        DebugLog.debug("QNoteWidgetLoader", "onReset folderid="+folderId);
        super.onReset();

    }
    
}
