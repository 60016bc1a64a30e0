package com.syvetix.android.qnote.ui;

/**
 * Interface to get folder changes.
 */
public interface OnFolderChangeListener {
    /**
     * Reports a folder id together with the name to display for it.
     */
    public void onFolderChanged(long id, String displayName);
}
