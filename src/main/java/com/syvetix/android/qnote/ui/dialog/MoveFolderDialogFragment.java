/*
 * Lets the user browse folders in a BaseFolderListView and choose where a note or folder should
 * move, then reports the choice through the host's DialogCallbacks.onMoveDestinationChosen.
 * onCreate loads FOLDER_ID, NOTE_ID and ACTION from the arguments, or on re-creation from the
 * state written in onSaveInstanceState. onCreateView wires the buttons, and onResume attaches the
 * list to DbPersistence and points it at the selected folder. The list reports picks through
 * onFolderSelected, which updates selectedFolderId and the shown name, and FolderUpClickListener
 * reaches the list through the package-private field to move up.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;
import com.syvetix.android.qnote.ui.view.BaseFolderListView;
import com.syvetix.android.qnote.util.DebugLog;

/**
 * Dialog support to allow users to move a set of
 * notes or one note into a different folder.
 * 
 * The calling activity needs to pass a bundle of parameters, such as
 * an "id", the dialog code will re-extract that id using getArguments.
 *
 */
public class MoveFolderDialogFragment extends DialogFragment 
		implements View.OnClickListener, OnFolderSelectListener
{
	/**
	 * Package-private so FolderUpClickListener can call moveUp on it; it is assigned in
	 * onCreateView and is null before the view exists.
	 */
	BaseFolderListView folderListView;
	
	/**
	 * Comes from the FOLDER_ID argument; in MOVE_FOLDER mode it is hidden from the list, and it is
	 * passed back unchanged on move.
	 */
	private long folderId = 0;
	/**
	 * Starts at 0, the main folder, so a move with no pick made targets the main folder.
	 */
	private long selectedFolderId = 0;
	private long noteId;
	private String action;
	private TextView folderNameView;
	private ImageButton upButton;
	
    public static MoveFolderDialogFragment newInstance(Bundle bundle)
    {
        MoveFolderDialogFragment f = new MoveFolderDialogFragment();

        f.setArguments(bundle);
        return f;
    }

    
    /*
	 * OnFolderSelectListener Interface
	 */
    
	@Override
	public void onFolderSelected(long id, String name)
	{
		// Id 0 stands for the main folder, so the localized main-folder label replaces whatever
		// name the list passed.
		selectedFolderId = id;
		
		if (selectedFolderId == 0)
		{
			folderNameView.setText(getResources().getString(R.string.label_main_folder));
		}
		else
		{
			folderNameView.setText(name);
		}
	}
	
    @Override
    public void onClick(View v)
    {

		// Get the activity associated to this fragment.
		
		DialogCallbacks activity = (DialogCallbacks) getActivity();
		
		int id = v.getId();
		
		
    	// Move and dismiss both report through onMoveDestinationChosen. RESULT is the destination id on
    	// move and -1 on dismiss, because 0 already means the main folder.
    	if (id == R.id.btn_move) 
		{
    		Bundle bundle = getArguments();

    		bundle.putBoolean("CANCELED", false);        		    
    		bundle.putString("TAG", getTag());
    		bundle.putLong("FOLDER_ID", folderId);
    		bundle.putLong("NOTE_ID", noteId);
    		bundle.putString("ACTION", action);
    		// Example: picking folder id 7 sends RESULT=7, and staying on the main folder sends
    		// RESULT=0.
    		bundle.putLong("RESULT", selectedFolderId);

    		activity.onMoveDestinationChosen(bundle);
    		
			dismiss();
		}	
    	else 
    	{
   			if (id == R.id.btn_dismiss) 
        	{
        		Bundle bundle = getArguments();
        		
        		bundle.putBoolean("CANCELED", true);    
        		bundle.putString("TAG", getTag());
        		// -1 marks the dismiss case because 0 would mean the main folder; FOLDER_ID and
        		// NOTE_ID are not rewritten on this path.
        		bundle.putLong("RESULT", -1);
        		bundle.putString("ACTION", action);
        		
        		activity.onMoveDestinationChosen(bundle);
        		
    			dismiss();
    		}
        	else
        	{
        		if (id == R.id.btn_help)
        		{
        			// Help opens as a separate dialog tagged HELP_MF on top of this one, which
        			// stays open underneath.
        			FragmentTransaction ft = getFragmentManager().beginTransaction();
        			Bundle bundle = new Bundle();
        			
        			bundle.putString("MESSAGE", 
        					getResources().getString(R.string.help_movefolder_fragment)); 

        			bundle.putString("PROMPT",
        					getResources().getString(R.string.prompt_help_movefolder_fragment)); 

        			
        	        DialogFragment helpDialog = HelpDialogFragment.newInstance(bundle);
        	        helpDialog.show(ft, "HELP_MF");
        		}
        	}
    	}

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	DebugLog.debug("MoveFolderDialogFragment", "onCreate");
    	
    	super.onCreate(savedInstanceState);
    	
    	// Put a cancellable dialog shape style without title on a dialog fragment.
    	
		setCancelable(true);
		
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    	
        if (savedInstanceState != null)
        {
        	DebugLog.debug("MoveFolderDialogFragment", "onCreate found icicle");

        	// Restoring SEL_FOLDER_ID keeps the user's browse position across re-creation; on a
        	// fresh start it stays 0.
        	folderId = savedInstanceState.getLong("FOLDER_ID");
        	selectedFolderId = savedInstanceState.getLong("SEL_FOLDER_ID");
            noteId = savedInstanceState.getLong("NOTE_ID");
            action = savedInstanceState.getString("ACTION");

            DebugLog.debug("MoveFolderDialogFragment", "onCreate: mSelectedFolderId="
            		+ selectedFolderId + " mFolderId=" + folderId);

     	}
        else
        {
        	DebugLog.debug("MoveFolderDialogFragment", "onCreate found arguments");

        	// ACTION has to be supplied, because onResume calls equals on it.
        	folderId = getArguments().getLong("FOLDER_ID");
            noteId = getArguments().getLong("NOTE_ID");
            action = getArguments().getString("ACTION");
            
            
            DebugLog.debug("MoveFolderDialogFragment", "onCreate mFolderId="
            		+ folderId);
        	
        }
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	DebugLog.debug("MoveFolderDialogFragment", "onCreateView");

        View v = inflater.inflate(R.layout.move_folder_dialogfragment, container, false);
        
        folderNameView = (TextView) v.findViewById(R.id.folder_name);
        
        upButton = (ImageButton) v.findViewById(R.id.button_up_folder);
        upButton.setOnClickListener(new FolderUpClickListener(this));
        
        v.findViewById(R.id.btn_dismiss).setOnClickListener(this);
        v.findViewById(R.id.btn_move).setOnClickListener(this);
        v.findViewById(R.id.btn_help).setOnClickListener(this);

        
        folderListView = 
        	(BaseFolderListView) v.findViewById(R.id.folder_list_view);

        return v;
    }
    
    @Override
    public void onResume()
    {
       	
    	DebugLog.debug("MoveFolderDialogFragment", "onResume");

    	// onResume runs again each time the dialog returns to the front, so the persistence,
    	// exclusion, listener, folder and height are set again every time.
    	super.onResume();

        // Attach the folder list to the persistence layer.
        
        folderListView.setPersistance(DbPersistence.getInstance());

        // If we are moving a folder then there is no point
        // in allowing users to select the folder we are
        // moving so we let folder list view know about hiding this
        // one.

        if (action.equals("MOVE_FOLDER"))
        {
        	folderListView.setExcludedFolderId(folderId);
        }
              
        folderListView.setOnFolderSelectListener(this);
        
        // The list gets selectedFolderId, not folderId: 0 on a fresh start, or the restored
        // selection after re-creation.
        folderListView.setFolderId(selectedFolderId);

    	
        DisplayMetrics metrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	DebugLog.debug("MoveFolderDialogFragment", "HEIGHT in Pixels" + metrics.heightPixels);

    	// The list height is the screen height in pixels minus 300; for example, a 1920-pixel
    	// screen gives 1620.
    	folderListView.setHeight(metrics.heightPixels - 300);
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	
    	DebugLog.debug("MoveFolderDialogFragment", "onSaveInstanceState mSelectedFolderId="
        		+ selectedFolderId);

    	super.onSaveInstanceState(outState);
        // These keys match those onCreate reads back when savedInstanceState is not null;
        // FOLDER_NAME is written too.
        outState.putLong("FOLDER_ID", folderId);
        outState.putLong("SEL_FOLDER_ID", selectedFolderId);
        outState.putLong("NOTE_ID", noteId);
        outState.putString("ACTION", action);
        outState.putString("FOLDER_NAME", folderNameView.getText().toString());
    }
    
}
