/*
 * Closes the color picker dialog without storing colors or calling its listener, unlike the OK
 * button's handler.
 */
package com.syvetix.android.richtexteditor.ui.a;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final ColorPickerDialog dialog;
    
    CancelClickListener(final ColorPickerDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
    }
}
