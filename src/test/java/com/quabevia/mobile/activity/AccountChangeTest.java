/*
 * Exercises the password change and the phone rebinding through the account tab's screens. The two
 * tests that change an account each log in with an account of their own, so the shared 10001
 * account that other tests rely on keeps its password and phone. The refusal test does use 10001,
 * and its refused requests leave it as it was. Passwords go into three fields and are sent with
 * the title bar's right button. Results are read from the latest toast and from UserPrefs.
 */
package com.quabevia.mobile.activity;

import static com.quabevia.mobile.activity.AccountJobsTest.accountTab;
import static com.quabevia.mobile.activity.AccountJobsTest.lastToast;
import static com.quabevia.mobile.activity.AccountJobsTest.smsCode;
import static com.quabevia.mobile.activity.AccountJobsTest.text;
import static com.quabevia.mobile.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.data.LevelData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The jobs that change an account on the API server stand-in: the password and the bound
 * phone, each on an account of its own (the server's seeds 10003 and 10004).
 */
public class AccountChangeTest extends AppHost {

	/**
	 * Opens the password screen from the account tab and asserts its type, so the helper fails
	 * early if the tap led to another screen.
	 */
	private static Activity passwordScreen(String phone, String uid, String pwd) throws Exception {
		Activity main = accountTab(phone, uid, pwd);
		main.findViewById(R.id.tv_setpwd).performClick();
		Activity set = AppHost.next(main);
		assertTrue(set instanceof PasswordSetActivity);
		return set;
	}

	/**
	 * Fills in the old, new and repeated password in that order and submits them. It does not
	 * wait, so each caller decides whether to assert at once or to poll.
	 */
	private static void passwords(Activity set, String old, String pwd, String repeat) {
		type(set, R.id.et_opwd, old);
		type(set, R.id.et_npwd, pwd);
		type(set, R.id.et_spwd, repeat);
		set.findViewById(R.id.tv_title_right).performClick();
	}

	@Test
	public void theNewPasswordIsSavedAndTheSipAccountAddedAgain() throws Exception {
		Activity set = passwordScreen("13600136000", "10003", "112233");
		// CopyOnWriteArrayList lets whichever thread delivers the notifications add to the list
		// while the test polls it.
		List<Integer> registrations = new CopyOnWriteArrayList<>();
		Subscriber<LevelData> sip = data -> registrations.add(data.value);
		NotificationCenter.defaultCenter().subscriber(LevelData.class, sip);
		// The subscriber is removed in finally, so a failed assertion does not leave it attached
		// to the shared default center for later tests.
		try {
			passwords(set, "112233", "abc123", "abc123");
			AppHost.waitFor("the change", set::isFinishing);
			assertEquals("密码修改成功", lastToast());
			assertEquals("abc123", UserPrefs.getPassword(set));
			// The test waits for a LevelData notification carrying 200, which it takes as the new
			// registration after the password change.
			AppHost.waitFor("the SIP registration", () -> registrations.contains(200));
		} finally {
			NotificationCenter.defaultCenter().unsubscribe(LevelData.class, sip);
		}
	}

	@Test
	public void aMismatchAndAWrongOldPasswordAreRefused() throws Exception {
		Activity set = passwordScreen(AppHost.PHONE, "10001", "123456");
		passwords(set, "123456", "abc123", "abc124");
		// A mismatch is caught on the screen before any request, so the toast is checked at once
		// without waiting.
		assertEquals("两次输入的新密码不一致", lastToast());

		passwords(set, "654321", "abc123", "abc123");
		// A wrong old password does reach the server, and its refusal arrives asynchronously. The
		// screen stays open and the stored password stays 123456.
		AppHost.waitFor("the server's answer", () -> "原密码错误".equals(lastToast()));
		assertFalse(set.isFinishing());
		assertEquals("123456", UserPrefs.getPassword(set));
	}

	@Test
	public void theBoundPhoneChangesAfterThePasswordAndASmsCode() throws Exception {
		Activity main = accountTab("13500135000", "10004", "445566");
		main.findViewById(R.id.tv_bindphone).performClick();
		Activity bind = AppHost.next(main);
		assertTrue(bind instanceof PhoneBindActivity);
		type(bind, R.id.et_opwd, "123456");
		bind.findViewById(R.id.tv_title_right).performClick();
		// The refusal is asserted with no wait, so this password check is made on the tap itself.
		assertEquals("密码不正确", lastToast());
		type(bind, R.id.et_opwd, "445566");
		bind.findViewById(R.id.tv_title_right).performClick();
		// The correct password reveals the binding section and turns the title button into the
		// finish button.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.linbind).getVisibility());
		assertEquals("完成", text(bind, R.id.tv_title_right));

		String phone = "13700137000";
		type(bind, R.id.et_phone, phone);
		TextView codeButton = (TextView) bind.findViewById(R.id.bt_bindivr);
		codeButton.performClick();
		// A disabled code button shows that the countdown began after the code request.
		AppHost.waitFor("the countdown", () -> !codeButton.isEnabled());
		assertEquals("验证码已发送至" + phone, lastToast());
		// smsCode takes the code from the server's record of messages sent to the new phone.
		type(bind, R.id.et_seccode, smsCode(phone));
		bind.findViewById(R.id.tv_title_right).performClick();
		AppHost.waitFor("the binding", bind::isFinishing);
		assertEquals("绑定成功", lastToast());
		assertEquals(phone, UserPrefs.getPhone(bind));
	}
}
