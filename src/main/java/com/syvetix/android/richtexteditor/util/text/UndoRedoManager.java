package com.syvetix.android.richtexteditor.util.text;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Manager of Undo/Redo operations and text changes on TextView.
 * 
 */
public class UndoRedoManager {
	/**
	 * Indicates if class instance does some operation of redo or undo. When
	 * applying is true, text changes won't be saved - just processed by class
	 * instance at that moment.
	 */
	private boolean applying = false;

	/**
	 * Changes are not saved while paused, as the manager is until it is first resumed.
	 */
	private boolean paused = true;

	/**
	 * TextView for which this manager manages Undo and Redo. All changes made
	 * in this text view will be processed by this manager.
	 */
	private TextView textView;

	/**
	 * Instance of text watcher used by specified text view for detecting text
	 * changes.
	 */
	private TextChangeWatcher watcher;

	/**
	 * Stack with undoing and redoing items.
	 */
	private UndoStack undoStack;

	/**
	 * Instantiates undo manager for text view.
	 * 
	 * @param textView
	 */
	public UndoRedoManager(TextView textView) {
		super();
		this.textView = textView;

		undoStack = new UndoStack();
		watcher = new TextChangeWatcher();
		// Every later change to the view's text passes through the watcher.
		this.textView.addTextChangedListener(watcher);
	}

	/**
	 * Clears undo/redo history.
	 */
	public void clearHistory() {
		undoStack.clear();
	}

	/**
	 * Pauses or resumes the saving of text changes.
	 * 
	 * @param paused
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Indicates if it is possible to get back any of previous states.
	 * 
	 * @return <b>true</b> if it is possible to get back any of previous states,
	 *         <b>false</b> in opposite case.
	 */
	public boolean canUndo() {
		return undoStack.position > 0;
	}

	/**
	 * Cancels last change made for text.
	 */
	public void undo() {
		Edit edit = undoStack.stepBack();
		if (edit != null) {
			Editable text = textView.getEditableText();
			int start = edit.start;
			// The edit's inserted text occupies start to start + after.length. It is swapped back
			// for before. Typing "abc" over "x" at 5 gives Edit(5, "x", "abc"). Undo replaces 5..8
			// with "x" and puts the cursor at 6.
			int end = start + (edit.after != null ? edit.after.length() : 0);
			// Setting applying around the replace keeps the watcher from recording the replay as a
			// new edit.
			applying = true;
			text.replace(start, end, edit.before);
			applying = false;
			removeUnderlines(text, start, start + (edit.before != null ? edit.before.length() : 0));
			Selection.setSelection(
					text,
					(edit.before == null) ? start
							: (start + edit.before.length()));
		}
	}

	/**
	 * Indicates if it is possible to get states that was before the last undo.
	 * 
	 * @return <b>true</b> if it is possible to get states that was before the
	 *         last undo, <b>false</b> in opposite case.
	 */
	public boolean canRedo() {
		return undoStack.position < undoStack.items.size();
	}

	/**
	 * Redoes text changes done before last undo.
	 */
	public void redo() {
		Edit edit = undoStack.stepForward();
		if (edit != null) {
			Editable text = textView.getEditableText();
			int start = edit.start;
			// This mirrors undo: the range that holds before is replaced by after.
			int end = start + (edit.before != null ? edit.before.length() : 0);
			applying = true;
			text.replace(start, end, edit.after);
			applying = false;
			removeUnderlines(text, start, start + (edit.after != null ? edit.after.length() : 0));
			Selection.setSelection(text,
					(edit.after == null) ? start : (start + edit.after.length()));
		}
	}

	/**
	 * Removes the UnderlineSpans that lie within the replayed range from start to end; underlines
	 * elsewhere in the text stay.
	 */
	private static void removeUnderlines(Editable text, int start, int end) {
		for (UnderlineSpan span : text.getSpans(start, end, UnderlineSpan.class)) {
			if (text.getSpanStart(span) >= start && text.getSpanEnd(span) <= end) {
				text.removeSpan(span);
			}
		}
	}

	/**
	 * Text change watcher used by undo & redo manager for detecting all changes
	 * of text in view.
	 * 
	 * 
	 */
	private final class TextChangeWatcher implements TextWatcher {
		/**
		 * Text before editing.
		 */
		private CharSequence beforeText;

		/**
		 * Text after editing.
		 */
		private CharSequence afterText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (!applying) {
				// The removed characters are captured here because they are gone by the time
				// onTextChanged runs.
				beforeText = s.subSequence(start, start + count);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!applying && !paused) {
				afterText = s.subSequence(start, start + count);
				// Pushing discards every redo entry above the current position.
				undoStack.push(new Edit(start, beforeText, afterText));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Class describing last change of text.
	 * 
	 * 
	 */
	private final class Edit {
		/**
		 * Start index of text changes.
		 */
		private final int start;

		/**
		 * Text before edit.
		 */
		private final CharSequence before;

		/**
		 * Text after edit.
		 */
		private final CharSequence after;

		/**
		 * Instantiates new text changes descriptor.
		 * 
		 * @param start
		 *            Start index of text changes.
		 * @param before
		 *            Text before edit.
		 * @param after
		 *            Text after edit.
		 */
		public Edit(int start, CharSequence before, CharSequence after) {
			super();
			this.start = start;
			this.before = before;
			this.after = after;
		}
	}

	/**
	 * Stack for undo and redo operations.
	 * 
	 * 
	 */
	private final class UndoStack {
		/**
		 * Maximum number of edits to store.
		 */
		private int maxSize;

		/**
		 * Current position in stack of edits.
		 */
		private int position;

		/**
		 * List of edits. In case of undo, redo possible.
		 */
		private final LinkedList items;

		/**
		 * Instantiates new stack for undo & redo operations.
		 */
		private UndoStack() {
			// A value of -1 means no limit, and trim is never called.
			maxSize = -1;
			position = 0;
			items = new LinkedList();
		}

		/**
		 * Clears the stack.
		 */
		private void clear() {
			position = 0;
			items.clear();
		}

		/**
		 * Pushes edits into stack.
		 * 
		 * @param edit
		 */
		private void push(Edit edit) {
			// discard all entries above current position
			while (items.size() > position) {
				items.removeLast();
			}

			// add item and put pointer on top
			items.add(edit);
			position++;

			// take care of maximum stack size
			if (maxSize >= 0) {
				trim();
			}
		}

		/**
		 * Discards odd edits in stack.
		 */
		private void trim() {
			// The oldest edits are dropped first. The position moves down with them and never goes
			// below 0.
			while (items.size() > maxSize) {
				items.removeFirst();
				position--;
			}

			if (position < 0) {
				position = 0;
			}
		}

		/**
		 * Gets last edit from stack.
		 * 
		 * @return Last edit from stack.
		 */
		private Edit stepBack() {
			// Decrements first, so the returned edit is the one just below the old position, which
			// is the edit to undo.
			return (position == 0) ? null : (Edit) items.get(--position);
		}

		/**
		 * Gets edit from stack made before last undo.
		 * 
		 * @return Edit from stack made before last undo.
		 */
		private Edit stepForward() {
			// Returns the edit at the position, then increments, so an undo followed by a redo
			// returns the same edit.
			return position >= items.size() ? null : (Edit) items
					.get(position++);
		}
	}
}
