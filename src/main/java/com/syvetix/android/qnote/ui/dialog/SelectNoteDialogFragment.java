package com.syvetix.android.qnote.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;
import com.syvetix.android.qnote.ui.OnNoteSelectListener;
import com.syvetix.android.qnote.ui.view.FolderNoteListView;
import com.syvetix.android.qnote.util.DebugLog;
import com.syvetix.android.richtexteditor.ui.texteditor.EditorCallback;

/**
 * Lets the user browse folders and pick a note, or ask for a new note in the shown folder. The
 * hosting activity must implement EditorCallback, which receives the outcome through
 * onLinkResult().
 */
public class SelectNoteDialogFragment extends DialogFragment
	implements OnClickListener, OnFolderSelectListener, OnNoteSelectListener {
    
    private ImageButton upFolderButton;
    private TextView folderNameView;
    /**
     * A value of 0 is the main folder. Nothing sets this from the arguments, so the list opens at
     * the main folder.
     */
    private long selectedFolderId = 0; //Id of the folder currently shown in the list
    private long folderId = 0; // Folder Id passed in the arguments
    private String action; // Action passed in the arguments and returned with the result
    private long noteId ; // Id of the selected note
    /**
     * Package-private so UpFolderClickListener can reach it.
     */
    FolderNoteListView folderNoteListView;
   
    
    public static SelectNoteDialogFragment newInstance(Bundle args) {
    	SelectNoteDialogFragment f = new SelectNoteDialogFragment();
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onFolderSelected(long id, String name) {
        // Called by the FolderNoteListView when a user selects a particular folder
        selectedFolderId = id;
        if (id == 0)
            folderNameView.setText(
                    this.getResources().getString(R.string.label_main_folder));
        else
            folderNameView.setText(name);
    }

    @Override
    public void onNoteSelected(long id, String title) {
    	DebugLog.debug("SelectNoteDialogFragment", "onNoteSelected: title=" + title);

    	noteId = id;
    	// Once the list view detects the note selection change the listener registered is
    	// called - for this dialog it is to close the dialog and pass the selected note id.
    	EditorCallback activity = (EditorCallback)this.getActivity();
    	Bundle bundle = getArguments();
    	bundle.putBoolean("CANCELED", false);
    	bundle.putString("TAG", this.getTag());
    	// A picked note reports the folder passed in the arguments, while NEW reports the folder
    	// currently shown.
    	bundle.putLong("FOLDER_ID",folderId);
    	bundle.putLong("NOTE_ID", noteId);
    	bundle.putString("ACTION",action);
    	bundle.putString("RESULT", "SELECTED");
    	// A TITLE the caller already supplied is kept. The note title is used only when none was
    	// given.
    	if (bundle.getString("TITLE") == null )
    		bundle.putString("TITLE", title);
    	activity.onLinkResult(bundle);
    	dismiss();
    }
    
                
    
    
    @Override 
    public void onClick(View v) {
    	EditorCallback activity = (EditorCallback)this.getActivity();
    	switch(v.getId()) {
			// NEW button will return the selected folder Id and the current note Id
		case R.id.btn_new_note:
			Bundle bundle = getArguments();
    		bundle.putBoolean("CANCELED", false);
    		bundle.putString("TAG", this.getTag());
    		// A new note goes into the folder the user browsed to, for example 0 for the main
    		// folder.
    		bundle.putLong("FOLDER_ID",selectedFolderId);
    		bundle.putLong("NOTE_ID", noteId);
    		bundle.putString("ACTION",action);
    		bundle.putString("RESULT", "NEW");
    		activity.onLinkResult(bundle);
    		dismiss();
    		break;        
		case R.id.btn_dismiss:
    		// NOTE_ID and FOLDER_ID are not rewritten here, so they keep whatever the arguments
    		// held.
    		bundle = getArguments();
    		bundle.putBoolean("CANCELED", true);
    		bundle.putString("TAG", this.getTag());
    		bundle.putString("RESULT", "DISMISS");
    		bundle.putString("ACTION",action);
    		activity.onLinkResult(bundle);
    		dismiss();
    		break;               
		case R.id.btn_help:
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		Bundle b = new Bundle();
    		b.putString("MESSAGE",this.getResources().getString(R.string.help_selectnote_fragment));
    		b.putString("PROMPT", this.getResources().getString(R.string.prompt_foldernote_move_fragment));
    		HelpDialogFragment hpf = HelpDialogFragment.newInstance(b);
    		hpf.show(ft, "HELP");
    		break;
        
		}
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		DebugLog.debug("SelectNoteDialogFragment", "onCreate");
        super.onCreate(savedInstanceState);
		// The fragment instance survives configuration changes. The saved-state branch below
		// restores fields when the fragment is recreated from a Bundle.
		setRetainInstance(true);
		setCancelable(true);
		setStyle(STYLE_NO_TITLE,
				R.style.Theme_Dialog);
		if ( savedInstanceState != null ) {
			DebugLog.debug("SelectNoteDialogFragment", "onCreate found icicle");
			folderId = savedInstanceState.getLong("FOLDER_ID");
			selectedFolderId = savedInstanceState.getLong("SEL_FOLDER_ID");
			noteId = savedInstanceState.getLong("NOTE_ID");
			action = savedInstanceState.getString("ACTION");
			DebugLog.debug("SelectNoteDialogFragment", "onCreate: mSelectedFolderId="
					+ selectedFolderId + " mFolderId=" + folderId);
		}
		else {
			DebugLog.debug("SelectNoteDialogFragment", "onCreate found arguments");
			// A key that is missing from the arguments reads as 0 for the ids and null for ACTION.
			folderId = getArguments().getLong("FOLDER_ID");
			noteId = getArguments().getLong("NOTE_ID"); 
			action = getArguments().getString("ACTION"); 
			DebugLog.debug("SelectNoteDialogFragment", "onCreate mFolderId=" + folderId);
			
		}
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		DebugLog.debug("SelectNoteDialogFragment", "onCreateView");
		View view = inflater.inflate(R.layout.select_note_dialogfragment, parent, false);
		folderNoteListView = (FolderNoteListView) view.findViewById(R.id.folder_note_list_view);
		folderNoteListView.setActivity(getActivity());

	
   		folderNameView = (TextView) view.findViewById(R.id.folder_name);
   		
   		upFolderButton = (ImageButton) view.findViewById(R.id.button_up_folder);
   		upFolderButton.setOnClickListener(new UpFolderClickListener(this));
   		
   		
   		view.findViewById(R.id.btn_dismiss).setOnClickListener(this);
   		view.findViewById(R.id.btn_new_note).setOnClickListener(this);
   		view.findViewById(R.id.btn_help).setOnClickListener(this);
   		
		return view;
	}
    
	@Override
	public void onResume() {
		DebugLog.debug("SelectNoteDialogFragment", "onResume");
		super.onResume();
		
		// The listeners and the starting folder are set on every resume, so the list reopens at
		// the last browsed folder.
		folderNoteListView.setPersistance(DbPersistence.getInstance());
		folderNoteListView.setOnFolderSelectListener(this);
		folderNoteListView.setFolderId(selectedFolderId);
		folderNoteListView.setOnNoteSelectListener(this);
		// Set the height of dialog to be windowheight - 300
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				DebugLog.debug("SelectNoteDialogFragment", "HEIGHT in Pixels"+metrics.heightPixels);
				// The list is 300 px shorter than the display. For example, a 1920-pixel-high
				// display gives 1620.
				folderNoteListView.setHeight(metrics.heightPixels-300);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		DebugLog.debug("SelectNoteDialogFragment", "onSaveInstanceState mSelectedFolderId="
				+ selectedFolderId);
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match the ones read back in onCreate().
		savedInstanceState.putLong("FOLDER_ID",folderId);
		savedInstanceState.putLong("SEL_FOLDER_ID",selectedFolderId);
		savedInstanceState.putLong("NOTE_ID", noteId);
		savedInstanceState.putString("ACTION", action);
		savedInstanceState.putString("FOLDER_NAME", folderNameView.getText().toString());
	}	
}
