/*
 * Shows the home screen's note list as one shared fragment, picking its query from
 * HomeActivity.viewState together with the inherited folderId and searchQuery. loadNotes closes
 * the old cursor, gets a new one through queryNotes, records in endReached whether it is empty and
 * in firstNoteId the top row's id, then wraps it in a NoteCursorAdapter. A long press builds a
 * context menu chosen by the view state and the row's mode column. The chosen item either opens
 * NoteEditorActivity or is handed to the host with the row id.
 */
package com.syvetix.android.qnote.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.activity.NoteEditorActivity;
import com.syvetix.android.qnote.ui.view.NoteCursorAdapter;
import com.syvetix.android.qnote.util.DebugLog;

public class NoteListFragment extends BaseNoteListFragment implements OnFolderSelectListener {

	private static final String TAG = "NoteListFragment";

	private static NoteListFragment instance = null;
	
	/**
	 * Creates the fragment lazily and returns that same object on every later call, so its cursor,
	 * folderId and searchQuery carry over between callers.
	 */
	public static NoteListFragment getInstance() {
		if (instance == null) {
			DebugLog.debug(TAG,  "newInstance");
			instance = new NoteListFragment();
		}
		return instance;
	}
	
	/**
	 * viewState 0 and 1 list the notes of folderId, 2 runs searchQuery, 3 lists deleted notes and 4
	 * lists pinned notes.
	 */
	private Cursor queryNotes() {

		Cursor notesCursor = null;
		switch (HomeActivity.viewState) {
		case 0:
		case 1:
			notesCursor = database.queryNotesInFolder(NOTE_PROJECTION, folderId);
			break;
		case 2:
			notesCursor = database.searchNotes(NOTE_PROJECTION, searchQuery);
			break;
		case 3:
			notesCursor = database.queryDeletedNotes(NOTE_PROJECTION);
			break;
		case 4:
			notesCursor = database.queryPinnedNotes(NOTE_PROJECTION);
			break;
		default:
			break;
		}

		// endReached is set true only when the query returns no rows.
		if (notesCursor.moveToFirst()) {
			notesCursor.getLong(notesCursor.getColumnIndex("_id"));
			endReached = false;
		} else {
			endReached = true;
		}
		return notesCursor;
	}
	
	@Override
	public boolean loadNotes() {
		ListView lv = getListView();
		// closeCursor runs before the cursor field is overwritten, because once replaced the old
		// cursor is no longer reachable from this fragment.
		closeCursor();
		cursor = queryNotes(); // fetch new cursor
		// queryNotes already moved to the first row; the check is repeated here to record
		// firstNoteId, the _id of the top row, which keeps its previous value when the list is
		// empty.
		if (cursor.moveToFirst()) {
			firstNoteId = cursor.getLong(cursor.getColumnIndex("_id"));
			endReached = false;
		} else {
			endReached = true;
		}
		setListAdapter(new NoteCursorAdapter(getActivity(), cursor));
		lv.setBackgroundResource(R.drawable.icon_qnote_background);
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// A menu raised from something other than an adapter row carries another
			// ContextMenuInfo type; the cast then fails and the item is reported unhandled.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			DebugLog.errorWithException(TAG,  "bad menuInfo",  e);
			return false;
		}
		
		boolean handled = true;
		int menuId = item.getItemId();
        // info.id is the row id that the list adapter reports for the pressed row; the editor
        // receives it together with the current folderId.
        if (menuId == R.id.context_note_edit) {
        	Intent activityIntent = new Intent(getActivity(), NoteEditorActivity.class);
            activityIntent.setAction(Intent.ACTION_EDIT);
            activityIntent.putExtra("NOTE_ID", info.id);
            activityIntent.putExtra("FOLDER_ID", folderId);
            startActivity(activityIntent);
        } else if (menuId == R.id.context_note_delete) {
        	// Delete, rename, move, restore and permanent delete are left to the host, and each
        	// one receives only the row id.
        	host.onDeleteNote(info.id);
        } else if (menuId == R.id.context_note_rename) {
        	host.onRenameNote(info.id);
        } else if (menuId == R.id.context_note_move) {
        	host.onMoveNote(info.id);
        } else if (menuId == R.id.context_note_restore) {
        	host.onRestoreNote(info.id);
        } else if (menuId == R.id.context_note_trash_delete) {
        	host.onDeleteNoteForever(info.id);
        } else {
        	// Ids not matched here go to the superclass, and its answer becomes the return value.
        	handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

    	AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			DebugLog.errorWithException(TAG,  "bad menuInfo",  e);
			return;
		}

		// The adapter item is used as a Cursor positioned at the pressed row, and the mode and
		// title columns are read from it.
		Cursor c = (Cursor) getListAdapter().getItem(info.position);
		if (c != null) {
			final int noteMode =  c.getInt(c.getColumnIndex("mode"));
			final MenuInflater inflater = getActivity().getMenuInflater();
			// Clearing first keeps items from an earlier inflation out of this menu.
			menu.clear();
			// The trash view gets the trash menu alone, as the phone's list does.
			if (HomeActivity.viewState == 3) inflater.inflate(R.menu.trashcan_context_menu, menu);
			// mode 1 marks a read-only note
			else if (noteMode == 1) 
				inflater.inflate(R.menu.notes_list_context_menu_readonly, menu);
			else
		    	inflater.inflate(R.menu.notes_list_context_menu, menu);
			menu.setHeaderTitle(c.getString(c.getColumnIndex("title")));
			DebugLog.debug(TAG,  "contextmenu id="+info.id);
		}
    }

}
