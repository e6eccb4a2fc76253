/*
 * Login form with phone, account and password fields. The fields are prefilled from UserPrefs,
 * with the phone falling back to the device's own number. The phone field reformats itself on
 * every edit and keeps the unspaced digits in phoneNumber. Login validates phone, account, empty
 * password and password shorter than 6, in that order, toasting and focusing the first failing
 * field. Only when all checks pass does it show a loading dialog, log an analytics event and send
 * LoginProtocol with a LoginCallback.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.LoginProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.LocationUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;

public class LoginActivity extends BaseActivity {
    EditText accountEdit;
    EditText pwdEdit;
    private EditText phoneEdit;
    /**
     * Last text the watcher wrote back; afterTextChanged compares against it so the watcher does
     * not reformat its own output again.
     */
    private String lastPhoneText = "non";
    String phoneNumber;
    public boolean isSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the flag is already set while the base class's onCreate
        // runs.
        isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        accountEdit = (EditText) findViewById(R.id.et_login_account);
        pwdEdit = (EditText) findViewById(R.id.et_login_pwd);

        // The watcher is attached before the prefilled number is set, so that text also passes
        // through it and sets lastPhoneText and phoneNumber.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(
                R.id.et_login_phone));
        phoneNumber = UserPrefs.getPhone(this);
        if (phoneNumber == null || phoneNumber.length() == 0) {
            phoneNumber = PhoneNumberUtil.getLocalPhoneNumber();
        }
        phoneEdit.setText(PhoneNumberUtil.formatPhoneNumber(phoneNumber));
        phoneEdit.setSelection(phoneEdit.length());

        accountEdit.setText(UserPrefs.getUid(this));
        pwdEdit.setText(UserPrefs.getPassword(this));

        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_server).setOnClickListener(this);
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.tv_find).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Validation checks phoneNumber, the unspaced copy kept by the watcher, not the
                // formatted field text.
                if (PhoneNumberUtil.toMobileNumber(phoneNumber) == null) {
                    showToastRes(R.string.login_phone_pro);
                    phoneEdit.requestFocus();
                } else if (accountEdit.length() == 0) {
                    showToastRes(R.string.login_account_pro);
                    accountEdit.requestFocus();
                } else if (pwdEdit.length() == 0) {
                    showToastRes(R.string.login_pwd_pro);
                    pwdEdit.requestFocus();
                } else if (pwdEdit.length() < 6) {
                    showToastRes(R.string.login_pwd_pro1);
                    pwdEdit.requestFocus();
                } else {
                    progressDialog = DeviceInfoUtil.createLoadingDialog(
                            LoginActivity.this, getString(R.string.logining));

                    progressDialog.show();
                    AnalyticsEvents.onEventSimple("login8");
                    new LoginProtocol(phoneNumber, accountEdit.getText()
                            .toString(), pwdEdit.getText().toString(), "",
                            LocationUtil.getLocationString(),
                            new LoginCallback(LoginActivity.this)).send();
                }
                break;
            case R.id.tv_find:
                startActivityWithAnim(PasswordFindActivity.class);
                break;
            case R.id.tv_server:
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // ACTION_CALL places the call directly; a failure such as a SecurityException
                    // when the call is not permitted is caught and printed.
                    intent.setData(Uri.parse("tel:"
                            + OtherPrefs.getServicePhone(this)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    class PhoneTextWatcher implements TextWatcher {

        private int viewId;

        public PhoneTextWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (viewId) {
                case R.id.et_login_phone:
                    // setText below fires afterTextChanged again with the formatted text. That
                    // text now equals lastPhoneText, so the second pass skips formatting and the
                    // loop stops.
                    if (!lastPhoneText.equals(s.toString())) {
                        lastPhoneText = PhoneNumberUtil.formatPhoneNumber(s.toString().replaceAll(" ", ""));
                        phoneEdit.setText(lastPhoneText);
                    }
                    // Runs on every pass, so the cursor always ends up after the last character.
                    phoneEdit.setSelection(lastPhoneText.length());
                    // phoneNumber is the formatted text with its spaces removed.
                    phoneNumber = lastPhoneText.replaceAll(" ", "");
                    break;
            }
        }
    }
}
