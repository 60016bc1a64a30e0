/*
 * Up-button handler for SelectNoteDialogFragment; each click calls navigateUp() on the fragment's
 * folder list, which onCreateView assigns before wiring this listener.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.view.View;
import android.view.View.OnClickListener;

class UpFolderClickListener implements OnClickListener {
	final SelectNoteDialogFragment fragment;
	UpFolderClickListener(SelectNoteDialogFragment f) {
		fragment = f;
	}
                    
	@Override
	public void onClick(View v) {
		fragment.folderNoteListView.navigateUp();
	}
}
