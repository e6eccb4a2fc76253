/*
 * Runs the account's background sync: on each sync pass it sends three protocol requests in a
 * fixed order, the first two tied to the synced account's name, and logs any failure instead of
 * rethrowing it.
 */
package com.quabevia.mobile.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.AdsConfProtocol;
import com.quabevia.mobile.protocol.ConfProtocol;
import com.quabevia.mobile.protocol.ServiceMsgProtocol;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	private Context context;
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		NLog.d("test", "SyncAdapter autoInitialize=%s", autoInitialize);
		// Kept so onPerformSync can read the last server-message time from preferences.
		this.context = context;
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		NLog.d("test", "onPerformSync account=%1$s; authority=%2$s", account, authority);
		try {
			// An exception here skips the two later sends, since all three share one try block.
			new ConfProtocol(account.name, null).send();
			new ServiceMsgProtocol(account.name, OtherPrefs.getServerMsgLastTime(context), null).send();
			new AdsConfProtocol(null).send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
