package com.syvetix.android.qnote.database;

/**
 * The host's note list: reloads it, steps from the selected note to the next (action 1) or
 * previous (action 2) one, and selects a note.
 */
public interface IdStore {

	void refreshNotes();

	long getNextNoteId(int action);

	void select(long rowId);

}
