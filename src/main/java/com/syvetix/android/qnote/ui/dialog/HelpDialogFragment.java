/*
 * Shows a cancellable help dialog whose title comes from the PROMPT argument and whose body comes
 * from MESSAGE; MoveFolderDialogFragment fills both keys before showing it. The done button or a
 * back press closes it, and nothing is reported back.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvetix.android.qnote.R;

/** 
 * Generic help dialog.
 *
 */
public class HelpDialogFragment extends DialogFragment implements View.OnClickListener {
	
	public static HelpDialogFragment newInstance(Bundle bundle) {
		HelpDialogFragment f = new HelpDialogFragment();
		f.setArguments(bundle);
		return f;
	}
	

	@Override
	public void onClick(View v)
	{
    	// Any click closes the dialog without checking the id; only btn_done is wired to this
    	// listener.
    	dismiss();
	}

   	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Put proper shape style on a dialog fragment.
    	
		setCancelable(true);
		
		setStyle(DialogFragment.STYLE_NORMAL, 
				android.R.style.Theme_Holo_Light_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.help_dialog, container, false);
	    
    	getDialog().setTitle(getArguments().getString("PROMPT"));
        v.findViewById(R.id.btn_done).setOnClickListener(this);
        
        ((TextView) v.findViewById(R.id.help_message)).setText
        	(getArguments().getString("MESSAGE"));

        
	    return v;
	}
	


}
