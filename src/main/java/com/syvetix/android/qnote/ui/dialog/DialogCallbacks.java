/*
 * Methods a host activity implements so dialog fragments can return their outcome to it as a
 * Bundle.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.os.Bundle;

public interface DialogCallbacks {
    void onNoteDeleteConfirmed(Bundle result);
    void onNoteRenamed(Bundle result);
    void onActivityEdited(Bundle result);
    void onMoveDestinationChosen(Bundle result);
    void onFolderRenamed(Bundle result);
	void onTodoListDismissed(Bundle result);
}
