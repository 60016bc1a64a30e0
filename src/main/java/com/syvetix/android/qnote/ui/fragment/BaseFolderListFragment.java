/*
 * Shows the child folders of the current folder in a single-choice list and lets the user walk the
 * folder tree. setFolderId stores the new id, calls loadData to requery and rebind the list, and
 * then tells each registered OnFolderSelectListener the id and its path; row taps and navigateUp
 * both go this way. loadData closes the previous cursor before querying and records the first
 * row's id, which refresh returns. The folder id is written to the saved-state bundle and read
 * back in onCreate, and the instance is retained across configuration changes.
 */
package com.syvetix.android.qnote.ui.fragment;

import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;
import com.syvetix.android.qnote.ui.view.FolderListView;
import com.syvetix.android.qnote.util.DebugLog;

import java.util.ArrayList;

public class BaseFolderListFragment extends ListFragment implements FolderListView {

	/**
	 * Columns fetched for each folder row; SimpleCursorAdapter needs the _id column for item ids,
	 * and name is the only column bound to the row layout.
	 */
	private static final String[] FOLDER_PROJECTION = new String[] { "_id", "name" };

	int listPosition = 0;
    /**
     * Starts at 0; setFolderId reports ids of 0 or less with the path "Main" instead of asking the
     * database.
     */
    private long folderId = 0L;
    protected DbPersistence database = null;
    /**
     * Applied to the ListView in onResume after the reload; listState is applied only when it is
     * non-null.
     */
    private Parcelable listState = null;
    private int savedPosition = 0, savedOffset = 0;
    private long sortOrder = 0L;
    private long firstItemId;
    
    protected Cursor cursor = null;
    /**
     * Raw list of OnFolderSelectListener objects; addListener accepts duplicates, so a listener
     * added twice is notified twice.
     */
    private ArrayList listeners = new ArrayList();

    public BaseFolderListFragment() {
        
    }

    public void addListener(final OnFolderSelectListener listener) {
    	listeners.add(listener);
    }
    
    /**
     * Rebuilds the adapter from a fresh queryFolders result for folderId in sortOrder, closing the
     * old cursor first so it can be called at any time. The adapter gets
     * FLAG_REGISTER_CONTENT_OBSERVER so it watches its cursor for content changes. Returns true in
     * every case.
     */
    public boolean loadData() {
    	DebugLog.debug("BaseFolderListFragment", "loadData for folderid:" + folderId);
 
    	closeCursor();
    	cursor = database.queryFolders(FOLDER_PROJECTION, folderId, sortOrder);
    	// When the query returns no rows, firstItemId is 0, as before any load.
    	firstItemId = 0;
    	if(cursor.moveToFirst()) {
    		firstItemId = cursor.getLong(cursor.getColumnIndex("_id"));
    	}
        
        final ListAdapter adapter = new SimpleCursorAdapter(getActivity(),
                R.layout.folderlist_item,
                cursor,
                new String[] {"name"},
                new int[] {R.id.list_folder_name},
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(adapter);
        
        return true;
    	
    }

    @Override
    public long navigateUp() {
    	// When the parent id equals the current id the top has been reached and the list is left
    	// as it is. Otherwise setFolderId reloads and notifies listeners, then loadData runs once
    	// more. The parent id is returned in both cases.
    	long parentId = database.getFolderParentId(folderId);
    	DebugLog.debug("BaseFolderListFragment", "up to parent:" + parentId);
    	if(parentId != folderId) { //stop at 0 level
    		setFolderId(parentId);
    		loadData();
    	}
    	return parentId;
    }
    
    public void clearListeners() {
    	listeners.clear();
    }
    
	@Override
	public long refresh() {
    	DebugLog.debug("BaseFolderListFragment", "refresh");

    	// Returns the first folder id of the new cursor, or 0 when the query returned no rows.
    	loadData();
    	
		return firstItemId;
	}
	
	@Override
	public void closeCursor() {
		// Closes the cursor but keeps the reference; loadData replaces it right after.
		if(cursor != null) {
			cursor.close();
		}
	}
	
    @Override
	public void onActivityCreated(final Bundle savedInstanceState) {
       
        DebugLog.debug("BaseFolderListFragment", "onActivityCreated. icicle contains:");
        
        super.onActivityCreated(savedInstanceState);
        
        // Loading here rather than in onCreate means the activity exists as the adapter's context
        // and the list view exists for the choice mode and context menu registration below.
        loadData();

        final ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        registerForContextMenu(listView);
        
    }
    
    /**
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
            // getLong returns 0 when the key is missing, which is the top level.
            folderId = icicle.getLong("FOLDER_ID");
        }
    }
    
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
    	DebugLog.debug("BaseFolderListFragment", "clicked on id:" + id);
    	DebugLog.debug("BaseFolderListFragment", "item type:" + getListAdapter().getItemViewType(position));
		// The row id comes from the _id column, so a tap descends into the tapped folder.
		setFolderId(id);
	}
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
    	
        super.onResume();

        // Reloads on every resume so changes made while the fragment was paused are shown.
        loadData();

        final ListView listView = getListView();
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }
        listView.setSelectionFromTop(savedPosition, savedOffset);
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("FOLDER_ID", folderId);
    }
    
    @Override
    public void setFolderId(long id) {       // Set the new object ID and update the list.
        folderId = id;
        loadData();

        String path = "Main";
        if(id > 0) {
        	path = database.getFolderPath(id);
        }
        
        for ( OnFolderSelectListener listener : (ArrayList<OnFolderSelectListener>)listeners ) {
            listener.onFolderSelected(folderId, path);
        }
    }
}
