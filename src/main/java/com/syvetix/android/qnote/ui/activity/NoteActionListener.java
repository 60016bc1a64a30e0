package com.syvetix.android.qnote.ui.activity;

/**
 * Callbacks for note and folder events, each receiving the affected id.
 */
public interface NoteActionListener {
	public void onNoteCreated(long id);
	public void onNoteDeleted(long id);
	public void onNoteMoved(long id);
	public void onFolderOpened(long folderId);
	public void onFolderClosed(long newFolderId);
public void onNoteRestored(long id);
public void onNoteLocked(long id);
}
