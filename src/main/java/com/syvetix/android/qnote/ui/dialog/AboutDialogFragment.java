/*
 * Shows a non-cancellable About dialog built from the about layout, filling in the app name and
 * the version text held in HomeActivity.versionName. A lite-version label is appended when
 * LicenseFlags.licenseRejected is set. Because onCreate turns off cancellation, the dismiss button
 * is the only way out, and onDismiss only logs before handing back to the superclass.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.app.LicenseFlags;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.util.DebugLog;

/** 
 * Display About dialog
 */
public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {
	
	/**
	 * The arguments ride on the fragment so the system can restore them when it re-creates the
	 * dialog; nothing here reads them.
	 */
	public static AboutDialogFragment newInstance(Bundle bundle) {
		AboutDialogFragment f = new AboutDialogFragment();
		f.setArguments(bundle);
		return f;
	}
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dismiss) {
			dismiss();
		}
	}

   	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Put non-cancellable, yet still show a dialog-box style
    	// decoration, around the dialog fragment.
    	
   		setCancelable(false);
		
   		
   		setStyle(DialogFragment.STYLE_NORMAL, 
				android.R.style.Theme_Holo_Light_Dialog);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.about, container, false);
	    
	    // Get the application name and set it on the corresponding view
    	
    	TextView tv = (TextView) v.findViewById(R.id.field_app_name);
    	tv.setText(R.string.app_name);
    	
    	// Get the version number and set it on the corresponding view
    	
    	tv = (TextView) v.findViewById(R.id.field_version);
    	
    	// versionName is a static field read at view creation, so it has to be set before the
    	// dialog is built.
    	tv.setText(HomeActivity.versionName);
    	
    	if (LicenseFlags.licenseRejected)
    	{
        	tv.append("  " + getResources().getString(R.string.lite_version));
    	}

   		// onClick reacts only to btn_dismiss, and with cancellation off this listener is the only
   		// close path.
   		v.findViewById(R.id.btn_dismiss).setOnClickListener(this);

    	
    	getDialog().setTitle(R.string.app_name);

    	return v;
	}


	@Override
    public void onDismiss (DialogInterface dialog)
    {
        DebugLog.verbose("AboutDialogFragment", "in onDismiss() of PDF");
        
        super.onDismiss(dialog);
    }

}
