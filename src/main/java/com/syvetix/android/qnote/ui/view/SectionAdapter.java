package com.syvetix.android.qnote.ui.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One list made of pieces: single views and adapters, in the order they are added. Each position
 * is answered by the piece holding it, and view types are offset by the type counts of the
 * earlier pieces, so every piece keeps types of its own.
 */
public class SectionAdapter extends BaseAdapter {
	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addView(View view) {
		addAdapter(new LazyViewAdapter(new ArrayList<View>(Collections.singletonList(view))));
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	/** The piece holding position; position is rewritten to the piece's own position. */
	private ListAdapter pieceAt(int[] position) {
		for (ListAdapter piece : pieces) {
			if (position[0] < piece.getCount()) {
				return piece;
			}
			position[0] -= piece.getCount();
		}
		throw new IndexOutOfBoundsException("No item at " + position[0]);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] p = { position };
		return pieceAt(p).getItem(p[0]);
	}

	@Override
	public long getItemId(int position) {
		int[] p = { position };
		return pieceAt(p).getItemId(p[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] p = { position };
		return pieceAt(p).getView(p[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getViewTypeCount();
		}
		return Math.max(1, count);
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter piece : pieces) {
			if (position < piece.getCount()) {
				return offset + piece.getItemViewType(position);
			}
			position -= piece.getCount();
			offset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] p = { position };
		return pieceAt(p).isEnabled(p[0]);
	}
}
