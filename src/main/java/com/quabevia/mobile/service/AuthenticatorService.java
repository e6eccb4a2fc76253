/*
 * Bound service that the system account framework connects to: onCreate builds the authenticator,
 * and onBind returns its binder only for ACTION_AUTHENTICATOR_INTENT.
 */
package com.quabevia.mobile.service;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.IBinder;

import com.quabevia.mobile.account.AccountAuthenticator;

/**
 * 把 AccountAuthenticator 交给系统的账户管理（清单里的 android.accounts.AccountAuthenticator）。
 */
public class AuthenticatorService extends BaseService {

	private AccountAuthenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new AccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
			return authenticator.getIBinder();
		}
		// Any other intent gets null, so the binding is refused.
		return null;
	}
}
