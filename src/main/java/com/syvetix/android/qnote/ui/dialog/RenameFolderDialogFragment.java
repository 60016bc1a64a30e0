/*
 * Shows a one-field dialog for entering a folder name, titled from the PROMPT argument. Save and
 * Dismiss both report through the host activity's onFolderRenamed() and then close the dialog.
 * Help opens a HelpDialogFragment on top. Text the user typed survives recreation: it is saved
 * under INPUT and read back in onCreateView.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.util.DebugLog;

public class RenameFolderDialogFragment extends DialogFragment implements OnClickListener {
    private EditText nameInput;

    
    public static RenameFolderDialogFragment newInstance(Bundle args) {
    	RenameFolderDialogFragment f = new RenameFolderDialogFragment();
        f.setArguments(args);
        return f;
    }
                
    @Override
    public void onCancel(DialogInterface dialog) {
    	// Back press or an outside touch ends here, and this path only logs, so onFolderRenamed()
    	// is not called.
    	DebugLog.verbose("NewFolderDialogFragment", "in onCancel() of PDF");
    	super.onCancel(dialog);        
    }
    
    @Override 
    public void onClick(View v) {
    	// The host activity must implement DialogCallbacks, or this cast throws ClassCastException
    	// on the first click.
    	DialogCallbacks activity = (DialogCallbacks)this.getActivity();
    	switch(v.getId()) {
    	case R.id.btn_save:
            TextView folderNameView = (TextView) (this.getView().findViewById(R.id.inputtext));
   		// Call the callback's method to rename the folder
    			Bundle bundle = getArguments();
    			// Result keys go into the fragment's own arguments bundle, so the callback also
    			// receives the original ACTION, INPUT and PROMPT entries.
    			bundle.putBoolean("CANCELED", false);
    			bundle.putString("TAG", this.getTag());
    			bundle.putString("RESULT", folderNameView.getText().toString());
    			activity.onFolderRenamed(bundle);
    			// Dismiss the dialog
    			dismiss();
    			break;
        
    	case R.id.btn_dismiss:
    			bundle = getArguments();
    			bundle.putBoolean("CANCELED", true);
    			bundle.putString("TAG", this.getTag());
    			// Dismissal uses the same callback, with CANCELED true and a null RESULT.
    			bundle.putString("RESULT", null);
    			activity.onFolderRenamed(bundle);
    			dismiss();
    			break;
                
    	case R.id.btn_help:
    			// The help dialog is shown over this one, which stays open.
    			FragmentTransaction ft = getFragmentManager().beginTransaction();
    			Bundle b = new Bundle();
    			b.putString("MESSAGE",this.getResources().getString(R.string.help_renamefolder_fragment));
    			b.putString("PROMPT", this.getResources().getString(R.string.prompt_help_renamefolder_fragment));
    			HelpDialogFragment hpf = HelpDialogFragment.newInstance(b);
    			hpf.show(ft, "HELP_MF");
    			break;
        
    	}
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(STYLE_NORMAL,
				android.R.style.Theme_Holo_Light_Dialog);
    }
    	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_folder_dialog, parent, false);
		getDialog().setTitle(getArguments().getString("PROMPT"));    // Set the title to input prompt
       		
   		view.findViewById(R.id.btn_dismiss).setOnClickListener(this);
   		view.findViewById(R.id.btn_save).setOnClickListener(this);
   		view.findViewById(R.id.btn_help).setOnClickListener(this);
   		nameInput = (EditText) view.findViewById(R.id.inputtext);
   		// The arguments must contain ACTION, because equals is called on it. Only RENAME prefills
   		// the field with the current name from INPUT.
   		if (getArguments().getString("ACTION").equals("RENAME")) {
   		nameInput.setText(getArguments().getString("INPUT"));   //Set the edit text to default name for rename folder
   		}
   		// This runs after the prefill, so text typed before recreation replaces the default name.
   		if (savedInstanceState != null) {
   			nameInput.setText(savedInstanceState.getCharSequence("INPUT"));
   	
   		}
   		return view;
	}
                
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		DebugLog.verbose("NewFolderDialogFragment", "in onDismiss() of PDF");
		super.onDismiss(dialog);            
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Same INPUT key that onCreateView restores from.
		savedInstanceState.putCharSequence("INPUT",nameInput.getText());
		super.onSaveInstanceState(savedInstanceState);
	}

}
