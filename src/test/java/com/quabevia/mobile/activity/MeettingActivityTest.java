/*
 * Signs in, starts the meeting screen, clicks its add tile and answers the chooser it opens with
 * eight made-up contacts. The test then selects grid index 8 and checks which background the head
 * image was created from.
 */
package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.data.ContactInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's detail takes the colour of its grid tile, also past the seventh member. */
@RunWith(RobolectricTestRunner.class)
public class MeettingActivityTest {

	@Test
	public void eighthMemberWrapsToTheSecondColour() {
		// Runs before the activity is built, so its setup is in place when setup() takes the
		// activity through create, start and resume.
		BaseActivityDialogsTest.signed();
		MeettingActivity activity = Robolectric.buildActivity(MeettingActivity.class).setup().get();
		ArrayList<ContactInfo> picked = new ArrayList<ContactInfo>();
		for (int i = 1; i <= 8; i++) {
			ContactInfo c = new ContactInfo();
			c.displayName = "成员" + i;
			// The numbers run 13900000001 to 13900000008, so no two picked contacts share one.
			c.displayPhone = "1390000000" + i;
			picked.add(c);
		}
		// the add tile opens the chooser, which answers with the picked contacts
		GridView grid = (GridView) activity.findViewById(R.id.gv_members);
		// With the add tile last, position and id are both count minus one; the view can be null
		// because only the position is used to pick the tile.
		grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactChooseActivity.class.getName(), chooser.getComponent().getClassName());
		// The extra key must be the one the activity reads its picked list from.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("conatct", picked));
		// me, the eight members, the add tile
		assertEquals(10, activity.memberAdapter.getCount());

		// Index 0 is the signed-in user, so index 8 is the eighth picked contact.
		activity.selectedIndex = 8;
		activity.showSelectedMember();
		ImageView head = (ImageView) activity.findViewById(R.id.iv_head);
		assertEquals(R.drawable.bg_member2, shadowOf(head.getDrawable()).getCreatedFromResId());
	}
}
