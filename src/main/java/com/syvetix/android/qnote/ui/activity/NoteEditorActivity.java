package com.syvetix.android.qnote.ui.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.app.LicenseFlags;
import com.syvetix.android.qnote.appwidget.QNoteAppWidgetProvider;
import com.syvetix.android.qnote.content.ContentStore;
import com.syvetix.android.qnote.database.DatabaseContext;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.database.NoteRecord;
import com.syvetix.android.qnote.ui.dialog.SelectNoteDialogFragment;
import com.syvetix.android.qnote.util.DebugLog;
import com.syvetix.android.qnote.util.DisplayUtils;
import com.syvetix.android.qnote.util.NoteTextWatcher;
import com.syvetix.android.richtexteditor.ui.texteditor.EditorCallback;
import com.syvetix.android.richtexteditor.ui.texteditor.RichTextEditor;

/**
 * Edits one note. ACTION_EDIT opens the row given by NOTE_ID. ACTION_INSERT starts with noteId -1
 * and creates the row on the first save.
 */
public class NoteEditorActivity extends Activity implements TextWatcher,
		EditorCallback {
	private static final String[] PROJECTION = new String[] { "_id",
			"title", "note",
			"cur_pos", };
	private DbPersistence dbHelper;
	private ContentStore contentStore;
	private RichTextEditor editor;
	private long noteId;
	private TextView titleView;
	private boolean hasTitleField;
	private String originalContent = null;
	// 0 = edit, 1 = insert
	private int mode;
	private Uri imageUri = null;
	private long folderId;
	private long cursorPos = 0;
	private boolean saved = false;
	private View titleLayout = null;
	private boolean dirty = false;
	private boolean htmlMode = true;
	private NoteRecord noteRecord = null;

	/**
	 * The title comes from the title field once dirty is set. In insert mode with dirty unset, an
	 * empty text only shows a toast and saves nothing, and a non-empty text gets a derived title.
	 * The first save of a new note gives it a created time.
	 */
	private final void saveNote() {
		DebugLog.debug("NoteEditorActivity", "Save note");
		ContentValues values = new ContentValues();

		values.put("modified", System.currentTimeMillis());
		values.put("cur_pos", editor.getCursorPosition());
		String text = editor.getText().toString();
		int length = text.length();
		if (dirty) {
			// update title
			values.put("title", titleView.getText()
					.toString());
		} else if (mode == 1) {
			if (length == 0) {
				Toast.makeText(this, R.string.nothing_to_save,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Takes the first 30 characters and, for longer text, cuts them back to the last
				// space. If that 30-character prefix has its last space at index 24, the title is
				// 24 characters. With no space after index 0 all 30 are kept.
				String title = text.substring(0,
						Math.min(30, length));
				if (length > 30) {
					int lastSpace = title.lastIndexOf(' ');
					if (lastSpace > 0) {
						title = title.substring(0, lastSpace);
					}
				}
				values.put("title", title);
			}
		}
		String htmlText = editor.getHtmlText().toString();
		DebugLog.debug("NoteEditorActivity", "saveNote: " + htmlText);
		values.put("note", htmlText);
		// The first save of a new note inserts a row, clamping negative folder ids to 0. From then
		// on noteId points at that row, so later saves only update.
		if (noteId == -1) {

			// update folder only on insert
			if (folderId < 0)
				folderId = 0;
			values.put("folder_id", folderId);
			values.put("created", System.currentTimeMillis());
			noteId = dbHelper.insertNote(values);
		}
		// The stored note is replaced by the validated content, which needs the row id, so the
		// validation runs only after the insert.
		values.put("note", contentStore.validateNoteContent(noteId, htmlText));
		dbHelper.updateNote(noteId, values);
		sendBroadcast(QNoteAppWidgetProvider.createUpdateIntent(this));

	}

	@Override
	public long createNote(long folderId, String title) {
		return dbHelper.insertNote(folderId, title);
	}

	@Override
	public void onLinkResult(Bundle extras) {
		DebugLog.debug("NoteEditorActivity", "onNoteSelectedDone id="
				+ extras.getLong("NOTE_ID"));
		editor.onLinkResult(extras);

	}

	/**
	 * Opens the note selection dialog in LINK_NOTE mode. It passes the selection bounds, their
	 * title and the current folder.
	 */
	@Override
	public void selectLinkTarget(String title, int selStart, int selEnd) {
		FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();// prepare bundle for the new fragment
		bundle.putString("ACTION", "LINK_NOTE");
		bundle.putString("PROMPT", "Link Note");
		bundle.putLong("INPUT", 0L);
		bundle.putLong("FOLDER_ID", folderId);
		bundle.putInt("SELSTART", selStart);
		bundle.putInt("SELEND", selEnd);
		bundle.putString("TITLE", title);
		SelectNoteDialogFragment selectDestinationDialog = SelectNoteDialogFragment.newInstance(bundle);
		selectDestinationDialog.show(ft, "Folder_Destination");

	}

	@Override
	public boolean isEnabled() {
		return LicenseFlags.licenseRejected == false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		dirty = true;

	}

	/**
	 * Lets the user pick a file of any type. Request code 1 routes the result to insertAttachment
	 * in onActivityResult.
	 */
	@Override
	public void selectAttachment(String src, int start, int end) {
		Intent i = new Intent();
		i.setType("*/*");// file types to be filtered
		i.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(Intent.createChooser(i, getResources()
				.getString(R.string.chooser_file)), 1);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Code 0 inserts an image and code 1 inserts an attachment. The returned content is stored in
	 * originalContent, and a non-null value makes the next onResume reload the editor from it once
	 * instead of from the database.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.debug("NoteEditorActivity", "on imageselect result");
		switch (requestCode) {
		case 0:
			originalContent = editor.insertImageFromResult(requestCode,
					resultCode, data);
			break;
		case 1:
			originalContent = editor.insertAttachmentFromResult(requestCode, resultCode,
					data);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.debug("NoteEditorActivity", "onCreate");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		dbHelper = new DbPersistence(getBaseContext());
		contentStore = new ContentStore(dbHelper);

		setContentView(R.layout.note_editor);
		editor = (RichTextEditor) findViewById(R.id.note);
		editor.setTextChangeListener(new NoteTextWatcher(this));
		editor.setBaseFilePath(DatabaseContext.getDataDirPath());

		final String action = intent.getAction();
		Bundle e = intent.getExtras();
		if (e != null) {
			folderId = intent.getExtras().getLong("FOLDER_ID");
		}
		// FOLDER_ID is read only when extras exist. Any action other than edit or insert finishes
		// at once.
		if (Intent.ACTION_EDIT.equals(action)) {// Requested to edit: set that
												// state, and the data being
												// edited.
			mode = 0;
			noteId = intent.getExtras().getLong("NOTE_ID");
			DebugLog.debug("NoteEditorActivity", "ACTION_EDIT noteId=" + noteId);

		} else if (Intent.ACTION_INSERT.equals(action)) {
			// Requested to insert: set that state, and create a new entry
			// in the container.
			mode = 1;
			noteId = -1;
			DebugLog.debug("NoteEditorActivity", "ACTION_INSERT noteId=" + noteId);
		} else {
			// Whoops, unknown action! Bail.
			DebugLog.error("NoteEditorActivity", "Unknown action, exiting");
			finish();
			return;
		}

		// The separate title field exists only on large screens. Elsewhere titleView stays null.
		hasTitleField = DisplayUtils.isLargeScreen(this);
		if (hasTitleField) {
			titleLayout = getLayoutInflater().inflate(R.layout.edit_title, null);
			titleView = (TextView) titleLayout.findViewById(R.id.edit_title);
			// The title field sits in the action bar; typing in it marks the title edited.
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setCustomView(titleLayout);
			titleView.addTextChangedListener(this);
		}

		editor.setPersistenceListener(this);
	}

	@Override
	protected void onDestroy() {
		DebugLog.debug("NoteEditorActivity", "onDestroy: mNoteId=" + noteId);
		editor.removeAllViews();
		editor = null;
		originalContent = null;
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		DebugLog.debug("NoteEditorActivity", "onPause: mNoteId=" + noteId);
		super.onPause();
		editor.setUndoPaused(true);
		int length = editor.getHtmlText().toString().length();
		// When finishing, a new note (noteId -1) with empty HTML is not stored and reports
		// RESULT_CANCELED. In every other case the note is saved while saved is false.
		if (isFinishing() && (length == 0 && noteId == -1)) {
			setResult(RESULT_CANCELED);
		} else {
			if (!saved)
			{
				saveNote();
			}

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		DebugLog.debug("NoteEditorActivity", "onRestoreInstanceState: mNoteId=" + noteId);
		super.onRestoreInstanceState(state);
		// A non-null ORIGINAL_CONTENT makes onResume show this restored text rather than the
		// database copy.
		originalContent = state.getString("ORIGINAL_CONTENT", null);
		cursorPos = state.getLong("CURSOR_POS", 0);
		folderId = state.getLong("FOLDER_ID");
		noteId = state.getLong("NOTE_ID");
	}

	@Override
	protected void onResume() {
		DebugLog.debug("NoteEditorActivity", "onResume: mNoteId=" + noteId);
		super.onResume();

		// Restore the current note from saved state) or from the database.
		if (originalContent == null) {
			noteRecord = dbHelper.getNote(noteId);
			if (noteRecord != null) {
				DebugLog.debug("NoteEditorActivity", "onResume: load mNcursor mNoteId="
						+ noteId + " content:" + noteRecord.getNote());
				originalContent = noteRecord.getNote();
				cursorPos = noteRecord.getCurPos();
				if (hasTitleField) {
					// Showing the stored title fires afterTextChanged; a title typed before the
					// pause stays the note's title.
					boolean titleTyped = dirty;
					titleView.setText(noteRecord.getTitle());
					dirty = titleTyped;
				}
			}
		}
		if (originalContent != null) {

			if (htmlMode) {
				editor.setHtmlText(originalContent);
			} else {
				editor.setText(originalContent);
			}
			editor.setCursorPosition((int) cursorPos);
			// Applied once: a later resume shows what the editor holds, as saved by onPause.
			originalContent = null;
		}
		editor.setUndoPaused(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DebugLog.debug("NoteEditorActivity", "onSaveInstanceState: mNoteId=" + noteId);
		cursorPos = editor.getCursorPosition();

		// Stores the current HTML, including unsaved edits, so a recreated activity shows them and
		// does not reload the row.
		originalContent = editor.getHtmlText();

		outState.putString("ORIGINAL_CONTENT", originalContent);
		outState.putLong("CURSOR_POS", cursorPos);
		outState.putLong("FOLDER_ID", folderId);
		outState.putLong("NOTE_ID", noteId);
	}

	@Override
	protected void onStop() {
		DebugLog.debug("NoteEditorActivity", "onStop: mNoteId=" + noteId);
		super.onStop();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
