/*
 * Builds the explicit intents that open notes: an insert intent for the editor screen and a view
 * intent for the home screen, each carrying NOTE_ID and FOLDER_ID extras.
 */
package com.syvetix.android.qnote.appwidget;

import android.content.Context;
import android.content.Intent;

import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.activity.NoteEditorActivity;
import com.syvetix.android.qnote.util.DebugLog;

public class NoteIntents {
	  /**
	   * Parameters come in the order folderId, noteId, the reverse of createViewIntent, so callers
	   * must take care with argument order.
	   */
	  public static Intent createInsertIntent(Context context,long folderId,long noteId) {
	    	DebugLog.debug("NoteCompose", "ACTION_INSERT : folderId="+folderId +" noteId="+noteId);
	    	Intent intent = new Intent(context, NoteEditorActivity.class);
			intent.setAction(Intent.ACTION_INSERT);		
			
		    // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities
		    // above an existing editor instance in the task.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("NOTE_ID", noteId);
			intent.putExtra("FOLDER_ID",folderId);
			
	        return intent;
	  }
	  public static Intent createViewIntent(Context context,long noteId,long folderId) {
	    	DebugLog.debug("NoteCompose", "ACTION_VIEW :  noteId="+noteId);
	    	Intent intent =new Intent(context, HomeActivity.class);
			intent.setAction(Intent.ACTION_VIEW);		
			intent.putExtra("NOTE_ID", noteId);
			intent.putExtra("FOLDER_ID",folderId);			
			 return intent;
	  }
}
