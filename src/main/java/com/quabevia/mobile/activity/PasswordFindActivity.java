/*
 * Recovers a password by phone: the user requests a verification code, then submits it together
 * with the number. PhoneInputWatcher reformats the phone field as the user types and keeps the
 * digits-only number in phone, which both requests use. The code button sends FindProtocol with an
 * empty code and PasswordCodeCallback handles the reply. The complete button sends the typed code
 * and PasswordFindResultCallback handles that reply. codeButton, handler, countdownTask and
 * countdownSeconds are package-visible and their helper objects receive this activity.
 */
package com.quabevia.mobile.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.FindProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;

/**
 * 找回密码页面
 */
public class PasswordFindActivity extends BaseActivity {
    private Animation shakeAnim;
    private EditText phoneEdit;
    private EditText inviteEdit;
    private String phone;
    /**
     * Holds the text the watcher last wrote into the field. The initial value differs from the
     * stored number's formatted text, so the first edit gets formatted.
     */
    private String formattedPhone = "non";
    TextView codeButton;
    /**
     * Starting value of the resend countdown, shared with the countdown helper built with this
     * activity.
     */
    int countdownSeconds = 24;

    @SuppressLint("HandlerLeak")
    Handler handler = new PasswordFindHandler(this);

    Runnable countdownTask = new PasswordFindCountdown(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordfind);
        setupTitleBarRightText(getString(R.string.find_title), R.drawable.ic_back, getString(R.string.complete), this);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.translate_shake_x);
        phoneEdit = (EditText) findViewById(R.id.et_reg_phone);
        inviteEdit = (EditText) findViewById(R.id.et_reg_invite);
        // The watcher is attached only after this setText, so the initial formatted number does
        // not pass through it.
        phone = UserPrefs.getPhone(this);
        phoneEdit.setText(PhoneNumberUtil.formatPhoneNumber(phone));
        // The code field uses the same watcher class, but afterTextChanged has no case for its id,
        // so that watcher does nothing.
        phoneEdit.addTextChangedListener(new PhoneInputWatcher(R.id.et_reg_phone));
        inviteEdit.addTextChangedListener(new PhoneInputWatcher(R.id.et_reg_invite));
        codeButton = (TextView) findViewById(R.id.bt_regcode);
        codeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        codeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.bt_regcode:
                // Checks the digits-only phone kept by the watcher, not the formatted text in the
                // field.
                if (PhoneNumberUtil.toMobileNumber(phone) == null) {
                    showToastRes(R.string.login_phone_pro);
                    phoneEdit.startAnimation(shakeAnim);
                    break;
                }
                progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.getvcode));
                progressDialog.show();
                AnalyticsEvents.onEventSimple("pwdcode");
                // An empty code string is what distinguishes a code request from the final
                // submission at the complete button.
                new FindProtocol(phone, "", new PasswordCodeCallback(this)).send();
                break;
            case R.id.tv_title_right:
                if (PhoneNumberUtil.toMobileNumber(phone) == null) {
                    showToastRes(R.string.login_phone_pro);
                    phoneEdit.startAnimation(shakeAnim);
                    break;
                }
                // EditText.length counts the characters typed, so any non-empty code is sent
                // without further checks.
                if (inviteEdit.length() == 0) {
                    showToastRes(R.string.input_verification_code);
                    inviteEdit.startAnimation(shakeAnim);
                    break;
                }
                progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.findpwding));
                progressDialog.show();
                AnalyticsEvents.onEventSimple("pwdfind");
                new FindProtocol(phone, inviteEdit.getText().toString(), new PasswordFindResultCallback(this)).send();
                break;
            default:
                break;
        }
    }

    /**
     *号码输入格式化
     */
    class PhoneInputWatcher implements TextWatcher {
        private int fieldId;

        public PhoneInputWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (fieldId) {
                case R.id.et_reg_phone:
                    // setText fires afterTextChanged again. On that second pass the text equals
                    // formattedPhone, so the block is skipped and the recursion stops.
                    if (!formattedPhone.equals(s.toString())) {
                        formattedPhone = PhoneNumberUtil.formatPhoneNumber(s.toString().replaceAll(" ", ""));
                        phoneEdit.setText(formattedPhone);
                    }
                    // Keeps the cursor at the end after reformatting, including on the re-entrant
                    // pass.
                    phoneEdit.setSelection(formattedPhone.length());
                    // Spaces are removed so phone holds only the number for validation and
                    // requests.
                    phone = formattedPhone.replaceAll(" ", "");
                    break;
            }
        }
    }
}
