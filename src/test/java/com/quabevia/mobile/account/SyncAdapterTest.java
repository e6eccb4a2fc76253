/*
 * Signs in an account, starts the app's sync adapter through its binder interface with the
 * system's uid, and waits for the completion callback. It then checks that the goods list, two
 * notices, the ads and the SIP server address landed in the app's preferences and notice table.
 * The checks at the start pin no goods and no notices, so every value read afterwards comes from
 * this one sync.
 */
package com.quabevia.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.activity.AuthenticatorActivityTest;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.SipPrefs;
import com.quabevia.mobile.db.DbContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** A sync of the account signed in from the account settings, run as the system's sync manager runs it. */
public class SyncAdapterTest extends AppHost {

	/**
	 * Counts every row behind the notice URI; try-with-resources closes the cursor once the count
	 * has been read.
	 */
	private static int notices(Context context) {
		try (Cursor c = context.getContentResolver().query(DbContract.SERVER_MSG_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void aSyncFetchesConfNoticesAndAdsAndStoresThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Account account = AuthenticatorActivityTest.signIn();
		// Sign-in must already have switched on automatic sync for the contacts authority, which
		// is the same authority the sync below is started for.
		assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
		assertEquals("", OtherPrefs.getGoods(app));
		assertEquals(0, notices(app));

		// the sync manager (the system's uid, which the adapter requires) binds the manifest's sync
		// adapter and starts a sync of the account
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(bind("android.content.SyncAdapter"));
		// A one-element array lets the anonymous callback, which can only capture effectively
		// final locals, hand its result back to the waiting test.
		SyncResult[] finished = new SyncResult[1];
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				finished[0] = result;
			}
		}, ContactsContract.AUTHORITY, account, new Bundle());
		// The test's own uid comes back right after the call, so later binder calls are not
		// treated as coming from the system.
		ShadowBinder.setCallingUid(Process.myUid());
		// startSync can return before the work is done; onFinished is the only signal, so the test
		// polls until the array holds a result.
		waitFor("the sync", () -> finished[0] != null);
		assertTrue(!finished[0].hasError());

		// Storing can trail the finished callback, so there is a second wait for all three stores.
		// Two is the number of notices this sync adds to the empty table.
		waitFor("conf, notices and ads stored", () -> !OtherPrefs.getGoods(app).isEmpty()
				&& notices(app) == 2 && !OtherPrefs.getAds(app).isEmpty());
		assertEquals("10元话费", new JSONArray(OtherPrefs.getGoods(app)).getJSONObject(0).getString("name"));
		assertEquals("127.0.0.1", SipPrefs.getServer(app));
		assertEquals(5060, SipPrefs.getPort(app));
		assertTrue(new JSONObject(OtherPrefs.getAds(app)).has("003"));
		// The last notice time must be stored as a non-empty run of digits only.
		assertTrue(OtherPrefs.getServerMsgLastTime(app).matches("\\d+"));
	}
}
