/*
 * Opens CalllogDetailActivity for a tapped call-log row, passing the row's CallLogData from
 * DialFragment's adapter and its position as extras, and starts it through the fragment's animated
 * launcher.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.data.CallLogData;

class CallLogItemClickListener implements AdapterView.OnItemClickListener {
	final DialFragment dialFragment;

	CallLogItemClickListener(DialFragment dialfragment) {
		dialFragment = dialfragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception while reading the row or starting the intent is only printed, so the tap
		// does nothing.
		try {
			CallLogData data = dialFragment.callLogAdapter.getCallLog(position);
			Intent intent = new Intent(dialFragment.getActivity(), CalllogDetailActivity.class);
			intent.putExtra("extra_calllog_name", data);
			intent.putExtra("extra_calllog_index", position);
			dialFragment.startIntentWithAnim(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
