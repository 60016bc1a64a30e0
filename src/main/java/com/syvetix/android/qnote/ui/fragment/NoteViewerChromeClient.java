/*
 * Mirrors WebView loading in the viewer fragment. The progress bar is shown when a load below 100
 * percent reports progress, follows each step, and is hidden at 100. Each page title received
 * replaces the text of the fragment's title view.
 */
package com.syvetix.android.qnote.ui.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syvetix.android.qnote.util.DebugLog;

class NoteViewerChromeClient extends WebChromeClient {

	final NoteViewerFragment fragment;
	
	NoteViewerChromeClient(final NoteViewerFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
    public void onProgressChanged(final WebView view, final int progress) {
        DebugLog.debug("NoteViewerFragment", "progress:" + progress);
        if (progress < 100 && fragment.progressBar.getVisibility() == ProgressBar.GONE) {
            fragment.progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        fragment.progressBar.setProgress(progress);
        if (progress == 100) {
            fragment.progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        fragment.titleView.setText(title);
        super.onReceivedTitle(view, title);
    }
}
