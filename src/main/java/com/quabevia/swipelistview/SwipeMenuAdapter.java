package com.quabevia.swipelistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter so that each row view it gives comes inside a {@link SwipeMenuLayout}
 * with the menu the creator fills for it. Everything else is the wrapped adapter's.
 */
class SwipeMenuAdapter implements WrapperListAdapter {
	private final ListAdapter adapter;
	private final SwipeMenuListView listView;

	SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout row;
		if (convertView instanceof SwipeMenuLayout) {
			row = (SwipeMenuLayout) convertView;
			// A recycled row comes back closed, whichever row it showed before.
			listView.onRowRecycled(row);
			row.close(false);
			View old = row.getContentView();
			View content = adapter.getView(position, old, parent);
			if (content != old) {
				row.setContentView(content);
			}
		} else {
			View content = adapter.getView(position, null, parent);
			SwipeMenu menu = new SwipeMenu(listView.getContext());
			SwipeMenuCreator creator = listView.getMenuCreator();
			if (creator != null) {
				creator.create(menu);
			}
			row = new SwipeMenuLayout(content, menu, listView);
		}
		row.position = position;
		return row;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
