/*
 * Tests the login screen that the splash screen opens, using the launch, time and wait helpers
 * inherited from AppHost. Each test starts from loginScreen(). The successful login checks, in
 * order: the saved preferences, a SIP registration notification and the credential backup file.
 * The backup file's fields are separated by the shifted password key. The other tests check that
 * bad input or a rejected password leaves the screen open and saves no valid account, and that the
 * two links start the expected activity or call intent.
 */
package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.data.LevelData;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.util.CipherUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in on the login screen the splash opens, against the API server stand-in. */
public class LoginActivityTest extends AppHost {

	/**
	 * Lets the splash run for 2000 ms of test time so it moves on, then returns the activity it
	 * started; every test begins here.
	 */
	private static Activity loginScreen() {
		Activity splash = launch();
		passTime(2000);
		return next(splash);
	}

	@Test
	public void logInSavesTheAccountAndItsBackupFileAndOpensTheMainTabs() throws Exception {
		Activity login = loginScreen();
		// the SIM's number is offered, grouped
		assertEquals("138 0013 8000", ((TextView) login.findViewById(R.id.et_login_phone)).getText().toString());

		// A CopyOnWriteArrayList lets the subscriber add events while waitFor's condition streams
		// over the list, without a ConcurrentModificationException.
		List<LevelData> sip = new CopyOnWriteArrayList<>();
		// Kept in a variable so the same reference can be unsubscribed after the wait.
		Subscriber<LevelData> registration = sip::add;
		// Subscribed before the login so that no registration event raised during it is missed.
		NotificationCenter.defaultCenter().subscriber(LevelData.class, registration);
		Activity main = typeAndLogIn(login, PHONE, "10001", "123456");
		assertTrue(main instanceof MainTabActivity);
		assertTrue(login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, UserPrefs.getPhone(main));
		assertEquals("10001", UserPrefs.getUid(main));
		assertEquals("123456", UserPrefs.getPassword(main));
		assertTrue(UserPrefs.isAccountValid(main));
		// the SIP account registered (with the library the conf reply names, once it is loaded)
		waitFor("SIP registration", () -> sip.stream().anyMatch(e -> e.value == LevelData.LEVEL_A && e.extra == 200));
		// The default center outlives this test, so the subscriber is removed to keep it from
		// collecting events in later tests.
		NotificationCenter.defaultCenter().unsubscribe(LevelData.class, registration);

		// the backup is kept in the app's own files, not on shared storage
		File backup = new File(main.getFilesDir(), "deyx/1/2/1003.vga");
		// The file is polled rather than read at once because the login returns before its
		// contents are written.
		waitFor("credential backup", () -> backup.length() > 0);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "deyx/1/2/1003.vga").exists());
		// String.split treats the shifted key as a regular expression; the pieces come out as
		// phone, uid and password in that order, each still shifted.
		String[] parts = new String(Files.readAllBytes(backup.toPath()))
				.split(CipherUtil.shiftCharacters(SysPrefs.getPwdKey(main)));
		assertEquals(PHONE, CipherUtil.shiftCharacters(parts[0]));
		assertEquals("10001", CipherUtil.shiftCharacters(parts[1]));
		assertEquals("123456", CipherUtil.shiftCharacters(parts[2]));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		// The phone field keeps the number pre-filled from the SIM; only the account and password
		// are typed.
		Activity login = loginScreen();
		((TextView) login.findViewById(R.id.et_login_account)).setText("10001");
		((TextView) login.findViewById(R.id.et_login_pwd)).setText("000000");
		login.findViewById(R.id.bt_login).performClick();
		// The server's reply arrives asynchronously, so the test waits for the toast text instead
		// of asserting it right after the click.
		waitFor("the reply", () -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(UserPrefs.isAccountValid(login));
	}

	@Test
	public void emptyOrShortFieldsAreRefusedBeforeAnyRequest() throws Exception {
		Activity login = loginScreen();
		TextView phone = (TextView) login.findViewById(R.id.et_login_phone);
		TextView account = (TextView) login.findViewById(R.id.et_login_account);
		TextView pwd = (TextView) login.findViewById(R.id.et_login_pwd);
		// Dialogs already shown by the splash are counted here so that only new ones affect the
		// final check.
		int dialogs = ShadowDialog.getShownDialogs().size();

		// Five digits fail the phone rule, which is checked first; the account and password are
		// valid here, so only the phone message can appear.
		phone.setText("12345");
		account.setText("10001");
		pwd.setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(login.getString(R.string.login_phone_pro), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.isFocused());

		phone.setText(PHONE);
		account.setText("");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(login.getString(R.string.login_account_pro), ShadowToast.getTextOfLatestToast());
		assertTrue(account.isFocused());

		account.setText("10001");
		pwd.setText("");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(login.getString(R.string.login_pwd_pro), ShadowToast.getTextOfLatestToast());

		// A five-character password is not empty but is too short, so it gets the second password
		// message, pwd_pro1.
		pwd.setText("12345");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(login.getString(R.string.login_pwd_pro1), ShadowToast.getTextOfLatestToast());
		assertTrue(pwd.isFocused());

		// no loading dialog: nothing was sent
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordAndTheServicePhoneOpenWhatTheyName() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.tv_find).performClick();
		// The find-password link opens PasswordFindActivity.
		Activity find = next(login);
		assertTrue(find instanceof PasswordFindActivity);

		login.findViewById(R.id.tv_server).performClick();
		// The service link starts an ACTION_CALL intent, not a dial screen, with the number shown
		// in the assertion below.
		Intent call = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:075500000001", call.getDataString());
	}
}
