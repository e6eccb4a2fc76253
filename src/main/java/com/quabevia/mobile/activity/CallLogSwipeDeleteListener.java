/*
 * Handles the delete item of a call-log swipe menu: it deletes by the row's phone number through
 * CallLogManager, then drops the row from DialFragment's callLogs and refreshes the adapter.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.CallLogManager;
import com.quabevia.mobile.data.CallLogData;
import com.quabevia.swipelistview.SwipeMenu;
import com.quabevia.swipelistview.SwipeMenuListView;

class CallLogSwipeDeleteListener implements
		SwipeMenuListView.OnMenuItemClickListener {
	final DialFragment dialFragment;

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The entry is read before callLogs.remove, which shifts later positions.
		CallLogData callLog = dialFragment.callLogAdapter.getCallLog(position);
		CallLogManager.getInstance().deleteByPhone(callLog.getPhone());
		dialFragment.callLogs.remove(position);
		dialFragment.callLogAdapter.notifyDataSetChanged();
	}

	CallLogSwipeDeleteListener(DialFragment dialfragment) {
		dialFragment = dialfragment;
	}
}
