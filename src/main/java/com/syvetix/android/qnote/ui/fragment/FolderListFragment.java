/*
 * Adds folder context actions to the folder list: rename and move are handed to the hosting
 * activity through NoteActionListener, while delete runs here, only when the database reports the
 * folder empty, and is followed by a reload. getInstance hands out one shared instance, whose host
 * reference is set on attach and cleared on detach. The context menu header shows the long-pressed
 * folder's name, read from the adapter's cursor row, and the list gets its own background once its
 * view exists.
 */
package com.syvetix.android.qnote.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Toast;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.ui.activity.NoteActionListener;
import com.syvetix.android.qnote.util.DebugLog;

/**
 * The Folder list displays folder names.
 */
public class FolderListFragment extends BaseFolderListFragment implements ActionBar.OnNavigationListener {

    int selectedIndex = 0;
     
	/**
	 * Held statically, so the single instance stays reachable after its activity is gone.
	 */
	private static FolderListFragment instance;
	
	private NoteActionListener host = null;
	protected boolean enabled = true;
	
    public FolderListFragment() {
        // empty!
    }
    
    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static FolderListFragment getInstance() {
    	if(instance == null) {
    		DebugLog.debug("FolderListFragment", "newInstance");
    		instance = new FolderListFragment();
    	}
    	
    	return instance;
    }

    @Override
    public boolean loadData() {
    	return super.loadData();
    }

    @Override
    public void onAttach(Activity activity) {
    	DebugLog.debug("FolderListFragment", "onAttach; activity is: " + host);
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement NoteActionListener.
        host = (NoteActionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The shared instance outlives the activity; it holds none once detached.
        host = null;
    }
	
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterContextMenuInfo info;
        try
        {
            // A menu info of another type is logged and the item is reported as not handled.
            info = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            DebugLog.errorWithException("FolderListFragment", "bad menuInfo", e);
            return false;
        }

        boolean handled = false;
        
        if (item.getItemId() == R.id.context_folder_rename) {
        	host.onRenameFolder(info.id);
			handled = true;
        } else if (item.getItemId() == R.id.context_folder_delete) {
        	// Only an empty folder is deleted; otherwise a short toast is shown and nothing
        	// changes, but the item still counts as handled.
        	if(database.isFolderEmpty(info.id)) {
        		database.deleteFolder(info.id);
        		// Reloads so the deleted folder's row disappears from the list.
        		loadData();
        	} else {
   	     		Toast toast = Toast.makeText(getActivity(), R.string.toast_foldernotempty_message, Toast.LENGTH_SHORT);
			     toast.show();
        	}
            handled = true;
        } else if (item.getItemId() == R.id.context_folder_move) {
        	host.onMoveFolder(info.id);
			handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
    /**
     * @param icicle stored state
     */
    @Override
    public void onCreate(final Bundle icicle) {
    	DebugLog.debug("FolderListFragment", "onCreate");
        super.onCreate(icicle);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenuInfo menuInfo) {
    	final AdapterContextMenuInfo info;
        try {
            info = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            DebugLog.errorWithException("FolderListFragment", "bad menuInfo", e);
            return;
        }
    	
        // SimpleCursorAdapter returns its cursor moved to the requested row, so the name read
        // below is the long-pressed folder's; the result is assigned to the inherited cursor
        // field.
        cursor = (Cursor) getListAdapter().getItem(info.position);
        if (cursor == null) {
            // For some reason the requested item isn't available, do nothing
            return;
        }

        final MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.folder_list_context_menu, menu);

        // Setup the menu header
        menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex("name")));
        DebugLog.debug("FolderListFragment", "contextmenu id=" + info.id);
    }
    
	@Override
    public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
    	// Logs the choice and returns true, so the selection counts as handled without other
    	// action.
    	DebugLog.debug("FolderListFragment", "onNavigationItemSelected itemId=" + itemId);
    	
        return true;
    }
    
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    
	    // Set here because the list view exists only after the view has been created.
	    getListView().setBackgroundResource(R.drawable.note_folderlist_item_holo);
	}
}
