/*
 * Changes the account password through three masked fields. onClick checks them locally in a fixed
 * order, showing a toast and moving focus to the first failing field. When every check passes,
 * submitNewPassword shows a loading dialog in the inherited progressDialog and sends
 * ChangePwdProtocol with the UID, the old password and the confirmed new one; PasswordSetCallback
 * handles the reply.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.ChangePwdProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;

/**
 * 修改密码页面
 */
public class PasswordSetActivity extends BaseActivity {
    EditText confirmPwdEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordset2);
        setupTitleBarRightText(getString(R.string.pwdset_title), R.drawable.ic_back, getString(R.string.complete), this);
        oldPwdEdit = (EditText) findViewById(R.id.et_opwd);
        newPwdEdit = (EditText) findViewById(R.id.et_npwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_spwd);
        // Combining the text class with the password variation makes the field show masked text.
        oldPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        confirmPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                //修改完成按钮
                String oldPwd = oldPwdEdit.getText().toString();
                String confirmPwd = confirmPwdEdit.getText().toString();
                String newPwd = newPwdEdit.getText().toString();
                // 校验
                if (oldPwdEdit.length() == 0) {
                    showToastRes(R.string.input_old_password);
                    oldPwdEdit.requestFocus();
                } else if (newPwdEdit.length() == 0){
                    showToastRes(R.string.input_new_password);
                    newPwdEdit.requestFocus();
                } else if (newPwdEdit.length() < 6){
                    showToastRes(R.string.password_too_short);
                    newPwdEdit.requestFocus();
                } else if(!newPwd.matches("^[a-zA-Z0-9]{6,15}")){
                    showToastRes(R.string.password_validate);
                    newPwdEdit.requestFocus();
                } else if (!confirmPwd.equals(newPwd)){
                    showToastRes(R.string.password_not_same);
                    confirmPwdEdit.requestFocus();
                } else {
                    // The confirmation is sent as the new password; at this point it equals
                    // newPwd.
                    submitNewPassword(oldPwd, confirmPwd);
                }
            default:
                break;
        }
    }

    private void submitNewPassword(String oldPwd, String confirmPwd){
        progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.setpwding));
        progressDialog.show();
        AnalyticsEvents.onEventSimple("pwdset");
        new ChangePwdProtocol(UserPrefs.getUid(this), oldPwd, confirmPwd, new PasswordSetCallback(this)).send();
    }
}
