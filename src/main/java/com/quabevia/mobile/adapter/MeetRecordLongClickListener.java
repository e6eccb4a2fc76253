/*
 * Long-press handler that hides the previously revealed delete button, shows the one tagged on the
 * pressed row and records it as the adapter's selectedView.
 */
package com.quabevia.mobile.adapter;

import android.view.View;

class MeetRecordLongClickListener implements View.OnLongClickListener {
	
	final MeetRecordAdapter adapter;
	MeetRecordLongClickListener(MeetRecordAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		if (adapter.selectedView != null) {
			adapter.selectedView.setVisibility(View.GONE);
		}
		View deleteButton = (View) (v.getTag());
		adapter.selectedView = deleteButton;
		adapter.selectedView.setVisibility(View.VISIBLE);
		// Returning true consumes the press, so no click follows it.
		return true;
	}

}
