package com.syvetix.android.qnote.ui.dialog;

import android.os.Bundle;

/**
 * The hosting activity implements this. Rename and to-do dialogs cast getActivity() to it and pass
 * their result Bundle.
 */
public interface DialogCallbacks {
    // Called when notes are being moved from one folder to another
    void onNoteMoved(Bundle result);
    void onNoteRenamed(Bundle result);
    void onNoteDeleted(Bundle result);
    void onFolderDeleted(Bundle result);
    void onFolderRenamed(Bundle result);
	void onTodoListDismissed(Bundle result);
}
