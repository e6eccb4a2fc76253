/*
 * Changes the account's bound phone number in two steps on one screen. First the typed password is
 * compared with the locally stored one. On a match pwdLayout is swapped for bindLayout,
 * verifyingPassword turns false and the title button changes to "complete". In the second step
 * bt_bindivr requests a code through ChangeBindProtocol, and the title button submits the code
 * through BindSubmitProtocol. Both requests use the stored password and the phone field. handler
 * and countdownTask drive a countdown, and onDestroy cancels it.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.BindSubmitProtocol;
import com.quabevia.mobile.protocol.ChangeBindProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;

/**
 * 修改手机号码
 */
public class PhoneBindActivity extends BaseActivity {
    private View pwdLayout;
    private View bindLayout;
    private TextView titleRightView;
    TextView bindIvrButton;
    private EditText pwdEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    String phone;
    /**
     * True until the local password check passes; it decides what the title-right button does and
     * is never set back to true here.
     */
    private boolean verifyingPassword = true;
    /**
     * Created without arguments during activity construction, so it posts to the main thread's
     * looper.
     */
    Handler handler = new Handler();
    //倒计时秒数
    int countdownSeconds = 24;
    /**
     * The countdown helper receives this activity and reads its package-visible fields.
     */
    Runnable countdownTask = new PhoneBindCountdown(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebind);
        setupTitleBarRightText(getString(R.string.phoneset_title), R.drawable.ic_back, getString(R.string.next), this);
        titleRightView = (TextView) findViewById(R.id.tv_title_right);
        pwdEdit = (EditText) findViewById(R.id.et_opwd);
        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = (EditText) findViewById(R.id.et_seccode);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        bindIvrButton = (TextView) findViewById(R.id.bt_bindivr);
        bindIvrButton.setOnClickListener(this);
        pwdLayout = findViewById(R.id.linpwd);
        bindLayout = findViewById(R.id.linbind);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes any pending countdown step so it does not run after the activity is
            // destroyed.
            handler.removeCallbacks(countdownTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 标题栏左侧返回键
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                if (verifyingPassword) {
                    // 校验密码
                    String pwd = pwdEdit.getText().toString();
                    if (pwdEdit.length() == 0) {
                        showToastRes(R.string.input_password);
                        pwdEdit.requestFocus();
                    } else if (!pwd.equals(UserPrefs.getPassword(this))) {
                        showToastRes(R.string.input_password_err);
                    } else {
                        pwdLayout.setVisibility(View.GONE);
                        bindLayout.setVisibility(View.VISIBLE);
                        verifyingPassword = false;
                        titleRightView.setText(getString(R.string.complete));
                        phoneEdit.requestFocus();
                    }

                } else {
                    // 提交绑定
                    phone = phoneEdit.getText().toString();
                    if (PhoneNumberUtil.toMobileNumber(phone) == null) {
                        showToastRes(R.string.login_phone_pro);
                        // 必须是手机
                    } else if (codeEdit.length() == 0) {
                        showToastRes(R.string.login_codepro);
                    } else {
                        submitBindCode(codeEdit.getText().toString());
                    }
                }
                break;
            case R.id.bt_bindivr:
                // 提交绑定号码并获取验证码
                phone = phoneEdit.getText().toString();
                if (PhoneNumberUtil.toMobileNumber(phone) == null) {
                    showToastRes(R.string.login_phone_pro);
                } else {
                    requestBindCode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交手机号码
     */
    private void requestBindCode() {
        progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.getvcode));
        progressDialog.show();
        AnalyticsEvents.onEventSimple("bindcode");
        // Sends the UID, the stored password and the new number; PhoneBindCodeCallback handles the
        // reply.
        new ChangeBindProtocol(UserPrefs.getUid(this), UserPrefs.getPassword(this), phone,
                new PhoneBindCodeCallback(this)).send();
    }

    /**
     * 提交验证码
     */
    private void submitBindCode(String code) {
        progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.binding));
        progressDialog.show();
        AnalyticsEvents.onEventSimple("bind8");
        // Sends the same account data as the code request plus the typed code.
        new BindSubmitProtocol(UserPrefs.getUid(this), UserPrefs.getPassword(this), phone, code,
                new PhoneBindSubmitCallback(this)).send();
    }
}
