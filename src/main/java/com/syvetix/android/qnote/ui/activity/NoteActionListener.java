package com.syvetix.android.qnote.ui.activity;

/**
 * Actions asked for from the folder and note lists, each receiving the id of the folder or note.
 */
public interface NoteActionListener {
	public void onRenameFolder(long folderId);
	public void onMoveFolder(long folderId);
	public void onDeleteNote(long noteId);
	public void onRenameNote(long noteId);
	public void onMoveNote(long noteId);
	public void onRestoreNote(long noteId);
	public void onDeleteNoteForever(long noteId);
}
