/*
 * Routes the links that the viewer's WebView follows. A qnote URL with an id opens that note
 * through the fragment, pushes the previous URL on noteStack and selects the note in the host
 * list, or shows a missing-note dialog. Other URLs are typed by file extension: HTML or untyped
 * links load in the viewer after the previous URL is pushed, and other types go to an external
 * viewer. Returning true stops the WebView from loading the URL itself; only a qnote URL without
 * '=' returns false.
 */
package com.syvetix.android.qnote.ui.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.IdStore;
import com.syvetix.android.qnote.ui.dialog.AlertDialogFragment;
import com.syvetix.android.qnote.util.DebugLog;

class NoteViewerWebViewClient extends WebViewClient {

	private static final String TAG = "NoteViewerFragment";

	final NoteViewerFragment fragment;
	 
	NoteViewerWebViewClient(final NoteViewerFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	  @Override
	    public boolean shouldOverrideUrlLoading(final WebView webView, final String newUrl)
	    {
		  boolean handled = false;
		  final String prevUrl = fragment.webView.getUrl();
		  DebugLog.debug(TAG, "shouldOverrideUrlLoading newUrl=" + newUrl + " prevurl=" + prevUrl);
	  		if (newUrl.startsWith("qnote://")) {
	  			final int idx = newUrl.indexOf('=');
	  			if (idx > -1) {
	  				String subUrl = newUrl.substring(idx+1);
	  				// Stays -1 when the text after '=' is not a number.
	  				long linkedId = -1;
	  				try {
	  					linkedId = Long.parseLong(subUrl);
	  				} catch (NumberFormatException e) {
	  					// no note has such an id: reported below as a missing note
	  				}
	  				DebugLog.debug(TAG, "shouldOverrideUrlLoading: load webview with Note " + subUrl);
	  				long oldId = fragment.noteId;
	  				boolean fileExists = fragment.loadNote(linkedId);
	  				if (fileExists) {
		  				// The previous URL is pushed only after the note is found, so a broken
		  				// link leaves the history unchanged.
		  				fragment.noteStack.push(prevUrl);  // push previous URL on Stack
		  				((IdStore) fragment.activity).select(linkedId);
		  				fragment.noteId = linkedId;
	  				} else {
	  					// note not found: show a dialog
	  					FragmentManager fm = fragment.activity.getFragmentManager(); 
	  		    	    FragmentTransaction fragTransaction = fm.beginTransaction();
	  		    	    
	  		    	    Bundle bundle = new Bundle();
	  		    	    bundle.putString("url", newUrl);
	   		    	    String dialogTitle = fragment.getResources().getText(R.string.dialog_note_missing_title).toString();
	   		    	    bundle.putString("dialog_title", dialogTitle);
	   		    	    String answerText = fragment.getResources().getText(R.string.dialog_note_missing_message).toString();
	 		    	    bundle.putString("dialog_message" , answerText);
	 		    	    AlertDialogFragment dlg = AlertDialogFragment.newInstance(bundle);
	  		    	    // Show the dialog.
	  		    	    dlg.show(fragTransaction, "ALERT_DIALOG_TAG");

	  				}
	  				handled = true;
	  			}
	  		}
	  		else {	
	  			// For example, a link ending in .html gets text/html and stays in the viewer,
	  			// while one ending in .pdf gets application/pdf and is sent to an ACTION_VIEW
	  			// intent.
	  			String mimeType = NoteViewerFragment.getMimeType(newUrl);
		    	DebugLog.debug(TAG, "shouldOverrideUrlLoading: MIMETYPE=" +  mimeType);
	  			if (mimeType != null) {
	  		    	if (mimeType.equals("text/html")) {
	  		    		DebugLog.debug(TAG, "shouldOverrideUrlLoading: mime type text/html");
	  		    		fragment.noteStack.push(prevUrl);
	  		    		fragment.loadWebUrl(newUrl);	  			      	
	  		    	} else {
	  		    		DebugLog.debug(TAG, "shouldOverrideUrlLoading: Start PDF viewer");
		  		    	// Pdf 
		  		    	try {
			  		    	Intent intent = new Intent(Intent.ACTION_VIEW);
			  		    	intent.setDataAndType(Uri.parse(newUrl), mimeType);
			  		    	intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  		    	fragment.activity.startActivity(intent);
		  		    	} catch (ActivityNotFoundException e) {
		  		    		// Shown when no installed app handles the type, whatever that type is.
		  		    		Toast.makeText(fragment.activity, "No PDF Viewer Installed",
		  		    			Toast.LENGTH_LONG).show();
		  		    	}
	  		    	}
	  		    }
	  		    else {
	  		    	// A link without a recognised extension loads in the viewer like an HTML page.
	  		    	DebugLog.debug(TAG, "shouldOverrideUrlLoading: no mime type");
	  		    	fragment.noteStack.push(prevUrl);
	  		    	fragment.loadWebUrl(newUrl);
	  		    }
	  			handled = true;
	  		}
      	return handled;
	    }
}
