package com.syvetix.android.qnote.ui;

/**
 * Interface through which a picked note is reported.
 */
public interface OnNoteSelectListener {
    /**
     * Reports a note id together with its title, or null where the list passes none.
     */
    public void onNoteSelected(long id, String title);
}
