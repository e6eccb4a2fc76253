/*
 * Search-box watcher for ContactFragment; on each change it sets the clear button's visibility and
 * forwards the trimmed text.
 */
package com.quabevia.mobile.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** 联系人界面搜索框: 输入变化时按关键字过滤联系人 */
class ContactSearchWatcher implements TextWatcher {
	final ContactFragment fragment;

	ContactSearchWatcher(ContactFragment fragment) {
		this.fragment = fragment;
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
		fragment.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		// The button follows the raw text but the filter gets it trimmed, so "  " shows the clear
		// button yet filters by an empty string.
		ContactFragment.access$4600(fragment, s.toString().trim());
	}
}
