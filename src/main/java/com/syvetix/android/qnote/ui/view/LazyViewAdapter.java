/*
 * Adapts a list whose entries are the row views themselves. A null entry is filled on first
 * display by newView, which subclasses must override, and the new view is stored back into the
 * list so later calls return the same view. Each position reports its own view type and id, and
 * every row is disabled.
 */
package com.syvetix.android.qnote.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class LazyViewAdapter extends BaseAdapter {
	private List items = null;
	
	public LazyViewAdapter(List items) {
		super();
		this.items = items;
	}

	protected View newView(int position, ViewGroup parent) {
		throw new RuntimeException("You must override newView()!");
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Giving each position its own type matches getViewTypeCount, which reports one type per
		// item.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View currentView = (View) items.get(position);

		// Views are created on first use and cached in the list
		if (currentView == null) {
			currentView = newView(position, parent);

			// The list must support set, since this replaces the null entry in place.
			items.set(position, currentView);
		}

		return currentView;
	}

	@Override
	public int getViewTypeCount() {
		// A list view needs at least one type, also for an empty list.
		return Math.max(1, getCount());
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
