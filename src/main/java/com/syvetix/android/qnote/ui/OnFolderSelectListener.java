package com.syvetix.android.qnote.ui;

/**
 * Interface through whom the list view will report list clicks
 */
public interface OnFolderSelectListener {
    /**
     * In MoveFolderDialogFragment, id 0 means the main folder and name is then ignored.
     */
    public void onFolderSelected(long id, String name);
}
