/*
 * Builds the swipe menu of DialFragment's call-log rows with one delete item styled from app
 * resources.
 */
package com.quabevia.mobile.activity;

import android.graphics.Color;
import android.util.TypedValue;

import com.quabevia.mobile.R;
import com.quabevia.swipelistview.SwipeMenu;
import com.quabevia.swipelistview.SwipeMenuCreator;
import com.quabevia.swipelistview.SwipeMenuItem;

class DialSwipeMenuCreator implements SwipeMenuCreator {
	final DialFragment dialFragment;

	DialSwipeMenuCreator(DialFragment dialfragment) {
		dialFragment = dialfragment;
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(
				dialFragment.getActivity());
		deleteItem.setBackground(dialFragment.getResources().getDrawable(
				R.drawable.sl_callog_delmenu));
		// 80 dp converted to pixels for the screen density, e.g. 160 px at density 2.0.
		deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				80, dialFragment.getResources().getDisplayMetrics()));
		deleteItem.setTitle(dialFragment.getString(R.string.callog_del));
		deleteItem.setTitleSize(14);
		deleteItem.setTitleColor(Color.WHITE);
		// Only one item is added, so every swipe menu offers just delete.
		menu.addMenuItem(deleteItem);
	}
}
