package com.syvetix.android.qnote.appwidget;

import android.view.View;

/**
 * The up-folder button: moves the configuration activity's folder list to the parent folder.
 */
class WidgetConfigClickListener implements View.OnClickListener {
    final WidgetConfigurationActivity activity;
    

    WidgetConfigClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }
    

    @Override
    public void onClick(View v) {
        activity.shortcutList.navigateUp();
    }
}
