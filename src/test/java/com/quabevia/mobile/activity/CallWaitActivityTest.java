/*
 * Builds CallWaitActivity directly for a phone number, after signing the package, pausing frames
 * and saving credentials, then checks how the screen reacts.
 */
package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The call-back screen: a local number needs the area code. */
@RunWith(RobolectricTestRunner.class)
public class CallWaitActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private CallWaitActivity call(String phone) {
		BaseActivityDialogsTest.signed();
		// the waves pulse forever: frames come only when the clock is moved
		ShadowChoreographer.setPaused(true);
		UserPrefs.setUid(app, "10001");
		UserPrefs.setPassword(app, "123456");
		// The number reaches the screen through the "phone" extra.
		Intent intent = new Intent(app, CallWaitActivity.class).putExtra("phone", phone);
		return Robolectric.buildActivity(CallWaitActivity.class, intent).setup().get();
	}

	@Test
	public void localNumberWithoutAreaCodeAsksForIt() {
		// The number has eight digits and this test saves no area code, so the screen shows the
		// area-code tip and finishes at once.
		CallWaitActivity activity = call("88886666");
		assertEquals(app.getString(R.string.tip_localcode), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
