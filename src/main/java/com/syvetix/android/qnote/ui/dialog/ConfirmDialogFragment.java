/*
 * Asks for confirmation in a dialog whose title comes from the PROMPT argument and whose layout
 * holds confirm and abort buttons. Confirm writes CANCELED=false into the arguments bundle and
 * hands that same bundle to the host's onNoteDeleteConfirmed, so the host also gets every key the
 * caller put in. Abort, back press and outside touch only close the dialog. The host activity must
 * implement DialogCallbacks.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.util.DebugLog;

/** 
 * Generic confirmation dialog.  Confirm reports back to the activity,
 * abort just dismisses the dialog.
 *
 */
public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {
	
	public static ConfirmDialogFragment newInstance(Bundle bundle) {
		ConfirmDialogFragment f = new ConfirmDialogFragment();
		f.setArguments(bundle);
		return f;
	}
	

	@Override
	public void onClick(View v) {

		// The cast runs on every click, abort included, so a host without DialogCallbacks fails
		// even when the user aborts.
		DialogCallbacks activity = (DialogCallbacks) getActivity();	
		
		int id = v.getId();
		
    	// Only confirm reports back, through onNoteDeleteConfirmed with CANCELED false. Abort and back press
    	// just close the dialog.
    	if (id == R.id.btn_confirm) 
		{
    		Bundle bundle = getArguments();

    		// The arguments bundle is changed in place rather than copied before it goes to the
    		// host.
    		bundle.putBoolean("CANCELED", false);        		    

    		activity.onNoteDeleteConfirmed(bundle);
    		
			// Dismissing after the callback lets the host handle the result while the dialog is
			// still attached.
			dismiss();
		}	
    	else 
    	{
    		if (id == R.id.btn_abort) 
        	{
           		dismiss();
    		}
    	}
	}
	
   	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Put a cancellable dialog shape style on a dialog fragment.
    	
		setCancelable(true);
		
		setStyle(DialogFragment.STYLE_NORMAL, 
				android.R.style.Theme_Holo_Light_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.confirm_dialog_fragment_layout, container, false);
	     
   		v.findViewById(R.id.btn_abort).setOnClickListener(this);
   		v.findViewById(R.id.btn_confirm).setOnClickListener(this);
	    
	    return v;
	}


	@Override
    public void onDismiss (DialogInterface dialog)
    {
        DebugLog.verbose("ConfirmDialogFragment", "in onDismiss() of PDF");
        
        super.onDismiss(dialog);
    }
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
        DebugLog.verbose("ConfirmDialogFragment", "in onCancel() of PDF");
        
        super.onCancel(dialog);
	}

   	@Override
	public void onResume() {
    	super.onResume();

    	// Setting the title in onResume reapplies it every time the dialog returns to the front,
    	// after the view already exists.
    	getDialog().setTitle(getArguments().getString("PROMPT"));
	}



}
