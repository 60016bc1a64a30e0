/*
 * Dialog with a single text field for entering a note name, titled from the PROMPT argument. Save
 * sends the typed text and Dismiss sends a cancel; both go through onNoteRenamed() on the host
 * activity before the dialog closes. Help stacks a HelpDialogFragment over it. The field's text is
 * kept across recreation under the INPUT key.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.app.Activity;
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

public class RenameNoteDialogFragment extends DialogFragment implements OnClickListener {
    private EditText nameInput;

    
    public static RenameNoteDialogFragment newInstance(Bundle args) {
    	RenameNoteDialogFragment f = new RenameNoteDialogFragment();
        f.setArguments(args);
        return f;
    }
    
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    }
                
    @Override
    public void onCancel(DialogInterface dialog) {
    	// Cancelling by back press only logs here, so onNoteRenamed() is never called on this
    	// path.
    	DebugLog.verbose("TitleEditorDialogFragment", "in onCancel()");
    	super.onCancel(dialog);        
    }
    
    @Override 
    public void onClick(View v) {
    	// Clicks require a host activity that implements DialogCallbacks; otherwise the cast fails
    	// with ClassCastException.
    	DialogCallbacks activity = (DialogCallbacks)this.getActivity();
    	switch(v.getId()) {
		case R.id.btn_save:
            TextView noteNameView = (TextView) (this.getView().findViewById(R.id.inputtext));
    		// Call the callback method to rename the note
    		Bundle bundle = getArguments();
    		// These keys are added to the arguments bundle itself, so onNoteRenamed() receives
    		// every argument the caller passed plus CANCELED, TAG and RESULT.
    		bundle.putBoolean("CANCELED", false);
    		bundle.putString("TAG", this.getTag());
    		bundle.putString("RESULT", noteNameView.getText().toString());
    		activity.onNoteRenamed(bundle);
    		dismiss();
    		break;
        
		case R.id.btn_dismiss:
    		bundle = getArguments();
    		bundle.putBoolean("CANCELED", true);
    		bundle.putString("TAG", this.getTag());
    		// A cancel reaches the same callback as a save; receivers tell them apart by CANCELED,
    		// and RESULT is null here.
    		bundle.putString("RESULT", null);
    		activity.onNoteRenamed(bundle);
    		dismiss();
    		break;
                
		case R.id.btn_help:
    		// This opens the help dialog without closing the rename dialog.
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		Bundle b = new Bundle();
    		b.putString("MESSAGE",this.getResources().getString(R.string.help_renamenote_fragment));
    		b.putString("PROMPT", this.getResources().getString(R.string.prompt_help_renamenote_fragment));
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
   		// ACTION has to be present in the arguments or equals throws; when it is RENAME, the field
   		// starts with the name passed as INPUT.
   		if (getArguments().getString("ACTION").equals("RENAME")) {
   		nameInput.setText(getArguments().getString("INPUT"));   //Set the edit text to default name for rename note
   		}
   		// Checked after the prefill, so a restored INPUT from a recreated dialog overrides the
   		// argument value.
   		if (savedInstanceState != null) {
   			nameInput.setText(savedInstanceState.getCharSequence("INPUT"));
   	
   		}
   		return view;
	}
                
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		DebugLog.verbose("TitleEditorDialogFragment", "in onDismiss()");
		super.onDismiss(dialog);            
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores the live field text under INPUT for onCreateView to restore.
		savedInstanceState.putCharSequence("INPUT",nameInput.getText());
		super.onSaveInstanceState(savedInstanceState);
	}
}
