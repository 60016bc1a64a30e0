/*
 * Combines a folder section and a note section in one SectionAdapter, so one list both browses
 * folders and selects notes. loadData closes both old cursors, queries the folders of folderId and
 * the notes chosen by HomeActivity.viewState, and rebuilds the sections with title rows and
 * placeholder rows for empty parts. Taps on folder rows go through setFolderId, which reloads and
 * notifies folder listeners with a path; taps on note rows record the note's position in
 * noteCursor and notify note listeners with its title. getNextNoteId walks noteCursor from that
 * position with wrap-around, and most context-menu actions are handed to the host activity.
 */
package com.syvetix.android.qnote.ui.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;
import com.syvetix.android.qnote.ui.OnNoteSelectListener;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.activity.NoteActionListener;
import com.syvetix.android.qnote.ui.activity.NoteEditorActivity;
import com.syvetix.android.qnote.ui.view.FolderListView;
import com.syvetix.android.qnote.ui.view.NoteCursorAdapter;
import com.syvetix.android.qnote.ui.view.NoteListSource;
import com.syvetix.android.qnote.ui.view.SectionAdapter;
import com.syvetix.android.qnote.util.DebugLog;

import java.util.ArrayList;

/**
 * Displays the folders and notes of the current folder in one list.
 */
public class FolderNoteListFragment extends ListFragment implements FolderListView, NoteListSource {

	/**
	 * Table-qualified column lists; the cursors are read later through the plain names _id, name
	 * and mode.
	 */
	private static final String[] FOLDER_PROJECTION = new String[] { "folders._id", "folders.name" };
    public static final String[] NOTE_PROJECTION = new String[] { "notes._id", "notes.title", "notes.created", "notes.mode" };

    /**
     * Indexes rows of noteCursor, not rows of the combined list, which also holds title and folder
     * rows.
     */
    int listPosition = 0;
    private long folderId = 0L;
    private NoteActionListener host;
    protected DbPersistence database = null;
    private Parcelable listState = null;
    /**
     * Applied in onResume after the reload; listState only when it is non-null.
     */
    private int savedPosition = 0, savedOffset = 0;
    private long sortOrder = 0L;
    /**
     * Set by queryNotes only when the note query has a first row, so an empty result keeps the
     * previous value.
     */
    private long firstNoteId;
    
    /**
     * Background of the "no folders" and "no notes" placeholder rows.
     */
    private int emptyColor = 0xAA8888FF;
    /**
     * True until queryNotes finds a note; reported by isListEmpty.
     */
    private boolean empty = true;
    
    private Cursor noteCursor = null;
    private Cursor folderCursor = null;
    /**
     * Raw listener lists, folders and notes kept apart; duplicates are kept and called once per
     * entry.
     */
    private ArrayList folderListeners = new ArrayList();
    private ArrayList noteListeners = new ArrayList();
    private long selectedId;
    private String query;
    
	private static FolderNoteListFragment instance;
	
    public FolderNoteListFragment() {
        // empty!
    }
    
    private View createHeader(int text, int color, int size) {
		// Resolves the string resource and builds the row through createTextView.
		return createTextView(getResources().getString(text), color, size);
    }

    private View createTextView(String text, int color, int size) {
		TextView tv = new TextView(getActivity().getBaseContext());
		tv.setBackgroundColor(color);
		// A size of 0 or less, as the section titles pass with -1, keeps the default text size,
		// height and color. A positive size sets that many DIP, a height of twice the resulting
		// pixel size and white text; for example size 20 at a density of 2 gives 40 px text in an
		// 80 px row.
		if(size > 0) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			tv.setHeight((int)(tv.getTextSize() * 2));
			tv.setTextColor(Color.WHITE);
		}
		
