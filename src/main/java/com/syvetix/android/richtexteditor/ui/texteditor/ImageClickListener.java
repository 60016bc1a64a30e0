/*
 * Opens a system chooser for any image type, titled with the chooser_picture string.
 * editor.context is cast to Activity, so a click throws ClassCastException if the editor was built
 * with any other kind of context.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syvetix.android.richtexteditor.richtexteditor.R;

/**
 * Starts a picture picker; the host's onActivityResult gets it back under request code 0.
 */
class ImageClickListener implements View.OnClickListener {
	final RichTextEditor editor;

	ImageClickListener(RichTextEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		// ACTION_GET_CONTENT lets any app that provides content return the chosen image.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((Activity) editor.context).startActivityForResult(
				Intent.createChooser(intent, editor.getResources().getString(R.string.chooser_picture)), 0);
	}
}
