package com.syvetix.android.qnote.appwidget;

import android.view.View;

/**
 * Forwards any click to the configuration activity's shortcut list.
 */
class WidgetConfigClickListener implements View.OnClickListener {
    final WidgetConfigurationActivity activity;
    

    WidgetConfigClickListener(WidgetConfigurationActivity sga) {
        this.activity = sga;
    }
    

    @Override
    public void onClick(View v) {
        activity.shortcutList.handleClick();
    }
}