		tv.setText(text);
		return tv;
    }
    
    public static FolderNoteListFragment getInstance() {
    	// Creates the fragment on the first call and returns that same object on every later call.
    	if(instance == null) {
    		DebugLog.debug("FolderNoteListFragment", "newInstance");
    		instance = new FolderNoteListFragment();
    	}
    	
    	return instance;
    }
    
    private void notifyListeners(long id) {
    	// Remembers the id as selectedId, then sends it and the title to every note listener in
    	// the order they were added.
    	selectedId = id;
    	String title = null;
    	// Ids of 0 or less send a null title.
    	if(selectedId > 0) {
    		title = database.getNoteTitle(selectedId);
    	}
    	
    	for ( OnNoteSelectListener listener : (ArrayList<OnNoteSelectListener>)noteListeners ) {
            listener.onNoteSelected(selectedId, title);
        }
    }

    // queries the notes for the current view state
	private Cursor queryNotes() {
		// View state 2 searches with query, 3 lists deleted notes, 4 pinned notes, and 0 or 1 the
		// notes of folderId.
		Cursor notesCursor = null;
		switch(HomeActivity.viewState) {
	    	
			case 2:
	    		notesCursor = database.searchNotes(NOTE_PROJECTION, query);
	    		break;

			case 4:
				notesCursor = database.queryPinnedNotes(NOTE_PROJECTION);
				break;
				
			case 3:
				notesCursor = database.queryDeletedNotes(NOTE_PROJECTION);
				break;
				
			case 0:
			case 1:
				notesCursor = database.queryNotesInFolder(NOTE_PROJECTION, folderId);
				break;
	    	
		}//switch
		
		// Leaves the cursor on its first row and records whether any note came back.
		if(notesCursor.moveToFirst()) {
			firstNoteId = notesCursor.getLong(notesCursor.getColumnIndex("_id"));
			empty = false;
		} else {
			empty = true;
		}
		
		return notesCursor;
	}
	
	/**
	 * Records the note's position in noteCursor, where getNextNoteId steps from.
	 */
	@Override
	public int findPosition(long id) {
		int position =0;
		// Returns 0 and leaves listPosition unchanged when no row matches or noteCursor is null.
		for (boolean more = noteCursor != null && noteCursor.moveToFirst(); more; more = noteCursor.moveToNext()) {
			if (noteCursor.getLong(noteCursor.getColumnIndex("_id")) == id) {
				position = noteCursor.getPosition();
				listPosition = position;
				break;
			}
		}
		return position;
	}
	
	//get note row at position
	@Override
	public long getNextNoteId(final int action) {
    	// Positions noteCursor at listPosition, then action 1 steps forward and wraps to the first
    	// row, action 2 steps back and wraps to the last; other actions return the id at
    	// listPosition. With 3 notes and listPosition 2, action 1 fails moveToNext, moveToFirst
    	// succeeds, and the first note's id is returned with listPosition 0. moved turns false
    	// only when a wrap finds no rows, and then -1 is returned.
    	boolean moved = true;; 
		noteCursor.moveToPosition(listPosition);
    	long noteId = -1l;
    	
    	switch(action) {
    		case 1:
    			if(!noteCursor.moveToNext()) {
    	    		moved = noteCursor.moveToFirst();
    			}
    			break;
    		case 2:
				if(!noteCursor.moveToPrevious()) {
		    		moved = noteCursor.moveToLast();
			    }
    	} //switch
    	
    	if (moved) {
    		noteId = noteCursor.getLong(noteCursor.getColumnIndex("_id"));
    		listPosition = noteCursor.getPosition();
    	}
		return noteId;
	}
	
    public void addFolderListener(final OnFolderSelectListener listener) {
    	folderListeners.add(listener);
    }
    
    public void addNoteListener(final OnNoteSelectListener listener) {
    	noteListeners.add(listener);
    }
    
    @Override
    public long navigateUp() {
    	// Unlike the folder-only list, there is no stop at the top: setFolderId runs even when the
    	// parent equals the current id, reloading and notifying listeners, and loadData then
    	// reloads a second time.
    	long parentId = database.getFolderParentId(folderId);
    	DebugLog.debug("FolderNoteListFragment", "up to parent:" + parentId);
		setFolderId(parentId);
		loadData();
    	
    	return parentId;
    }
    
    @Override
    public boolean isListEmpty() {
		return empty;
	}
	
	@Override
	public long refresh() {
    	DebugLog.debug("FolderNoteListFragment", "refresh");

    	// Returns firstNoteId from the new note query, or the previous value when that query found
    	// no notes.
    	loadData();
    	
		return firstNoteId;
	}
	
	@Override
	public void closeCursor() {
		// Both cursors are closed but their references kept; loadData replaces them right after.
		if(noteCursor != null) {
			noteCursor.close();
		}
		if(folderCursor != null) {
			folderCursor.close();
		}
	}
	
    /**
     * Closes both old cursors before requerying, since the adapters built here take over the new
     * ones. Section order is a title row, then folder rows or a no-folders placeholder, then the
     * notes title, an optional no-notes placeholder and the note rows. In view state 3 the folder
     * part is two title rows and no folder rows. Returns true in every case.
     */
    public boolean loadData() {
    	DebugLog.debug("FolderNoteListFragment", "loadData for folderid:" + folderId);
 
    	closeCursor();
    	folderCursor = database.queryFolders(FOLDER_PROJECTION, folderId, sortOrder);
		
    	final SectionAdapter sectionFolders = new SectionAdapter();
    	final ListAdapter adapterFolders = new SimpleCursorAdapter(getActivity(),
                R.layout.folderlist_item,
                folderCursor,
                new String[] {"name"},
                new int[] {R.id.list_folder_name},
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		
    	noteCursor = queryNotes();
    	final NoteCursorAdapter adapterNotes = new NoteCursorAdapter(getActivity(),
                noteCursor);
        
        if(HomeActivity.viewState == 3) {
	        sectionFolders.addView(createHeader(R.string.label_trash, Color.BLACK, -1));
	        sectionFolders.addView(createHeader(R.string.label_longpressforrestore, Color.BLACK, -1));
        } else {
	        sectionFolders.addView(createHeader(R.string.label_folders, Color.BLACK, -1));
	        if(adapterFolders.isEmpty()) {
	        	sectionFolders.addView(createHeader(R.string.label_nofolders, emptyColor, 20));
	        } else {
	        	sectionFolders.addAdapter(adapterFolders);
	        }
        }
        sectionFolders.addView(createHeader(R.string.label_notes, Color.BLACK, -1));
        // The note adapter is added even when empty; only the placeholder row is put in front of
        // it.
        if(adapterNotes.isEmpty() ) {
        	sectionFolders.addView(createHeader(R.string.label_nonotes, emptyColor, 20));
        }
		sectionFolders.addAdapter(adapterNotes);
        
        setListAdapter(sectionFolders);
        
        return true;
    }
    
    public void clearFolderListeners() {
    	folderListeners.clear();
    }
    
    @Override
	public long getFirstNoteId() {
		return firstNoteId;
	}

	@Override
	public int getListPosition() {
		// Always 0 here, whatever listPosition holds.
		return 0;
	}
	
    @Override
    public String getQuery() {
		return query;
	}
    
    public void clearNoteListeners() {
    	noteListeners.clear();
    }
    
    @Override
	public void onActivityCreated(final Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
        
        // Loading here means the activity exists as the adapters' context and the list view exists
        // for the setup below.
        loadData();

        final ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        registerForContextMenu(listView);
        
    }
    
    @Override
    public void onAttach(Activity activity) {
    	DebugLog.debug("FolderNoteListFragment", "onAttach; activity is: " + activity);
        super.onAttach(activity);
        // The cast is to HomeActivity, so attaching to any other activity throws
        // ClassCastException.
        host = (HomeActivity) activity;
    }
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info;
        try
        {
            info = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            DebugLog.errorWithException("FolderNoteListFragment", "bad menuInfo", e);
            return false;
        }

        boolean handled = false;
        
        if (item.getItemId() == R.id.context_folder_rename) {
        	host.onRenameFolder(info.id);
			handled = true;
        } else if (item.getItemId() == R.id.context_folder_delete) {
        	// Only an empty folder is deleted and the list reloaded; otherwise a short toast is
        	// shown and the item still counts as handled.
        	if(database.isFolderEmpty(info.id)) {
        		database.deleteFolder(info.id);
        		loadData();
        	} else {
   	     		Toast toast = Toast.makeText(getActivity(), R.string.toast_foldernotempty_message, Toast.LENGTH_SHORT);
			     toast.show();
        	}
            handled = true;
        } else if (item.getItemId() == R.id.context_folder_move) {
        	host.onMoveFolder(info.id);
			handled = true;
        } else if (item.getItemId() == R.id.context_note_edit) {
			Intent intent = new Intent(getActivity(), NoteEditorActivity.class);
			intent.setAction(Intent.ACTION_EDIT);
			intent.putExtra("NOTE_ID", info.id);
			intent.putExtra("FOLDER_ID", folderId);
			startActivity(intent);
			handled = true;
        } else if (item.getItemId() == R.id.context_note_delete) {
        	host.onDeleteNote(info.id);
			handled = true;
        } else if (item.getItemId() == R.id.context_note_rename) {
        	host.onRenameNote(info.id);
			handled = true;
        } else if (item.getItemId() == R.id.context_note_move) {
        	host.onMoveNote(info.id);
			handled = true;
        } else if (item.getItemId() == R.id.context_note_restore) {
            host.onRestoreNote(info.id);
        	handled = true;
        } else if (item.getItemId() == R.id.context_note_trash_delete) {//delete permanently 
            host.onDeleteNoteForever(info.id);
        	handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
    /**
     * Called to do initial creation of a fragment. 
     * 
     * @param icicle stored state
     */
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        // A retained instance keeps its fields across configuration changes, so the icicle branch
        // below matters only when a new instance is created from saved state.
        setRetainInstance(true);

        database = DbPersistence.getInstance();

        if (icicle != null) {
            listPosition = icicle.getInt("curChoice", 0);
            folderId = icicle.getLong("FOLDER_ID");
        }
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenuInfo menuInfo) {
    	final AdapterContextMenuInfo info;
        try {
            info = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            DebugLog.errorWithException("FolderNoteListFragment", "bad menuInfo", e);
            return;
        }
    	
        // The SectionAdapter's view type tells rows apart: type 1 rows get the folder menu; type 3
        // rows get the trash menu in view state 3, otherwise the note's mode is read from the
        // database and mode 1 picks the read-only menu. Any other view type leaves the menu empty.
        int viewType = getListAdapter().getItemViewType(info.position);

        final MenuInflater inflater = getActivity().getMenuInflater();
        switch(viewType) {
        	case 1:
        		inflater.inflate(R.menu.folder_list_context_menu, menu);
        		break;
            	
            case 3:
            	if(HomeActivity.viewState == 3) {
            		inflater.inflate(R.menu.trashcan_context_menu, menu);
            	} else {
	        		SectionAdapter adapter = (SectionAdapter)getListAdapter();
	        		Cursor cursorItem = database.queryNote(NOTE_PROJECTION, adapter.getItemId(info.position));
	        		if(cursorItem != null && cursorItem.moveToFirst()) {
	        			int mode = cursorItem.getInt(cursorItem.getColumnIndex("mode"));
	        			// The single-note cursor is closed before the menu is chosen, and the else
	        			// branch closes it too, so it is released on both paths.
	        			cursorItem.close();
	        			if(mode == 1) {
	        				inflater.inflate(R.menu.notes_list_context_menu_readonly, menu);
	        			} else {
	        				inflater.inflate(R.menu.notes_list_context_menu, menu);
	        			}
	        		} else {
	        			// the note isn't available, no menu
	        			if(cursorItem != null) cursorItem.close();
	        			return;
	        		}
            	}
        		break;
        }

        DebugLog.debug("FolderNoteListFragment", "contextmenu id=" + info.id);
    }
    
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
    	DebugLog.debug("FolderNoteListFragment", "clicked on id:" + id);
    	int viewType = getListAdapter().getItemViewType(position);
    	DebugLog.debug("FolderNoteListFragment", "item type:" + viewType);
		// Type 1 rows are folders and open that folder; rows of any type other than 1 or 3 are
		// ignored.
		switch(viewType) {
			
			case 1:
				setFolderId(id);
				break;
				
			case 3:
				// Note rows notify the note listeners with the note title instead of changing
				// folder; next and previous step from the tapped note.
				findPosition(id);
				notifyListeners(id);
				break;
		}
	}
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
    	
        super.onResume();

        // Reloads on every resume so changes made while paused, such as edits in the note editor,
        // are shown.
        loadData();

        final ListView listView = getListView();
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }
        listView.setSelectionFromTop(savedPosition, savedOffset);
    }
	
    @Override
    public void setFolderId(long id) {       // Set the new object ID and update the list.
        folderId = id;
        // Ids of 0 or less are reported with this localized label instead of a database path.
        String mainFolderLabel = getResources().getString(R.string.label_main_folder);
        loadData();

        String path = mainFolderLabel;
        if(id > 0) {
        	path = database.getFolderPath(id);
        }
        
        // Listeners are called after the reload, so they see the new folder's content.
        for ( OnFolderSelectListener listener : (ArrayList<OnFolderSelectListener>)folderListeners ) {
            listener.onFolderSelected(folderId, path);
        }
    }

	@Override
	public void setListPosition(int position) {
		
	}
	
	@Override	
	public void setQuery(String query) {
		this.query = query;
	}
    
}
