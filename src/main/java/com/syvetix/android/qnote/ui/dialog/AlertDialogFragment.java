/*
 * Builds an OK/Cancel alert from the dialog_title and dialog_message arguments and reports either
 * button to the host activity. The host must implement DialogResultListener or the cast in onClick
 * fails. The fragment's tag and the original arguments go back with the result, so one listener
 * can tell several alerts apart.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syvetix.android.qnote.R;

/** 
 * Display an alert dialog with OK and Cancel buttons and report
 * the choice back to the activity.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public static AlertDialogFragment newInstance(Bundle bundle) {
		AlertDialogFragment f = new AlertDialogFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK leaves cancel false and only BUTTON_NEGATIVE sets it, so OK arrives as (tag, false)
		// and Cancel as (tag, true).
		boolean cancel = false;

    	// The negative button reports a cancel.
    	if (which == DialogInterface.BUTTON_NEGATIVE) 
    	{
        	cancel = true;
		}			


        // A back press cancels the dialog without reaching onClick, so the host hears nothing in
        // that case.
        DialogResultListener activity = (DialogResultListener) getActivity();
        
        activity.onDialogResult(getTag(), cancel, 
				"Alert dismissed", getArguments());

	}
	
   	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Put a cancellable dialog shape style to a dialog fragment.
    	
		setCancelable(true);
		
    	setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
	}
	
    @Override
	public Dialog onCreateDialog(Bundle b) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle(getArguments().getString("dialog_title"));
        builder.setPositiveButton(getResources().getString(R.string.button_ok), this);
        builder.setNegativeButton(getResources().getString(R.string.button_cancel), this);
        
        builder.setMessage(getArguments().getString("dialog_message"));
 
        return builder.create();
    }
}
