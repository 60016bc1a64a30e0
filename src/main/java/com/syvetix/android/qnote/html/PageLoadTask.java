/*
 * Fetches and parses a web page with jsoup on a background thread and can store each img element
 * through ContentStore against the note. It then hands the Document to the callback on the main
 * thread.
 */
package com.syvetix.android.qnote.html;

import android.os.AsyncTask;

import com.syvetix.android.qnote.content.ContentStore;
import com.syvetix.android.qnote.database.DbPersistence;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PageLoadTask extends AsyncTask<String, Void, Document> {

	private DocumentCallback callback;
	private ContentStore imageSaver;
	private boolean cacheImages;
	private long noteId;
	private String title;

	public PageLoadTask(DocumentCallback callback, DbPersistence database,
			long noteId) {
		this.callback = callback;
		this.noteId = noteId;
		this.imageSaver = new ContentStore(database);
	}

	protected void deliver(Document doc) {
		try{
			callback.onDocumentLoaded(doc);
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		super.onPostExecute(doc);
	}
	
	/**
	 * Returns null when the fetch fails, so the callback then receives null; a failure while
	 * storing images is only logged, and the page is still returned.
	 */
	protected Document loadDocument(String... params) {
		Document doc;
		try {
			doc = Jsoup.connect(params[0]).get();
			title = doc.title();
			if (cacheImages) {
				try {
					Iterable<Element> imgs = doc.getElementsByTag("img");
					for (Element img : imgs) {
						imageSaver.addNoteImage(this.noteId, img);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return doc;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Document doInBackground(String... params) {
		return loadDocument(params);
	}

	/**
	 * Must be called before execute, because doInBackground reads the flag; it starts out false.
	 */
	public void setCacheImages(boolean cacheImages) {
		this.cacheImages = cacheImages;
	}

	@Override
	protected void onPostExecute(Document result) {
		deliver(result);
	}

}
