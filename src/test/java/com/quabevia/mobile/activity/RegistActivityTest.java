/*
 * Drives the app from the launcher through the login screen to the code screen, and reads the
 * codes the stub server recorded as sent. Both tests start through codeScreen with their own phone
 * and account, so the per-phone counts from lastCode stay apart. Time is moved by passTime, and
 * waitFor and awaitNext poll for replies that arrive asynchronously.
 */
package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.UserPrefs;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.api.ApiState;

/** An unregistered phone on the login screen: the SMS code screen, its countdown, and the new account. */
public class RegistActivityTest extends AppHost {

	/** The code in the last SMS the server sent to the phone, and how many it sent. */
	private static String[] lastCode(String phone) {
		// Scans every recorded message, so for the phone the last code wins and the count covers
		// them all; with none it returns a null code and "0".
		List<ApiState.Sms> sent = api.sentSms();
		String code = null;
		int n = 0;
		for (ApiState.Sms s : sent) {
			// Takes the first run of six digits; a longer run yields its first six.
			Matcher m = Pattern.compile("(\\d{6})").matcher(s.text);
			if (s.phone.equals(phone) && m.find()) {
				code = m.group(1);
				n++;
			}
		}
		return new String[] { code, String.valueOf(n) };
	}

	/** From the launcher to the code screen: a new phone, an account name and a password on the login screen. */
	private static Activity codeScreen(String phone, String uid) throws Exception {
		Activity splash = launch();
		// Two seconds pass so the splash can move on; next then returns the activity it started.
		passTime(2000);
		Activity login = next(splash);
		Activity regist = typeAndLogIn(login, phone, uid, "abc123");
		assertTrue(regist instanceof RegistActivity);
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		// The phone is stored as soon as the code is sent, but the account stays invalid until a
		// code is confirmed.
		assertEquals(phone, UserPrefs.getPhone(regist));
		assertFalse(UserPrefs.isAccountValid(regist));
		return regist;
	}

	@Test
	public void theCodeIsResentAfterTheCountdownAndLogsTheNewAccountIn() throws Exception {
		String phone = "13700137001";
		Activity regist = codeScreen(phone, "30001");
		assertEquals(regist.getString(R.string.regist_title), ((TextView) regist.findViewById(R.id.tv_title)).getText().toString());
		TextView codeButton = (TextView) regist.findViewById(R.id.bt_regcode);
		// Right after sending, the button is disabled and shows 24 seconds left.
		assertEquals("获取验证码(24)", codeButton.getText().toString());
		assertFalse(codeButton.isEnabled());
		// Still disabled after 23 s but enabled with the bare label at 25 s, so the countdown ends
		// between the two.
		passTime(23000);
		assertFalse(codeButton.isEnabled());
		passTime(2000);
		assertEquals("获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isEnabled());

		// Only the first message has been sent so far.
		assertEquals("1", lastCode(phone)[1]);
		codeButton.performClick();
		// Polls until the stub has a second message and the button has locked again.
		waitFor("a second code", () -> "2".equals(lastCode(phone)[1]) && !codeButton.isEnabled());
		assertEquals("获取验证码(24)", codeButton.getText().toString());

		((TextView) regist.findViewById(R.id.et_reg_invite)).setText(lastCode(phone)[0]);
		// The field holds the code from the second message, the latest one sent.
		regist.findViewById(R.id.bt_reg).performClick();
		Activity main = awaitNext(regist);
		assertTrue(main instanceof MainTabActivity);
		assertTrue(regist.isFinishing());
		assertTrue(UserPrefs.isAccountValid(main));
		// The uid is the account name typed on the login screen.
		assertEquals("30001", UserPrefs.getUid(main));
	}

	@Test
	public void aWrongCodeShowsItsErrorAndAnEmptyOneIsRefused() throws Exception {
		String phone = "13700137002";
		Activity regist = codeScreen(phone, "30002");
		TextView code = (TextView) regist.findViewById(R.id.et_reg_invite);

		// An empty field is refused locally with a toast, before any request.
		regist.findViewById(R.id.bt_reg).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		String right = lastCode(phone)[0];
		// Picks a six-digit value that cannot equal the real code.
		code.setText(right.equals("000000") ? "111111" : "000000");
		regist.findViewById(R.id.bt_reg).performClick();
		// String.valueOf turns a null toast text into "null", so the comparison never throws while
		// polling.
		waitFor("the reply", () -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(regist).getNextStartedActivity());
		assertFalse(UserPrefs.isAccountValid(regist));
	}
}
