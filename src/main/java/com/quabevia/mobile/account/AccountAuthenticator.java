/*
 * Implements the Android account authenticator for the account type "com.quabevia.mobile.conf",
 * where the password stored with the account is handed out as the auth token. A request that can
 * be answered from the password held by AccountManager, or from a password passed in the options,
 * is answered in the returned bundle. Otherwise the method returns a bundle holding an Intent for
 * AuthenticatorActivity, carrying values such as the username, token type and the caller's
 * response object, so that the activity can collect credentials and complete the request.
 */
package com.quabevia.mobile.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quabevia.mobile.R;
import com.quabevia.mobile.activity.AuthenticatorActivity;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Used to build the activity intents, to reach AccountManager and to read string resources.
	 */
	private final Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		final Intent intent = new Intent(context, AuthenticatorActivity.class);
		intent.putExtra("authtokenType", authTokenType);
		intent.putExtra("accountAuthenticatorResponse", response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		Bundle result = null;
		// When the caller supplies a password, it is checked at once and a boolean result is
		// returned. Without one, the activity opens in confirm mode with the username filled in.
		if (options != null && options.containsKey("password")) {
			final String password = options.getString("password");
			final boolean verified = checkCredentials(account.name, password);
			result = new Bundle();
			result.putBoolean("booleanResult", verified);
		} else {
			final Intent intent = new Intent(context, AuthenticatorActivity.class);
			intent.putExtra("username", account.name);
			intent.putExtra("confirmCredentials", true);
			intent.putExtra("accountAuthenticatorResponse", response);
			result = new Bundle();
			result.putParcelable("intent", intent);
		}
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		Bundle result = null;
		// Any other token type gets an error bundle with no intent, so no login screen is offered.
		if (!authTokenType.equals("com.quabevia.mobile.conf")) {
			result = new Bundle();
			result.putString("errorMessage", "invalid authTokenType");
		} else {
			final AccountManager accountManager = AccountManager.get(context);
			final String password = accountManager.getPassword(account);
			if (password != null) {
				final boolean verified = checkCredentials(account.name, password);
				if (verified) {
					result = new Bundle();
					result.putString("authAccount", account.name);
					result.putString("accountType", "com.quabevia.mobile.conf");
					// The stored password itself is returned as the token.
					result.putString("authtoken", password);
				}
			}

			// Reached when no password is stored or verification failed. The activity then prompts
			// for credentials.
			if (result == null) {
				final Intent intent = new Intent(context, AuthenticatorActivity.class);
				intent.putExtra("username", account.name);
				intent.putExtra("authtokenType", authTokenType);
				intent.putExtra("accountAuthenticatorResponse", response);
				result = new Bundle();
				result.putParcelable("intent", intent);
			}
		}
		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// A label exists only for the known token type. Any other type gets null.
		if (authTokenType.equals("com.quabevia.mobile.conf"))
			return context.getString(R.string.app_name);
		else
			return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		final Bundle result = new Bundle();
		// Reports false for every feature list, including an empty one.
		result.putBoolean("booleanResult", false);
		return result;
	}

	// Confirms a password against the one stored on the account.
	private boolean checkCredentials(String name, String password) {
		// A null password gives false without a lookup. The Account is rebuilt from the name with
		// the fixed type, so the comparison is against the password stored under that type,
		// whatever type the caller's account has.
		return password != null && password.equals(AccountManager.get(context).getPassword(new Account(name, "com.quabevia.mobile.conf")));
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		final Intent intent = new Intent(context, AuthenticatorActivity.class);
		intent.putExtra("username", account.name);
		intent.putExtra("authtokenType", authTokenType);
		// Marks the request as an update rather than a confirmation. Unlike the other intents,
		// this one carries no response object.
		intent.putExtra("confirmCredentials", false);
		final Bundle result = new Bundle();
		result.putParcelable("intent", intent);
		return result;
	}

}
