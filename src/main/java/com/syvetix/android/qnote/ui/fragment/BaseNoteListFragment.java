/*
 * Provides the shared behaviour of note lists: folder changes arrive through onFolderSelected or
 * setFolderId, and taps become OnNoteSelectListener calls carrying the tapped id and a null title.
 * getNextNoteId steps listPosition forward or back with wrap-around by simulating a click on the
 * new row, so listeners hear about it the same way as for a real tap. host and database are set in
 * onAttach, so they are available only once the fragment is attached. The fragment is retained
 * across configuration changes, and a "LABEL_ID" argument replaces folderId on each resume.
 */
package com.syvetix.android.qnote.ui.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;
import com.syvetix.android.qnote.ui.OnNoteSelectListener;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.activity.NoteActionListener;
import com.syvetix.android.qnote.ui.view.NoteListSource;
import com.syvetix.android.qnote.util.DebugLog;

import java.util.ArrayList;

/**
 * Base for note lists that follow folder selection. loadNotes() loads nothing here and returns
 * false, so cursor, firstNoteId and endReached stay at their defaults unless something else sets
 * them.
 */
public class BaseNoteListFragment extends ListFragment implements OnFolderSelectListener, NoteListSource {

    /**
     * Table-qualified note columns; code that reads the results looks them up by the plain names
     * such as _id and mode.
     */
    public static final String[] NOTE_PROJECTION = new String[] { "notes._id", "notes.title", "notes.created", "notes.mode" };

	int listPosition = 0;
	protected long firstNoteId;
    protected long folderId;
	protected boolean endReached;
	protected String searchQuery;
	protected NoteActionListener host = null;
	protected DbPersistence database = null;
	private long selectedNoteId;
	protected Cursor cursor = null;
	/**
	 * Raw list of OnNoteSelectListener objects; duplicates are kept and each entry is called once
	 * per tap.
	 */
	private ArrayList listeners = new ArrayList();

	public BaseNoteListFragment() {
        
	}
	
	//get note row at position
	@Override
	public long getNextNoteId(final int action) {
    	// Action 1 moves to the next row and wraps from the last row to 0; action 2 moves back and
    	// wraps from 0 to the last row; any other action re-clicks the current position. With 5
    	// rows and listPosition 4, action 1 gives 0; with listPosition 0, action 2 gives 4.
    	long noteId;
    	DebugLog.debug("BaseNoteListFragment", "getNextNoteId: ACTION=" + action);
    	
    	// An empty list returns -1 and leaves listPosition unchanged.
    	if(getListView().getCount() >= 1) {
    		int myPosition = listPosition;
        	switch(action) {
        		case 1:
        			if (listPosition < getListView().getCount() - 1)	{
        				myPosition++;
        			} else {
        				myPosition = 0;
        			}
        			break;
        		case 2:
        			if (listPosition > 0) {
        				myPosition--;
        			} else {
        				myPosition = getListView().getCount() - 1;
        			}
        			break;
        	}
        	
        	final View view = getListView().getChildAt(myPosition);
        	noteId = getListView().getItemIdAtPosition(myPosition);
        	// performItemClick runs onListItemClick, which stores the position and forwards the id
        	// to the OnNoteSelectListeners before listPosition is set below.
        	getListView().performItemClick(view, myPosition, noteId);
        	// Scrolls the list so the newly chosen row is shown.
        	setSelection(myPosition);
        	listPosition = myPosition;
    	} else {
        	DebugLog.debug("BaseNoteListFragment", "getNextNoteId: empty note list");
        	noteId = -1l;
    	}
		return noteId;
	}
	
    @Override
    public int findPosition(long id) {
    	// Scans the cursor from its first row for a matching _id; on a hit it stores the position,
    	// checks that row in the list and returns it. When nothing matches, or cursor is null, it
    	// returns 0 and leaves listPosition as it was, with the cursor past its last row in the
    	// no-match case.
    	int i = 0;
    	if(cursor != null) {
    		for (boolean isMore = cursor.moveToFirst(); isMore;) {
    			long gotId = cursor.getLong(cursor.getColumnIndex("_id"));
    			DebugLog.debug("BaseNoteListFragment", "id=" + id + " cid=" + gotId + " pos=" + cursor.getPosition());
	    		if(gotId == id) {
	    			i = cursor.getPosition();
	    			listPosition = i;
	    			getListView().setItemChecked(listPosition, true);
	    			DebugLog.debug("BaseNoteListFragment", "FOUND pos:" + i);
	    			return i;
	    		}
	    		isMore = cursor.moveToNext();
    		}
    	}
		
    	return i;
    }
    
