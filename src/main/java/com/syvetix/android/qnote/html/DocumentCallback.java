/*
 * Callback that receives a jsoup Document once a page load finishes.
 */
package com.syvetix.android.qnote.html;

import java.io.IOException;

import org.jsoup.nodes.Document;

public interface DocumentCallback {
	public void onDocumentLoaded(Document doc) throws IOException;
}
