/*
 * Single callback carrying a dialog's tag, cancel flag, result string and arguments.
 */
package com.syvetix.android.qnote.ui.dialog;

import android.os.Bundle;

public interface DialogResultListener {
	void onDialogResult(String tag, final boolean cancelled, final String result, final Bundle args);
}
