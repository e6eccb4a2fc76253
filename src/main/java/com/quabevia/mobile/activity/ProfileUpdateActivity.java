/*
 * Edits one local setting chosen by the profileType extra. Type 1 edits the area code in a text
 * field with a clear button. Type 2 offers two radio-like text views for the dial choice. The area
 * code is validated and saved to OtherPrefs when the user taps save. The dial choice is returned
 * only when the user goes back, and both types return their value in the profile extra with
 * RESULT_OK.
 */
package com.quabevia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;

import java.util.regex.Pattern;

/**
 * 本地信息设置页面
 */
public class ProfileUpdateActivity extends BaseActivity {
    /**
     * 1 means area code and 2 means dial choice; any other value keeps the text layout but sets no
     * title.
     */
    private int profileType;
    /**
     * Starts as the intent's profile extra, is replaced by a radio click and is what onBackPressed
     * returns.
     */
    private String profileValue;
    private EditText editText;
    private View  clearButton;
    private TextView boyRadio;
    private TextView girlRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // 获取数据
        profileType = getIntent().getIntExtra("profileType", 0);
        profileValue = getIntent().getStringExtra("profile");
        // 设置标题
        int layoutMode = 0;
        switch (profileType) {
            // 区号
            case 1:
                setupTitleBarRes(R.string.locale_set, R.drawable.ic_back, 0, this);
                break;
            // 拨号选择
            case 2:
                setupTitleBarRes(R.string.dial_choose, R.drawable.ic_back, 0, this);
                layoutMode = 2;
                break;
        }
        if (layoutMode == 0) {
            // The text field and its clear button are looked up inside the et_profile container.
            editText = (EditText) findViewById(R.id.et_profile).findViewById(R.id.et_clear);
            editText.setBackgroundResource(0);
            editText.setPadding(30, 0, 0, 0);
            clearButton = findViewById(R.id.et_profile).findViewById(R.id.et_del);
            // 初始化内容
            editText.setText(profileValue);
            editText.addTextChangedListener(new ClearButtonWatcher());
            editText.requestFocus();
            if (editText.length() > 0) {
                editText.setSelection(editText.length());
                clearButton.setVisibility(View.VISIBLE);
            }
            clearButton.setOnClickListener(this);
            // The area code keeps the input type set in the layout; other types get plain text
            // input.
            if(profileType != 1) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            findViewById(R.id.lyt_edit).setVisibility(View.GONE);
            findViewById(R.id.lyt_radios).setVisibility(View.VISIBLE);
            boyRadio = (TextView) findViewById(R.id.radio0);
            girlRadio = (TextView) findViewById(R.id.radio1);
            if (layoutMode == 1) {
                // 设置性别选择相关
                boyRadio.setText(getString(R.string.boy));
                girlRadio.setText(getString(R.string.girl));
                // 判断性别是否选中
                boolean boyChoose = profileValue.equals(getString(R.string.boy))
                        || TextUtils.isEmpty(profileValue);
                boyRadio.setSelected(boyChoose);
                girlRadio.setSelected(profileValue.equals(getString(R.string.girl)));
            } else {
                // With the save button hidden, the dial choice is returned only through
                // onBackPressed.
                findViewById(R.id.bt_save).setVisibility(View.GONE);
            }
            findViewById(R.id.radio0).setOnClickListener(this);
            findViewById(R.id.radio1).setOnClickListener(this);
        }
        // The listener is attached in both layouts, even when the button is hidden.
        findViewById(R.id.bt_save).setOnClickListener(this);

    }

    /**
     * 保存修改
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                onBackPressed();
                break;
            case R.id.bt_save:
                if (profileType == 1) {
                    // 验证区号格式是否对
                    String code = editText.getText().toString().trim();
                    if (code.length() == 0) {
                        showToastRes(R.string.area_code_null);
                        return;
                    }
                    // Needs a leading 0 plus two or three more digits: "010" and "0755" pass,
                    // while "10" and "07555" fail.
                    if (Pattern.compile("^0\\d{2,3}").matcher(code).matches()) {
                        OtherPrefs.setLocationCode(this, code);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        intent.putExtra("profile", code);
                        showToastRes(R.string.area_code_set_success);
                        finish();
                    } else {
                        showToastRes(R.string.area_code_input_err);
                        return;
                    }

                }
                break;
            case R.id.radio0:
            case R.id.radio1:
                // Selects the clicked option, clears the other, and takes its shown text as the
                // value to return.
                boyRadio.setSelected(v == boyRadio);
                girlRadio.setSelected(v == girlRadio);
                profileValue = ((TextView) v).getText().toString();
                break;
            case R.id.et_del:
                editText.setText("");
                break;
        }
    }

    /**
     * 设置返回事件
     */
    @Override
    public void onBackPressed() {
        // 设置局域码
        if (profileType == 1) {
            // Going back from the area-code screen returns no result, so a new code is returned
            // only through save.
            super.onBackPressed();
        } else {
            if (TextUtils.isEmpty(profileValue)) {
                super.onBackPressed();
            } else {
                // The whole value must be one digit to match, for example "2". Such a value leaves
                // without a result.
                if (profileValue.matches("\\d")) {
                    super.onBackPressed();
                } else {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    intent.putExtra("profile", profileValue);
                    finish();
                }
            }
        }
    }

    class ClearButtonWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the field has text.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }
}
