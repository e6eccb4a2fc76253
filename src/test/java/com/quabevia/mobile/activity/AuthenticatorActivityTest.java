/*
 * Drives sign-in through the account-manager protocol the way the system does. The test binds the
 * app's authenticator, calls its binder methods with a recording Response, starts any intent a
 * reply carries, and fills in the login form. Each Response keeps every bundle in arrival order. A
 * call that a screen answers therefore yields two entries: the intent first, then the screen's
 * outcome. signIn is public and static, so other tests can reuse it to get a signed-in account
 * 10001.
 */
package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.UserPrefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in from the system's account settings: the host's account manager asks the app's
 * authenticator (AuthenticatorService from the manifest) and starts the screen it names.
 */
public class AuthenticatorActivityTest extends AppHost {
	static final String TYPE = "com.quabevia.mobile.conf";

	/** What the account manager is told through its response binder. */
	static class Response extends IAccountAuthenticatorResponse.Stub {
		/**
		 * The copy-on-write list lets waitFor's condition read the size while results are being
		 * added, without any locking.
		 */
		final List<Bundle> results = new CopyOnWriteArrayList<>();

		@Override
		public void onResult(Bundle result) {
			results.add(result);
		}

		@Override
		public void onRequestContinued() {
		}

		@Override
		public void onError(int code, String message) {
			Bundle b = new Bundle();
			b.putInt(AccountManager.KEY_ERROR_CODE, code);
			results.add(b);
		}

		Bundle last() {
			// Throws IndexOutOfBoundsException when nothing has been received yet.
			return results.get(results.size() - 1);
		}
	}

	/** The app's authenticator as the account manager binds it (the system holds ACCOUNT_MANAGER). */
	static IAccountAuthenticator authenticator() throws Exception {
		// The permission is granted before the bind, so the authenticator's binder calls run with
		// ACCOUNT_MANAGER held, as they do when the system is the caller.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		return IAccountAuthenticator.Stub.asInterface(bind(AccountManager.ACTION_AUTHENTICATOR_INTENT));
	}

	/** "Add account" in the settings: the authenticator's screen, as the system starts it. */
	static Activity addAccountScreen(IAccountAuthenticator auth, Response response) throws Exception {
		// accountType and authTokenType are both TYPE, with no required features and empty
		// options. The reply expected here carries KEY_INTENT for the login screen rather than a
		// finished account.
		auth.addAccount(response, TYPE, TYPE, null, new Bundle());
		Intent intent = response.last().getParcelable(AccountManager.KEY_INTENT);
		Activity screen = start(intent);
		assertTrue(screen instanceof AuthenticatorActivity);
		return screen;
	}

	static void type(Activity screen, String phone, String uid, String pwd) {
		((TextView) screen.findViewById(R.id.et_login_phone)).setText(phone);
		((TextView) screen.findViewById(R.id.et_login_account)).setText(uid);
		((TextView) screen.findViewById(R.id.et_login_pwd)).setText(pwd);
		screen.findViewById(R.id.bt_login).performClick();
	}

	/** Adds the account 10001 through the settings' "add account", as a user does; returns it. */
	public static Account signIn() throws Exception {
		Response added = new Response();
		Activity screen = addAccountScreen(authenticator(), added);
		type(screen, PHONE, "10001", "123456");
		// Two results are expected: the first is addAccount's intent bundle, and the second is the
		// outcome the login screen sends once the server accepts the credentials.
		waitFor("the account added", () -> added.results.size() == 2);
		assertTrue(screen.isFinishing());
		Bundle result = added.last();
		assertEquals("10001", result.getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(TYPE, result.getString(AccountManager.KEY_ACCOUNT_TYPE));
		// The auth token handed back is the password that was typed.
		assertEquals("123456", result.getString(AccountManager.KEY_AUTHTOKEN));
		return new Account("10001", TYPE);
	}

	@Test
	public void signInAddsTheAccountAndTheAuthenticatorConfirmsItAndGivesItsToken() throws Exception {
		Account account = signIn();
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		// Index 0 assumes the new account is present; an empty array would throw here.
		assertEquals(account, accounts.getAccountsByType(TYPE)[0]);
		assertEquals("123456", accounts.getPassword(account));
		// Besides storing the account and its password, sign-in turns on automatic contacts sync
		// for it and marks the account valid in the app's preferences.
		assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
		assertTrue(UserPrefs.isAccountValid(RuntimeEnvironment.getApplication()));

		IAccountAuthenticator auth = authenticator();
		Response token = new Response();
		auth.getAuthToken(token, account, TYPE, new Bundle());
		assertEquals("123456", token.last().getString(AccountManager.KEY_AUTHTOKEN));

		// a password given is confirmed only if it is the account's
		Bundle given = new Bundle();
		given.putString(AccountManager.KEY_PASSWORD, "000000");
		Response wrong = new Response();
		auth.confirmCredentials(wrong, account, given);
		assertFalse(wrong.last().getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
		given.putString(AccountManager.KEY_PASSWORD, "123456");
		Response right = new Response();
		auth.confirmCredentials(right, account, given);
		assertTrue(right.last().getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

		Response confirm = new Response();
		// With null options there is no password to check. The reply is an intent to the login
		// screen with the account name filled in, and the boolean result arrives only after the
		// user signs in again.
		auth.confirmCredentials(confirm, account, null);
		Activity screen = start(confirm.last().getParcelable(AccountManager.KEY_INTENT));
		assertEquals("10001", ((TextView) screen.findViewById(R.id.et_login_account)).getText().toString());
		type(screen, PHONE, "10001", "123456");
		waitFor("the confirmation", () -> confirm.results.size() == 2);
		assertTrue(confirm.last().getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAddsNoAccount() throws Exception {
		Response added = new Response();
		Activity screen = addAccountScreen(authenticator(), added);
		type(screen, PHONE, "10001", "000000");
		waitFor("the reply", () -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The screen stays open for another try, and no account of TYPE has been created.
		assertFalse(screen.isFinishing());
		assertEquals(0, AccountManager.get(screen).getAccountsByType(TYPE).length);
	}
}