	@Override
	public void onFolderSelected(long folderId, String path) {
        this.folderId = folderId;
        // Loading is left to loadNotes(), so a folder change here only updates folderId.
        loadNotes();
    }
    
    public void addListener(final OnNoteSelectListener listener) {
    	listeners.add(listener);
    }
    
    public boolean loadNotes() {
		return false;
    }
	
    public void clearListeners() {
    	listeners.clear();
    }
    
    @Override
    public boolean isListEmpty() {
    	// endReached doubles as the empty flag, so this reports false until something sets it.
    	return endReached;
    }
    
	@Override
	public long refresh() {
		DebugLog.debug("BaseNoteListFragment", "refresh");
		// After reloading, the current row is re-checked only when HomeActivity.viewState is
		// non-zero; the return value is whatever loadNotes left in firstNoteId.
		loadNotes();
		if(HomeActivity.viewState != 0) {
			getListView().setItemChecked(listPosition, true);
		}
		
		return firstNoteId;
	}
	
	@Override
	public void closeCursor() {
		// Closes but keeps the reference, so a later call reaches the same cursor object.
		if(cursor != null) {
			cursor.close();
		}
	}
	
	@Override
	public long getFirstNoteId() {
		return firstNoteId;
	}

	@Override
	public int getListPosition() {
		return listPosition;
	}
	
	@Override
	public String getQuery() {
		return searchQuery;
	}
	
    @Override
	public void onActivityCreated(final Bundle savedInstanceState) {
       
        DebugLog.debug("BaseNoteListFragment", "onActivityCreated. icicle contains:");
        // DEBUG
        if (savedInstanceState != null) {
            // Logs each key of the saved state, for debugging only.
            for (String key: savedInstanceState.keySet()) {
                DebugLog.debug("BaseNoteListFragment", "    " + key);
            }
        } else {
            DebugLog.debug("BaseNoteListFragment", "    icicle is null");
        }
        // ENDDEBUG
        super.onActivityCreated(savedInstanceState);
        
        final ListView listView = getListView();
        
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Keeps focus on whole rows instead of their child views, so key navigation and clicks
        // land on the row.
        listView.setItemsCanFocus(false);

        // Registering the list makes a long press on a row raise a context menu.
        registerForContextMenu(getListView());
    }
    
    /**
     * @param activity which activity
     */
    @Override
    public void onAttach(final Activity activity) {
        // host is logged before it is assigned below, so the first attach logs null.
        DebugLog.debug("BaseNoteListFragment", "onAttach; activity is: " + host);
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement
        // NoteActionListener, so only such activities can host this fragment.
        host = (NoteActionListener) activity;
        database = DbPersistence.getInstance();
    }
    
    /**
     * Called to do initial creation of a fragment. 
     * 
     * @param icicle stored state
     */
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        // folderId still holds its default here on a first creation; it is set later by folder
        // selection or onResume.
        setRetainInstance(true);
        DebugLog.debug("BaseNoteListFragment", "onCreate: mFolderId=" + folderId);
    }
    
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// Stores the id and position first, so a following getNextNoteId steps from this row, then
		// calls every listener with a null title.
		selectedNoteId = id;
		listPosition = position;
		for ( OnNoteSelectListener listener : (ArrayList<OnNoteSelectListener>)listeners ) {
            listener.onNoteSelected(id, null);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugLog.debug("BaseNoteListFragment", "onPause folderId:" + folderId);
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(getArguments() != null) {
			// A "LABEL_ID" argument wins on every resume, overwriting any folderId set meanwhile by
			// onFolderSelected or setFolderId.
			folderId = getArguments().getLong("LABEL_ID", 0);
		}
		DebugLog.debug("BaseNoteListFragment", "onResume folderId:" + folderId);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setFolderId(long folderId) {
		// Only stores the id; unlike onFolderSelected it does not call loadNotes.
		this.folderId = folderId;
	}

	@Override
	public void setListPosition(int position) {
		// Sets the row that the next getNextNoteId call steps from.
		this.listPosition = position;
	}

	@Override
	public void setQuery(String query) {
		this.searchQuery = query;
	}
    
}
