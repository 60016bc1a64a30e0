package com.syvetix.android.qnote.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnFolderSelectListener;

/**
 * The subfolders of one folder, for picking a destination. A tap opens the folder; each folder
 * shown is reported with its path. The excluded folder is never listed.
 */
public class BaseFolderListView extends ListView implements AdapterView.OnItemClickListener {
	private static final String[] FOLDER_PROJECTION = new String[] { "_id", "name" };

	private DbPersistence database;
	private OnFolderSelectListener listener;
	private long folderId = 0;
	private long excludedFolderId = 0;

	public BaseFolderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setPersistance(DbPersistence database) {
		this.database = database;
	}

	public void setExcludedFolderId(long id) {
		excludedFolderId = id;
	}

	public void setOnFolderSelectListener(OnFolderSelectListener listener) {
		this.listener = listener;
	}

	public void setHeight(int height) {
		getLayoutParams().height = height;
		requestLayout();
	}

	public void setFolderId(long id) {
		folderId = id;
		setAdapter(new SimpleCursorAdapter(getContext(), R.layout.folderlist_item,
				database.queryFolders(FOLDER_PROJECTION, id, excludedFolderId), new String[] { "name" },
				new int[] { R.id.list_folder_name }, 0));
		if (listener != null) {
			listener.onFolderSelected(id, id > 0 ? database.getFolderPath(id) : null);
		}
	}

	public void moveUp() {
		setFolderId(database.getFolderParentId(folderId));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setFolderId(id);
	}
}
