/*
 * Keeps navigation in the share preview inside its WebView, and copies each finished page's title
 * into the activity's title field.
 */
package com.syvetix.android.qnote.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class EditOnShareWebViewClient extends WebViewClient {

	final EditOnShareActivity activity;
	EditOnShareWebViewClient(EditOnShareActivity editOnShareActivity) {
		super();
		activity=editOnShareActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.title=activity.webView.getTitle();
		activity.titleEdit.setText(activity.title);
		super.onPageFinished(view, url);
	}



	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading here keeps tapped links in this view.
		view.loadUrl(url);
		return true;
	}
}
