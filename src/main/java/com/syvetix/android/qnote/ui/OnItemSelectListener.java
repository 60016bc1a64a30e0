package com.syvetix.android.qnote.ui;

import com.syvetix.android.qnote.ui.view.ActivityRowView;

/**
 * Interface through which a selected item is reported
 */
public interface OnItemSelectListener {
    /**
     * The listener gets the row view itself, not a database row id.
     */
    public void onItemSelected(ActivityRowView entry, long folderid);
}
