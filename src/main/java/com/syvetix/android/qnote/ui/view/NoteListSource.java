package com.syvetix.android.qnote.ui.view;

/**
 * A list of notes the host steps through and selects in.
 */
public interface NoteListSource {
	long getNextNoteId(int action);

	int findPosition(long id);

	boolean isListEmpty();

	long refresh();

	void closeCursor();

	long getFirstNoteId();

	int getListPosition();

	String getQuery();

	void setFolderId(long id);

	void setListPosition(int position);

	void setQuery(String query);
}
