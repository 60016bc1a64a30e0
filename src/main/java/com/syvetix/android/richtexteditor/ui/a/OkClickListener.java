/*
 * Handles the dialog's OK button by saving the grid colors, reporting the last chosen color to the
 * dialog's listener and then dismissing the dialog.
 */
package com.syvetix.android.richtexteditor.ui.a;

import android.view.View;

class OkClickListener implements View.OnClickListener
{
    final ColorPickerDialog dialog;
    
    OkClickListener(final ColorPickerDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.storeColors();
        this.dialog.listener.onValue(this.dialog.color);
        this.dialog.colorGrid.saveColors();
        this.dialog.dismiss();
    }
}
