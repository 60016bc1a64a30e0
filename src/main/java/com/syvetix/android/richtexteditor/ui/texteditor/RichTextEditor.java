/*
 * Builds a rich text editor view: it inflates a toolbar layout around a WriterEditText and wires
 * every toolbar button to a listener object that is handed this editor. The class also implements
 * the callbacks of the colour popup, the style popup and the editor's selection listener. Each
 * formatting call edits spans on the editor's Editable in one of two ways. With a selection, it
 * replaces the matching spans inside the selection. With a bare caret, it pins existing spans and
 * adds an inclusive empty span so that newly typed text takes the style. onSelectionChanged reads
 * the spans just before the caret back into the toggle buttons. Content goes in and out as HTML,
 * images and links arrive from activity results or the persistence callback, and the chosen colour
 * is kept in shared preferences.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvetix.android.richtexteditor.richtexteditor.R;
import com.syvetix.android.richtexteditor.ui.texteditor.popup.TextStylePopup;
import com.syvetix.android.richtexteditor.ui.texteditor.popup.TextStylePopupListener;
import com.syvetix.android.richtexteditor.ui.view.ColorButton;
import com.syvetix.android.richtexteditor.ui.view.ColorPopupFrameLayout;
import com.syvetix.android.richtexteditor.ui.view.ImageToggleButton;
import com.syvetix.android.richtexteditor.util.DebugLog;
import com.syvetix.android.richtexteditor.util.html.FontTagHandler;
import com.syvetix.android.richtexteditor.util.html.HtmlConverter;
import com.syvetix.android.richtexteditor.util.html.ImageFileUrl;
import com.syvetix.android.richtexteditor.util.html.SimpleImageGetter;
import com.syvetix.android.richtexteditor.util.text.UndoRedoManager;
import com.syvetix.android.richtexteditor.util.text.style.TouchableImageSpan;

public class RichTextEditor extends LinearLayout implements IntCallback, OnColorSelectListener,
		TextStylePopupListener, SelectionListener {
	/**
	 * Width handed to ImageFileUrl.getImageSpanFromPath whenever insertImageAtCursorPos builds an
	 * image span.
	 */
	private static int defaultImageWidth = 256;

	protected Context context;

	private WriterEditText editor;

	private SimpleImageGetter imageFactory;

	/**
	 * Holds the current colour as state. It is only set and read here and is never drawn with;
	 * onColorSelected reads it back when building each ForegroundColorSpan.
	 */
	private Paint colorPaint = new Paint();
	private ColorPopupFrameLayout colorPopup;
	private TextStylePopup stylePopup;

	/**
	 * Root path used by setHtmlText when it parses HTML with image references. setBaseFilePath
	 * sets it.
	 */
	private String baseFilePath;

	private UndoRedoManager undoManager;

	private ImageButton imageButton;

	private ImageButton saveButton;

	private ColorButton colorButton;

	ImageToggleButton boldButton;

	private ImageButton styleButton;

	private ImageButton linkButton;

	private ImageButton attachmentButton;

	private ImageButton undoButton;

	private ImageButton redoButton;

	ImageToggleButton alignLeftButton;

	ImageToggleButton alignRightButton;

	ImageToggleButton alignCenterButton;

	ImageToggleButton underlineButton;

	ImageToggleButton italicButton;

	/**
	 * Stays null until setPersistenceListener is called. requestAttachment and requestLink skip
	 * the callback while it is null, but onLinkResult's "NEW" branch calls it without checking.
	 */
	private EditorCallback persistenceListener = null;

	public RichTextEditor(Context context) {
		this(context, null);
		this.context = context;
	}

	public RichTextEditor(Context context, AttributeSet attrs) {
		// The cast below requires the context to be an Activity. The layout is inflated with
		// attachToRoot true, so the findViewById calls that follow can only find the toolbar and
		// editor after that inflate.
		super(context, attrs);
		this.context = context;
		listener = this;
		imageFactory = SimpleImageGetter.getOrCreate("", getResources());
		((Activity) context).getLayoutInflater().inflate(
				R.layout.writer_layout, this, true);

		// Color
		colorPopup = (ColorPopupFrameLayout) findViewById(R.id.color_select_popup);
		colorPopup.setOnColorChangedListener(this);
		// Restores the last colour that onValue stored under the same preferences key, falling
		// back to blue on first use.
		colorPaint.setColor(this.context.getSharedPreferences(
				"RichTextEditor_Prefs", Context.MODE_PRIVATE).getInt(
				"ColorButtonColor", Color.BLUE));

		// WriterEditor
		editor = (WriterEditText) findViewById(R.id.Editor);
		// Routes caret moves to onSelectionChanged, which keeps the toggle buttons in step with
		// the text.
		editor.setOnSelectionChangedListener(this);

		// Undo Redo
		undoManager = new UndoRedoManager(editor);

		// Style
		stylePopup = (TextStylePopup) findViewById(R.id.textstyle_popup);
		stylePopup.setPopupListener(this);
		/**
		 * to set the listeners for the save and image buttons
		 */
		saveButton = (ImageButton) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new FinishClickListener(this));

		imageButton = (ImageButton) findViewById(R.id.btn_image);
		imageButton.setOnClickListener(new ImageClickListener(this));

		/**
		 * to set the listeners for style, alignment, color, link, attachment,
		 * undo and redo buttons
		 */
		boldButton = (ImageToggleButton) findViewById(R.id.btn_bold);
		boldButton.setOnClickListener(new BoldClickListener(this));

		italicButton = (ImageToggleButton) findViewById(R.id.btn_italic);
		italicButton.setOnClickListener(new ItalicClickListener(this));

		underlineButton = (ImageToggleButton) findViewById(R.id.btn_underline);
		underlineButton.setOnClickListener(new UnderlineClickListener(this));

		alignLeftButton = (ImageToggleButton) findViewById(R.id.btn_align_left);
		alignLeftButton.setOnClickListener(new AlignLeftClickListener(this));

		alignRightButton = (ImageToggleButton) findViewById(R.id.btn_align_right);
		alignRightButton.setOnClickListener(new AlignRightClickListener(this));

		alignCenterButton = (ImageToggleButton) findViewById(R.id.btn_align_center);
		alignCenterButton.setOnClickListener(new AlignCenterClickListener(this));

		colorButton = (ColorButton) findViewById(R.id.btn_color_select);
		colorButton.setOnClickListener(new ColorClickListener(this));

		styleButton = (ImageButton) findViewById(R.id.btn_style);
		styleButton.setOnClickListener(new StyleClickListener(this));

		// The colour button carries two listeners: a tap goes to ColorClickListener and a long
		// press goes to PopupLongClickListener.
		colorButton.setOnLongClickListener(new PopupLongClickListener(this));

		linkButton = (ImageButton) findViewById(R.id.link_button);
		linkButton.setOnClickListener(new LinkClickListener(this));

		attachmentButton = (ImageButton) findViewById(R.id.btn_attachment);
		attachmentButton.setOnClickListener(new AttachmentClickListener(this));

		undoButton = (ImageButton) findViewById(R.id.btn_undo);
		undoButton.setOnClickListener(new UndoClickListener(this));

		redoButton = (ImageButton) findViewById(R.id.btn_redo);
		redoButton.setOnClickListener(new RedoClickListener(this));
	}

	/**
	 * Set to this editor in the constructor.
	 */
	IntCallback listener;

	/**
	 * Passes the current selection bounds to the callback, which is expected to pick a file. The
	 * result comes back through insertAttachmentFromResult.
	 */
	final void requestAttachment() {
		if (persistenceListener != null) {
			persistenceListener.selectAttachment(null, editor.getSelectionStart(),
					editor.getSelectionEnd());
		}
	}

	/**
	 * Acts as a toggle: if the colour popup is open it is dismissed, otherwise it is laid out
	 * against the colour button.
	 */
	final void toggleColorPopup() {
		if (colorPopup.isShowing()) {
			colorPopup.dismiss();
		} else {
			colorPopup.layoutChild(colorButton, 1, 0, 0);
		}
	}

	/**
	 * Checking canUndo first makes a press with empty history do nothing.
	 */
	final void undo() {
		if (undoManager.canUndo()) {
			undoManager.undo();
		}
	}

	final void redo() {
		if (undoManager.canRedo()) {
			undoManager.redo();
		}
	}

	public static int getDefaultImageWidth() {
		return defaultImageWidth;
	}

	/**
	 * Inserts a link to the attached file at the cursor position
	 * 
	 * @return html text
	 */
	public String insertAttachmentFromResult(int requestCode, int resultCode,
			Intent data) {
		if (data != null) {
			String path = getFilePath(data.getData());
			if (path == null) {
				return null;
			}
			// Keeps only the name after the last slash. For "/x/y/report.pdf", lastIndexOf returns
			// 4, the increment gives 5, and the name is "report.pdf". A path with no slash is used
			// whole, starting at 0.
			int nameStart = path.lastIndexOf("/");
			if (nameStart < 0) {
				nameStart = 0;
			} else {
				nameStart++;
			}
			String fileName = path.substring(nameStart);
			DebugLog.debug("RichTextEditor", "Uri=" + path);
			int start = editor.getSelectionStart();
			int end = fileName.length() + start;
			editor.getText().insert(start, fileName);
			editor.getText().setSpan(new URLSpan("file://" + path), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Returns the HTML of the whole text even when data is null, so a cancelled pick still
		// yields the current content.
		return getHtmlText();
	}

	/**
	 * Looks up the file path of a content uri
	 */
	public String getFilePath(Uri uri) {
		String path = null;
		String[] projection = { "_data" };
		// Asks the content resolver for the "_data" column of the uri and reads the first row.
		// When the query returns no cursor, the method returns null.
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			path = cursor.getString(columnIndex);
			cursor.close();
		}
		return path;
	}

	/**
	 * Removes links from the selection and asks the listener for a link target
	 */
	public void requestLink() {
		DebugLog.debug("RichTextEditor", "style change");
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		String selectedText = null;
		Editable e = editor.getText();
		// Links are cleared only when there is a selection. With a bare caret, selectedText stays
		// null and start equals end when passed to the callback, which answers later through
		// onLinkResult.
		if (editor.hasSelection()) {
			URLSpan[] spans = e.getSpans(start, end, URLSpan.class);
			for (URLSpan span : spans) {
				e.removeSpan(span);
			}
			selectedText = e.toString().substring(start, end);
		}
		if (persistenceListener != null) {
			persistenceListener.selectLinkTarget(selectedText, start, end);
		}
	}

	/**
	 * Stores the selected color
	 */
	@Override
	public void onValue(int newColor) {
		DebugLog.debug("RichTextEditor", "new mColor:" + newColor);
		// Updates the working colour and reloads the popup. The value is then written under the
		// same preferences key the constructor reads; commit writes synchronously.
		colorPaint.setColor(newColor);
		colorPopup.reload();
		// Write to shared prefs
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"RichTextEditor_Prefs", Context.MODE_PRIVATE).edit();
		editor.putInt("ColorButtonColor", newColor);
		editor.commit();
	}

	/**
	 * Colours the selection, or the text typed next at the caret, with the colour picked in the
	 * popup.
	 */
	@Override
	public void onColorSelected(int position, int color) {
		DebugLog.debug("RichTextEditor", "new mColor:" + color);
		if (colorPopup != null) {
			colorPopup.dismiss();
		}
		colorButton.setBackgroundColor(color);
		colorPaint.setColor(color);

		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		Editable e = editor.getText();
		// The spans are fetched before the branch, so both the selection case and the caret case
		// work on the colour spans that touch the range start..end.
		ForegroundColorSpan[] spans = e.getSpans(start, end,
				ForegroundColorSpan.class);
		if (editor.hasSelection()) {
			// For a selection, old colour spans overlapping it are dropped and one exclusive span
			// over exactly start..end is added, so text typed at either edge is not coloured.
			for (ForegroundColorSpan span : spans) {
				e.removeSpan(span);
			}
			e.setSpan(
					new ForegroundColorSpan(colorPaint.getColor()),
					start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return;
		}
		// For a caret, a colour span that continues past the caret is replaced by a new-colour
		// span over its whole original range. A span ending at the caret is re-set as exclusive so
		// that typing at the caret no longer grows it. Calling setSpan on a span that is already
		// attached just updates its range and flags.
		for (ForegroundColorSpan span : spans) {
			int spStart = e.getSpanStart(span);
			int spEnd = e.getSpanEnd(span);
			if (spEnd > end) {
				e.removeSpan(span);
				e.setSpan(
						new ForegroundColorSpan(colorPaint.getColor()),
						spStart, spEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				e.setSpan(span, spStart, spEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (start < 0) {
			DebugLog.error("RichTextEditor", "setSpan: start < 0");
			return;
		}
		// An empty inclusive span at the caret expands as the user types, so the next typed
		// characters take the chosen colour.
		e.setSpan(new ForegroundColorSpan(colorPaint.getColor()), start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}

	@Override
	public void setStyleToggle(int style, boolean apply) {
		DebugLog.debug("RichTextEditor", "style change :" + style);
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		if (start < 0 || end < start) {
			return;
		}
		Editable e = editor.getText();
		StyleSpan[] spans = e.getSpans(start, end, StyleSpan.class);
		if (editor.hasSelection()) {
			for (StyleSpan span : spans) {
				if (span.getStyle() == style) {
					e.removeSpan(span);
				}
			}
			if (apply) {
				e.setSpan(new StyleSpan(style), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return;
		}
		// In the caret case, a matching span that runs past the caret is removed completely and
		// not recreated, unlike colour and size. A span ending at the caret is made exclusive so
		// it stops growing.
		for (StyleSpan span : spans) {
			if (span.getStyle() == style) {
				int spStart = e.getSpanStart(span);
				int spEnd = e.getSpanEnd(span);
				if (spEnd > end) {
					e.removeSpan(span);
				} else {
					e.setSpan(span, spStart, spEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		// When apply is false, no caret span is added. Text typed next is then plain for this
		// style.
		if (apply) {
			e.setSpan(new StyleSpan(style), start, end,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * Reads the bundle keys SELSTART, SELEND, NOTE_ID, RESULT, TITLE and FOLDER_ID. With "NEW", a
	 * note is created through the persistence callback and its id replaces NOTE_ID.
	 */
	public void onLinkResult(Bundle bundle) {
		DebugLog.debug("RichTextEditor",
				"Set link qnote://note?id=" + bundle.getLong("NOTE_ID"));
		int start = bundle.getInt("SELSTART");
		int end = bundle.getInt("SELEND");
		long id = bundle.getLong("NOTE_ID");
		if (bundle.getString("RESULT").equals("NEW")) {//create new one
			// A new note is titled with the selected words, so it needs a selection.
			if (bundle.getString("TITLE") == null) {
				Toast.makeText(context, R.string.make_selection_first, Toast.LENGTH_SHORT).show();
				return;
			}
			id = persistenceListener.createNote(bundle.getLong("FOLDER_ID"), bundle.getString("TITLE"));
		}
		// Any result other than "DISMISS" replaces start..end with the title and links exactly the
		// title's length. For start 4, end 9 and the title "Plan", the text 4..9 becomes "Plan"
		// and the URLSpan covers 4..8, carrying the note id.
		if (!bundle.getString("RESULT").equals("DISMISS")) {
			this.editor.getText().replace(start, end, bundle.getString("TITLE"));
			int len = bundle.getString("TITLE").length();
			this.editor.getText().setSpan(
					new URLSpan("qnote://note?id=" + id), start, start + len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	/**
	 * Apply alignment to particular text
	 */

	public void applyAlignment(Layout.Alignment alignment, boolean apply) {
		// Treats every alignment span that overlaps the range as one of the same kind, whatever
		// its alignment, so a selection always ends up with at most one alignment span from this
		// call.
		DebugLog.debug("RichTextEditor", "style change : align=" + alignment);
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		Editable e = editor.getText();
		AlignmentSpan[] spans = e.getSpans(start, end, AlignmentSpan.class);
		if (editor.hasSelection()) {
			for (AlignmentSpan span : spans) {
				e.removeSpan(span);
			}
			if (apply) {
				e.setSpan(
						new AlignmentSpan.Standard(alignment),
						start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return;
		}
		boolean hasAlignment = false;
		for (AlignmentSpan span : spans) {
			int spStart = e.getSpanStart(span);
			int spEnd = e.getSpanEnd(span);
			// A span running past the caret takes the new alignment over its whole range and sets
			// hasAlignment. This is what stops the extra caret span further down.
			if (spEnd > end) {
				hasAlignment = true;
				e.removeSpan(span);
				e.setSpan(
						new AlignmentSpan.Standard(alignment),
						spStart, spEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				e.setSpan(span, spStart, spEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// The caret span is added only when no span extended past the caret and apply is set.
		if (!hasAlignment && apply)
			e.setSpan(new AlignmentSpan.Standard(alignment), start, end,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}

	/**
	 * Insert image at cursor position
	 * 
	 * @param baseFilePath
	 *            path to the image
	 */
	public void insertImageAtCursorPos(String baseFilePath) {
		DebugLog.debug("RichTextEditor", "filepath:" + baseFilePath);
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		try {
			TouchableImageSpan what = new ImageFileUrl(baseFilePath)
					.getImageSpanFromPath(SimpleImageGetter.getInstance(),
							getResources(), defaultImageWidth);
			// Math.min and Math.max order the bounds in case the selection is reversed, so the
			// replaced range is always valid.
			int from = Math.min(start, end);
			// Only the first five characters of the literal are inserted, as placeholder text
			// under the image. For a selection 10..14, those chars are replaced by five characters
			// and the TouchableImageSpan covers 10..15.
			editor.getText().replace(from,
					Math.max(start, end), "bigimage", 0, 5);
			this.editor.getText().setSpan(what, from, from + 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			Toast.makeText(getContext(), R.string.toast_invalidimage,
					Toast.LENGTH_SHORT).show();
		}
		// Converts the whole text to HTML on every insert, failed or not, only for the debug log.
		DebugLog.debug("RichTextEditor","insertImageAtCursorPos"+this.getHtmlText().toString());
	}

	/**
	 * Select an image and call method to insert in EditText
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return html text
	 */
	public String insertImageFromResult(int requestCode, int resultCode,
			Intent data) {
		// Any result other than RESULT_OK is treated as a cancel and returns null without touching
		// the text.
		if (resultCode == Activity.RESULT_OK) {
			Uri selection = data.getData();
			DebugLog.debug("RichTextEditor", "Uri=" + selection.toString());
			String[] filePathColumn = { MediaColumns.DATA };
			// Get the cursor
			Cursor cursor = null;
			try {
				// Reads the DATA column of the first row of the picked uri. A null path shows the
				// invalid-image toast and returns null. Otherwise the image is inserted and the
				// new HTML is returned.
				cursor = context.getContentResolver().query(selection,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				String filepath;
				// Move to first row
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filepath = cursor.getString(columnIndex);
				cursor.close();
				if (filepath != null) {
					insertImageAtCursorPos(filepath);
					return getHtmlText();
				} else {
					Toast.makeText(context, R.string.toast_invalidimage,
							Toast.LENGTH_SHORT).show();
					return null;
				}
			} catch (Exception e) {
				if (cursor != null) cursor.close();
				Toast.makeText(context, R.string.toast_invalidimage,
						Toast.LENGTH_SHORT).show();
			}
		}
		return null;// cancel received
	}

	/**
	 * Shows or hides the style popup; hides it when toggle is false
	 */
	protected void toggleStylePopup(boolean toggle) {
		if (toggle) {
			if (stylePopup.getVisibility() == GONE) {
				stylePopup.setVisibility(VISIBLE);
			} else {
				stylePopup.setVisibility(GONE);
			}
		} else
			stylePopup.setVisibility(GONE);
	}

	@Override
	public void onClose() {
		toggleStylePopup(false);
	}

	@Override
	public void onFontSizeSelected(int size) {
		DebugLog.debug("RichTextEditor", "style change : size=" + size);
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		Editable e = editor.getText();
		AbsoluteSizeSpan[] spans = e.getSpans(start, end,
				AbsoluteSizeSpan.class);
		if (editor.hasSelection()) {
			for (AbsoluteSizeSpan span : spans) {
				e.removeSpan(span);
			}
			e.setSpan(new AbsoluteSizeSpan(size, true), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return;
		}
		for (AbsoluteSizeSpan span : spans) {
			int spStart = e.getSpanStart(span);
			int spEnd = e.getSpanEnd(span);
			if (spEnd > end) {
				// Inner range. Remove and update
				e.removeSpan(span);
				e.setSpan(new AbsoluteSizeSpan(size, true), spStart, spEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				e.setSpan(span, spStart, spEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		e.setSpan(new AbsoluteSizeSpan(size, true), start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}

	@Override
	public void onSelectionChanged(int start, int end) {
		// At position 0 there is no character before the caret, so the buttons keep their previous
		// state.
		if (start <= 0) {
			return;
		}
		Spannable span = editor.getText();
		// Every lookup uses start-1..start, meaning the state shown is that of the character just
		// before the caret; the selection end is ignored.
		StyleSpan[] spans = span.getSpans(start - 1, start, StyleSpan.class);
		UnderlineSpan[] underlineSpans = span.getSpans(start - 1, start,
				UnderlineSpan.class);

		ForegroundColorSpan[] colorSpans = span.getSpans(start - 1, start,
				ForegroundColorSpan.class);
		if (colorSpans.length > 0) {
			int color = colorSpans[0].getForegroundColor();
			colorButton.setBackgroundColor(color);
		} else {
			// With no colour span before the caret, the button shows black, not the stored
			// preference colour.
			colorButton.setBackgroundColor(Color.BLACK);

		}

		boolean bold = false;
		boolean italic = false;
		boolean underline = false;

		for (int i = 0; i < spans.length; i++) {
			DebugLog.debug("RichTextEditor", "Style=" + spans[i].getSpanTypeId());
			// A span counts as bold or italic only when its style equals that exact Typeface
			// constant.
			if (spans[i].getStyle() == Typeface.BOLD) {
				bold = true;
			}
			if (spans[i].getStyle() == Typeface.ITALIC) {
				italic = true;
			}
		}
		if (underlineSpans.length > 0)
			underline = true;

		boldButton.setChecked(bold);
		italicButton.setChecked(italic);
		underlineButton.setChecked(underline);

		stylePopup.setStyleChecked(bold, italic, underline);

		AlignmentSpan alignmentSpans[] = span.getSpans(start - 1, start,
				AlignmentSpan.class);

		// All three alignment buttons are cleared first and then set from the spans found. With no
		// span, none stays checked, and with several spans, more than one can be checked.
		alignLeftButton.setChecked(false);
		alignCenterButton.setChecked(false);
		alignRightButton.setChecked(false);

		for (AlignmentSpan s : alignmentSpans) {
			if (s.getAlignment().equals(Layout.Alignment.ALIGN_NORMAL)) {
				alignLeftButton.setChecked(true);
			} else if (s.getAlignment().equals(Layout.Alignment.ALIGN_CENTER)) {
				alignCenterButton.setChecked(true);
			} else if (s.getAlignment()
					.equals(Layout.Alignment.ALIGN_OPPOSITE)) {
				alignRightButton.setChecked(true);
			}
		}

	}

	@Override
	public void onFontTypeSelected(String typeface) {
		DebugLog.debug("RichTextEditor", "style change : size=" + typeface);
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		Editable e = editor.getText();
		TypefaceSpan[] spans = e
				.getSpans(start, end, TypefaceSpan.class);
		if (editor.hasSelection()) {
			for (TypefaceSpan span : spans) {
				e.removeSpan(span);
			}
			e.setSpan(new TypefaceSpan(typeface), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return;
		}
		for (TypefaceSpan span : spans) {
			int spStart = e.getSpanStart(span);
			int spEnd = e.getSpanEnd(span);
			if (spEnd > end) {
				// Inner range. Remove and update
				e.removeSpan(span);
				e.setSpan(new TypefaceSpan(typeface), spStart, spEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				e.setSpan(span, spStart, spEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		e.setSpan(new TypefaceSpan(typeface), start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}

	@Override
	public void onUnderlineChanged(boolean checked) {
		DebugLog.debug("RichTextEditor", "style change :");
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		Editable e = editor.getText();
		UnderlineSpan[] spans = e.getSpans(start, end, UnderlineSpan.class);
		if (editor.hasSelection()) {
			for (UnderlineSpan span : spans) {
				e.removeSpan(span);
			}
			if (checked)
				e.setSpan(new UnderlineSpan(), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return;
		}
		// Works like setStyleToggle for underline: a span running past the caret is removed
		// outright, and a caret span is added only when checked is true.
		for (UnderlineSpan span : spans) {
			int spStart = e.getSpanStart(span);
			int spEnd = e.getSpanEnd(span);
			if (spEnd > end) {
				// Inner range. Remove
				e.removeSpan(span);
			} else {
				e.setSpan(span, spStart, spEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (checked)
			e.setSpan(new UnderlineSpan(), start, end,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}

	public void setUndoPaused(boolean paused) {
		undoManager.setPaused(paused);
	}

	/**
	 * Returns the selection start only; for a selection, the end is not reported.
	 */
	public int getCursorPosition() {
		return editor.getSelectionStart();
	}

	public WriterEditText getEditor() {
		return editor;
	}

	/**
	 * Serialises the editor's current Editable, spans included, through HtmlConverter.
	 */
	public String getHtmlText() {
		return HtmlConverter.toHtml(editor.getText());
	}

	public Editable getText() {
		return editor.getText();
	}

	public void setBaseFilePath(String baseFilePath) {
		this.baseFilePath = baseFilePath;
		// Also resets the shared SimpleImageGetter with the same path, so later image lookups use
		// it.
		SimpleImageGetter.reset(baseFilePath);
	}

	public void setCursorPosition(int position) {
		// Any position from 0 to the text's length (the end of the text) moves the caret.
		if (position <= editor.getText().length() && position >= 0)
			editor.setSelection(position, position);
	}

	public void setHtmlText(CharSequence text) {
		// Clearing first drops the old spans. The new text is then parsed with a fresh
		// SimpleImageGetter rooted at baseFilePath, and font tags are handled by FontTagHandler.
		// The cast means text must be a String.
		editor.setText("");
		SimpleImageGetter imageGetter = new SimpleImageGetter(baseFilePath,
				getResources());
		editor.setText(HtmlConverter.fromHtml(baseFilePath, (String) text,imageGetter,
				new FontTagHandler(getResources())));
	}

	public void setPersistenceListener(EditorCallback editCallback) {
		// The callback must not be null: isEnabled is called on it straight away.
		this.persistenceListener = editCallback;
		this.persistenceListener.isEnabled();
	}

	public void setText(String string) {
		editor.setText(""); // Clear style spans
		editor.setText(string);
		// Clears undo history after loading, so undo cannot step back into text from before this
		// call.
		undoManager.clearHistory();
	}

	public void setTextChangeListener(TextWatcher textWatcher) {
		// Watchers are added, not replaced, so each call registers one more listener on the
		// editor.
		editor.addTextChangedListener(textWatcher);
	}

}
