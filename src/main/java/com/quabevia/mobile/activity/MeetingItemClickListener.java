/*
 * Handles taps on the meeting member grid. The last cell opens ContactChooseActivity for result
 * 101 with the current contacts and meeting state, and the first cell does nothing. Other cells
 * select that member while a meeting is active, or show a 'not created' toast otherwise.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.R;

/**
 *	会议成员项目点击
 */
class MeetingItemClickListener implements AdapterView.OnItemClickListener {
    MeetingItemClickListener(MeettingActivity activity) {
        this.activity = activity;
    }
    
    final MeettingActivity activity;
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The last cell is checked first. With a count of 1, the only cell therefore opens the
        // chooser instead of being ignored as position 0.
        if (position == activity.memberAdapter.getCount() - 1) {
            Intent intent = new Intent(activity, ContactChooseActivity.class);
            intent.putExtra("conatct", activity.contacts);
            intent.putExtra("meetstate", activity.inMeeting);
            activity.startActivityForResultWithAnim(intent, 101);
        } else if (position != 0) {
            if (activity.inMeeting) {
                activity.selectedIndex = position;
                activity.showSelectedMember();
            } else {
                activity.showToastRes(R.string.tip_confrence_not_create);
            }
        }
    }
}
