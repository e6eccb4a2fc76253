/*
 * Text watcher for the contact chooser's search box; only onTextChanged acts, setting the clear
 * button's visibility and passing the trimmed text to ContactChooseActivity.access$4900.
 */
package com.quabevia.mobile.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** 选择联系人界面搜索框: 输入变化时按关键字过滤联系人 */
class ChooseSearchWatcher implements TextWatcher {
	final ContactChooseActivity activity;

	ChooseSearchWatcher(ContactChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 有输入时显示清除按钮
		activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		// The text is trimmed before it is passed on, so input of only spaces arrives as an empty
		// string.
		ContactChooseActivity.access$4900(activity, s.toString().trim());
	}
}
