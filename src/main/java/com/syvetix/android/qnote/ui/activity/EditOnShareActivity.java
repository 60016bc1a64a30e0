/*
 * Turns content shared from another app into a new note. onCreate reads the share intent: images
 * become HTML img tags, styled text becomes HTML, and plain text is kept as is. The result is
 * shown in the WebView, as a live page when it begins with http. Done inserts a row, then either
 * saves at once through saveAndExit or starts a PageLoadTask, whose onDocumentLoaded callback
 * rewrites links before saving. The check boxes choose read-only mode, opening the note in the
 * editor, and whether page content and images are fetched.
 */
package com.syvetix.android.qnote.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore.MediaColumns;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.appwidget.QNoteAppWidgetProvider;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.html.DocumentCallback;
import com.syvetix.android.qnote.html.PageLoadTask;
import com.syvetix.android.qnote.util.DebugLog;
import com.syvetix.android.richtexteditor.util.html.HtmlConverter;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class EditOnShareActivity extends Activity implements View.OnClickListener, DocumentCallback, CompoundButton.OnCheckedChangeListener {
	/**
	 * Starts empty so the http test at the end of onCreate works when the intent is not a share;
	 * later holds HTML, plain text or a URL.
	 */
	private String content="";
	private long noteId;
	private long folderId=0;
	/**
	 * Package-visible, like titleEdit and title, so EditOnShareWebViewClient can put the page
	 * title into the field.
	 */
	WebView webView;
	EditText titleEdit;
	private View cancelButton;
	private View doneButton;
	private CheckBox checkLoadContent;
	private CheckBox checkLoadImages;
	private CheckBox checkDirectEdit;
	private CheckBox checkReadOnly;
	private Context context;
	private DbPersistence dbHelper;
	String title=null;

	/**
	 * Reads FOLDER_ID from the nested EXTRA_DATA bundle. Without that key the current folderId,
	 * which onCreate resets to 0, is kept and returned.
	 */
	private long getFolderId(Bundle extras) {
		DebugLog.debug("EditOnShareActivity", "getFolder: extras="
				+ extras);
		if (extras.containsKey("EXTRA_DATA")) {
			Bundle bundle = extras.getBundle("EXTRA_DATA");
			folderId = bundle.getLong("FOLDER_ID");
		}
		return folderId;
	}

	 /**
	  * Wraps one img tag per shared stream URI in a paragraph. With no usable URI, another action
	  * or a null type, the result is just the empty paragraph.
	  */
	 private String buildHtmlFromIntent(Intent intent) {
		 String action = intent.getAction();
		 String type = intent.getType();
		 StringBuilder html=new StringBuilder();
		 html.append("<p>\n");
	        if (Intent.ACTION_SEND.equals(action) && type != null) {
	            Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	            if (imageUri != null) {
	    			DebugLog.debug("EditOnShareActivity",
	    					"handleSendImage ACTION_SEND imageUri=" +imageUri.getPath());
	    			appendImageTag(imageUri,html);
	            }

	        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
	            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	            if (imageUris != null) {
	            	for (Uri imageUri : imageUris) {
	        			DebugLog.debug("EditOnShareActivity",
	        					"handleSendImage ACTION_SEND imageUri=" +imageUri.getPath());
	        			appendImageTag(imageUri,html);
	            	}
	            }
	        }
			html.append("</p>\n");
			DebugLog.debug("EditOnShareActivity", "RETURN: "+ html.toString());
	        return html.toString();
	    }

	/**
	 * Fits the page to the screen width with zoom controls, and installs the client that keeps
	 * link taps in this view and copies page titles to the title field.
	 */
	private void setupWebView() {
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new EditOnShareWebViewClient(this));

	}

	/**
	 * Resolves the URI to a file path through the DATA column of the first row. A null path or any
	 * exception, such as a null cursor or an empty result, shows a toast and appends nothing.
	 */
	private void appendImageTag(Uri imageUri, StringBuilder html) {
		String path = null;
		String[] filePathColumn = { MediaColumns.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(imageUri, filePathColumn,
					null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			path = cursor.getString(columnIndex);
			cursor.close();
			if (path!=null)
			{
				html.append("<img src=\"" + path+"\" >\n");
			}
			else {
				Toast.makeText(context, R.string.toast_invalidimage, Toast.LENGTH_SHORT)
				.show();
			}
		} catch (Exception ioe) {
			if (cursor != null) cursor.close();
			Toast.makeText(context, R.string.toast_invalidimage, Toast.LENGTH_SHORT)
			.show();
		}

	}

	/**
	 * The row is inserted first so that noteId exists for PageLoadTask or saveAndExit to update.
	 */
	private void onDoneClicked()
	{
		int i=30;
		if (content.length() < i)
			i = content.length();
		if (title==null)
			title=content.substring(0, i);

		title = titleEdit.getText().toString();
		noteId = dbHelper.insertNote(folderId, title, content);
		if (checkLoadContent.isChecked() )
		{
			// When fetching is asked for, the URL the WebView shows now replaces content, and
			// after link taps it may differ from the shared one. A URL not starting with http is
			// saved as is.
			content = webView.getUrl();
			if (content.startsWith("http"))
			{
				// Shown while PageLoadTask fetches; the activity then ends in onDocumentLoaded,
				// either after saving or after the failure toast.
				findViewById(R.id.progress_waitload).setVisibility(View.VISIBLE);
				DebugLog.debug("EditOnShareActivity", "Found http thing:"+content);
				PageLoadTask pageLoadTask= new PageLoadTask(this,dbHelper,noteId);
				pageLoadTask.setCacheImages(checkLoadImages.isChecked());
				pageLoadTask.execute(content);
			}
			else
			{
				saveAndExit();
			}
		}
		else
		{
			saveAndExit();
		}

	}




	/**
	 * Writes the final title and content to the inserted row and sets mode 1 when read-only is
	 * checked. Then it opens the note in the editor when asked, and finishes.
	 */
	private void saveAndExit() {
		title = titleEdit.getText().toString();
		dbHelper.updateNoteTitleAndText(noteId, title, content);
		sendBroadcast(QNoteAppWidgetProvider.createUpdateIntent(this));
		content=null;
		if (checkReadOnly.isChecked())
		{
			dbHelper.updateNoteMode(noteId, 1);
		}
		if (checkDirectEdit.isChecked())
		{
			// NoteEditorActivity loads an existing row from ACTION_EDIT plus NOTE_ID.
			Intent si = new Intent(this, NoteEditorActivity.class);
			si.setAction(Intent.ACTION_EDIT);
			si.putExtra("NOTE_ID", noteId);
			si.putExtra("FOLDER_ID", folderId);
			startActivity(si);

		}
		finish();
	}

	@Override
	public void onDocumentLoaded(Document doc) {
		if (doc != null) {
			// make link targets absolute
			for (Element element : doc.getElementsByTag("a")) {
				// abs:href resolves each link against the document's base URL, so a relative link
				// becomes absolute. An empty result leaves the href unchanged.
				String attr = element.attr("abs:href");
				DebugLog.debug("EditOnShareActivity", "get abs Href:" + attr);
				if (attr.length() > 0) {
					element.attr("href", attr);
				}
			}
			this.content=doc.toString();
			saveAndExit();
		}
		else {
			// content still holds the fetched URL at this point, so the toast names it.
			Toast.makeText(this, "Fault loading Document "+content, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Every exit, whether cancel, save or failed load, returns result code 1 with an empty intent.
	 */
	@Override
	public void finish() {
		// prepare a result
		Intent result = new Intent();
		setResult(1, result);
		super.finish();
	}

	/**
	 * Checking read-only or direct edit hides the other's box, so at most one of the two can be
	 * checked when Done runs.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView==checkDirectEdit)
		{
			if (buttonView.isChecked())
			{
				checkReadOnly.setVisibility(View.INVISIBLE);
			}
			else
			{
				checkReadOnly.setVisibility(View.VISIBLE);
			}
		}
		else if (buttonView==checkReadOnly)
		{
			if (buttonView.isChecked())
			{
				checkDirectEdit.setVisibility(View.INVISIBLE);
			}
			else
			{
				checkDirectEdit.setVisibility(View.VISIBLE);
			}
		}
		else if (buttonView==checkLoadContent)
		{
			// Image fetching only goes with content fetching, so its box is visible only while
			// load content is checked.
			if (buttonView.isChecked())
			{
				checkLoadImages.setVisibility(View.VISIBLE);
			}
			else
			{
				checkLoadImages.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v==doneButton)
		{
			onDoneClicked();
		}
		else if (v==cancelButton)
		{
			finish();
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The application context serves the content resolver and the toasts in appendImageTag.
		context = getApplicationContext();
		dbHelper = new DbPersistence(getBaseContext());
		setContentView(R.layout.editonshare_layout);
		titleEdit = (EditText) findViewById(R.id.editTitleText);
		webView = (WebView) findViewById(R.id.webPeView);
		checkDirectEdit = (CheckBox) findViewById(R.id.checkBox_directedit);
		checkDirectEdit.setOnCheckedChangeListener(this);
		checkLoadContent = (CheckBox) findViewById(R.id.checkBox_loadcontent);
		checkLoadContent.setOnCheckedChangeListener(this);
		checkReadOnly = (CheckBox) findViewById(R.id.checkBox_readonly);
		checkReadOnly.setOnCheckedChangeListener(this);
		checkLoadImages = (CheckBox) findViewById(R.id.checkBox_loadimages);
		checkLoadImages.setOnCheckedChangeListener(this);
		doneButton=findViewById(R.id.button_done);
		doneButton.setOnClickListener(this);
		cancelButton=findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);



		webView.requestFocus();
		String action = intent.getAction();
		String type = intent.getType();
		DebugLog.debug("EditOnShareActivity", "onCreate: action="+action);
		Bundle extras = intent.getExtras();
		if (Intent.ACTION_SEND.equals(action)
				|| Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			DebugLog.debug("EditOnShareActivity",
					"onCreate: new note from other app keys=" + extras.keySet());
			// A share starts in folder 0 unless the text branch finds a FOLDER_ID.
			folderId = 0;
			if (type.startsWith("image/")) {
				titleEdit.setFocusable(true);
				titleEdit.setFocusableInTouchMode(true);
				content = buildHtmlFromIntent(intent);
				// For images, title is set to the HTML itself; the title field is not filled here.
				title=content;
			} else {
				if (extras.containsKey(Intent.EXTRA_TEXT)) {
					DebugLog.debug("EditOnShareActivity",
							"onCreate: fill content with text");
					folderId = getFolderId(intent.getExtras());
					title = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
					// Only a SpannableString, matched by its class name, takes the HTML path.
					// Other text is cast to a String.
					if (intent.getCharSequenceExtra(Intent.EXTRA_TEXT).getClass().getName().equals((SpannableString.class).getName())
							|| intent.getCharSequenceExtra(Intent.EXTRA_TEXT).getClass().getName().equals((Spanned.class).getName()))
					{
						Spanned cs=(Spanned) intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
						content = HtmlConverter
								.toHtml(cs);

						webView.loadData(content, "text/html", null);
						folderId = getFolderId(intent.getExtras());
						titleEdit.setText(title);
						titleEdit.setFocusable(true);
						titleEdit.setFocusableInTouchMode(true);
					}
					else {
						content = (String) intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
						// The title is the first 30 characters: a 45-character text gives
						// characters 0 to 29, and a 12-character text gives all 12.
						int i=content.length();
						if (i > 30)
							i = 30;
						title = (String) intent.getCharSequenceExtra(Intent.EXTRA_TEXT).subSequence(0, i);
						titleEdit.setText(title);
						titleEdit.setFocusable(true);
						titleEdit.setFocusableInTouchMode(true);
					}
					DebugLog.debug("EditOnShareActivity", action);

				}
				// Stream extras on a text share are only logged.
				ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (list != null) {
					DebugLog.debug("EditOnShareActivity", "onCreate: Fill content with files " +list);
				}

			}
		}
		// Shared text starting with http is loaded as a live page and offers the load-content
		// option. Anything else is rendered as HTML data, and that option is removed from the
		// layout.
		if (content.startsWith("http"))
		{
			webView.loadUrl(content);
			checkLoadContent.setVisibility(View.VISIBLE);

		}
		else
		{
			webView.loadData(content, "text/html", null);
			checkLoadContent.setVisibility(View.GONE);
		}
		setupWebView();
	}

	@Override
	protected void onPause() {
		// The helper is closed every time the activity pauses.
		dbHelper.close();
		super.onPause();
	}

}
