/*
 * Watches FlowActivity's phone field. When the text is exactly three characters long it asks the
 * activity to query the number's info, and below three it clears the info label.
 */
package com.quabevia.mobile.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 *	流量手机号输入变化监听
 */
class FlowPhoneTextWatcher implements TextWatcher {
    
    FlowPhoneTextWatcher(FlowActivity activity) {
        this.activity = activity;
    }
    
    final FlowActivity activity;
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a length of exactly 3 triggers the query. Typing a fourth digit, or pasting a whole
        // 11-digit number at once, does not query again.
        if (s.toString().length() == 3) {
            activity.queryPhoneInfo();
        } else if (s.toString().length() < 3) {
            activity.phoneInfoText.setText("");
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        
    }
}
