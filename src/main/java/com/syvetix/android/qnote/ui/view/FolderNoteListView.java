package com.syvetix.android.qnote.ui.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;
import com.syvetix.android.qnote.ui.OnNoteSelectListener;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;

/**
 * The folders and notes of one folder, as the main list shows them: a folders header, the folder
 * rows (view type 1), a notes header and the note rows (view type 3). A folder tap opens it and
 * reports its path; a note tap reports the note and its title.
 */
public class FolderNoteListView extends ListView implements AdapterView.OnItemClickListener {
	private static final String[] FOLDER_PROJECTION = new String[] { "_id", "name" };

	private Activity activity;
	private DbPersistence database;
	private OnFolderSelectListener folderListener;
	private OnNoteSelectListener noteListener;
	private long folderId = 0;

	public FolderNoteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setPersistance(DbPersistence database) {
		this.database = database;
	}

	public void setOnFolderSelectListener(OnFolderSelectListener listener) {
		folderListener = listener;
	}

	public void setOnNoteSelectListener(OnNoteSelectListener listener) {
		noteListener = listener;
	}

	public void setHeight(int height) {
		getLayoutParams().height = height;
		requestLayout();
	}

	private TextView header(int text) {
		TextView tv = new TextView(activity);
		tv.setText(text);
		return tv;
	}

	public void setFolderId(long id) {
		folderId = id;
		SectionAdapter sections = new SectionAdapter();
		Cursor folders = database.queryFolders(FOLDER_PROJECTION, id, 0);
		Cursor notes = database.queryNotesInFolder(FolderNoteListFragment.NOTE_PROJECTION, id);
		sections.addView(header(R.string.label_folders));
		sections.addAdapter(new SimpleCursorAdapter(activity, R.layout.folderlist_item, folders,
				new String[] { "name" }, new int[] { R.id.list_folder_name }, 0));
		sections.addView(header(R.string.label_notes));
		sections.addAdapter(new NoteCursorAdapter(activity, notes));
		setAdapter(sections);
		if (folderListener != null) {
			folderListener.onFolderSelected(id, id > 0 ? database.getFolderPath(id) : null);
		}
	}

	public long navigateUp() {
		long parentId = database.getFolderParentId(folderId);
		setFolderId(parentId);
		return parentId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = getAdapter().getItemViewType(position);
		if (type == 1) {
			setFolderId(id);
		} else if (type == 3 && noteListener != null) {
			noteListener.onNoteSelected(id, database.getNoteTitle(id));
		}
	}
}
