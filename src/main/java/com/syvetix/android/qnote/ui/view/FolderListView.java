package com.syvetix.android.qnote.ui.view;

/**
 * A list that browses the folder tree.
 */
public interface FolderListView {
	long navigateUp();

	long refresh();

	void closeCursor();

	void setFolderId(long id);
}
