/*
 * Runs the login screen used by the Android account framework to add an account or re-enter its
 * password. onCreate reads the account name, token type and confirm flag from the starting intent
 * and treats a missing name as a new-account request. As the phone field changes, PhoneTextWatcher
 * reformats it and keeps phoneNumber as the digits without spaces; submit checks the fields and
 * sends a LoginProtocol request with a loading dialog passed to LoginCallback2. finishLogin2 and
 * finishConfirmCredentials2 store the password, return a result bundle to AccountManager and close
 * the screen.
 */
package com.quabevia.mobile.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.LoginProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.LocationUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	private static final String TAG = "AuthenticatorActivity";

	public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_AUTH_TOKEN_TYPE = "authtokenType";
	public static final String ACCOUNT_TYPE = "com.quabevia.mobile.conf";

	private String username;
	private String authtokenType;
	private String authToken;
	private AccountManager accountManager;
	// 是否是验证凭据
	Boolean confirmCredentials = false;
	private String password;

	private EditText phoneEdit;
	EditText accountEdit;
	EditText pwdEdit;
	String phoneNumber;

	@Override
	public void onCreate(Bundle icicle) {
		Log.i(TAG, "onCreate(" + icicle + ")");
		super.onCreate(icicle);
		accountManager = AccountManager.get(this);
		Log.i(TAG, "loading data from Intent");
		final Intent intent = getIntent();
		username = intent.getStringExtra(PARAM_USERNAME);
		authtokenType = intent.getStringExtra(PARAM_AUTH_TOKEN_TYPE);
		// Without a username in the intent the screen creates a new account; otherwise it updates
		// the existing one.
		requestNewAccount = username == null;
		confirmCredentials = intent.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS,
				false);
		Log.i(TAG, "    request new: " + requestNewAccount);
		setContentView(R.layout.activity_login);

		phoneEdit = (EditText) findViewById(R.id.et_login_phone);
		accountEdit = (EditText) findViewById(R.id.et_login_account);
		pwdEdit = (EditText) findViewById(R.id.et_login_pwd);
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(
				R.id.et_login_phone));
		accountEdit.setText(username);
		findViewById(R.id.bt_login).setOnClickListener(new AuthClickListener(this));
		findViewById(R.id.tv_find).setVisibility(View.INVISIBLE);
	}

	/** 传递数据给服务端认证 */
	final void submit() {
		// For an existing account the name from the intent is kept, even if the field was edited.
		if (requestNewAccount) {
			username = accountEdit.getText().toString();
		}
		password = pwdEdit.getText().toString();
		// Checks run in order, phone, account, empty password, then short password, and only the
		// first failure is shown and focused.
		if (PhoneNumberUtil.toMobileNumber(phoneNumber) == null) {
			showToast(R.string.login_phone_pro);
			phoneEdit.requestFocus();
		} else if (accountEdit.length() == 0) {
			showToast(R.string.login_account_pro);
			accountEdit.requestFocus();
		} else if (pwdEdit.length() == 0) {
			showToast(R.string.login_pwd_pro);
			pwdEdit.requestFocus();
		} else if (pwdEdit.length() < 6) {
			showToast(R.string.login_pwd_pro1);
			pwdEdit.requestFocus();
		} else  {
			Dialog dialog = DeviceInfoUtil.createLoadingDialog(this,
					getString(R.string.logining));
			dialog.show();
			AnalyticsEvents.onEventSimple("login8");
			// The request uses the phone digits stripped of spaces by PhoneTextWatcher, not the
			// formatted text.
			new LoginProtocol(phoneNumber, accountEdit.getText().toString(),
					pwdEdit.getText().toString(), "",
					LocationUtil.getLocationString(), new LoginCallback2(this,
							dialog)).send();
		}
	}

	void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Decides in finishLogin2 whether to add a new account or only update its password.
	 */
	protected boolean requestNewAccount = false;

	/**
	 * Saves the entered password on the existing account and reports the confirmation result as a
	 * boolean.
	 */
	protected void finishConfirmCredentials2(boolean result) {
		Log.i(TAG, "finishConfirmCredentials()");
		final Account account = new Account(username, ACCOUNT_TYPE);
		accountManager.setPassword(account, password);
		final Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	protected void finishLogin2() {
		Log.i(TAG, "finishLogin()");
		final Account account = new Account(username, ACCOUNT_TYPE);
		// New accounts are added with the password and set to sync contacts automatically.
		if (requestNewAccount) {
			accountManager.addAccountExplicitly(account, password, null);
			ContentResolver.setSyncAutomatically(account,
					ContactsContract.AUTHORITY, true);
		} else {
			accountManager.setPassword(account, password);
		}
		final Intent intent = new Intent();
		// The password itself serves as the auth token.
		authToken = password;
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
		// The token is added only when the caller asked for this account type.
		if (authtokenType != null
				&& authtokenType.equals(ACCOUNT_TYPE))
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
		// AccountAuthenticatorActivity delivers this bundle to the waiting AccountManager request
		// when the activity finishes.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Starts as a value unlike any real input so the first edit always gets formatted.
	 */
	private String formattedPhone = "non";

	/**
	 * Keeps the phone field formatted and mirrors its digits into phoneNumber.
	 */
	class PhoneTextWatcher implements TextWatcher {
		private int viewId;

		public PhoneTextWatcher(int id) {
			viewId = id;
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (viewId) {
			case R.id.et_login_phone:
				// setText below triggers this method again; the second call sees the text equal to
				// formattedPhone and skips setText, which stops endless recursion.
				if (!formattedPhone.equals(s.toString())) {
					formattedPhone = PhoneNumberUtil.formatPhoneNumber(s
							.toString().replaceAll(" ", ""));
					phoneEdit.setText(formattedPhone);
				}
				// Keeps the cursor at the end after the text is replaced.
				phoneEdit.setSelection(formattedPhone.length());
				// Removes the formatting spaces, so "138 0013 8000" becomes "13800138000".
				phoneNumber = formattedPhone.replaceAll(" ", "");
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
