package com.syvetix.android.qnote.ui;

import com.syvetix.android.qnote.ui.view.ActivityRowView;

/**
 * Interface through which a selected item is reported
 */
public interface OnItemSelectListener {
    /**
     * The listener gets the row view and the id of its activity.
     */
    public void onItemSelected(ActivityRowView entry, long activityId);
}
