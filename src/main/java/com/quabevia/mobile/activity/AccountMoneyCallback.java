/*
 * Handles the reply to a balance request for AccountFragment. Every outcome hides the fragment's
 * progress view. A reply with code 0 is stored in OtherPrefs.moneyInfo and the fragment is asked
 * to refresh its balance, and other outcomes end in a toast. onSuccess only casts the result and
 * passes it on, so a result that is not a MoneyPojo throws ClassCastException there.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;
import android.view.View;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.MoneyPojo;

/**
 *	账户余额查询回调
 */
class AccountMoneyCallback implements IProviderCallback {
    
    AccountMoneyCallback(AccountFragment fragment) {
        this.fragment = fragment;
    }
    
    final AccountFragment fragment;
    
    @Override
    public void onSuccess(Object result) {
        handleMoneyResult((MoneyPojo) result);
    }
    
    public void handleMoneyResult(MoneyPojo moneyResult) {
        String msg = null;
        fragment.progressView.setVisibility(View.GONE);
        if (moneyResult != null) {
            // An empty server message becomes null. With code 0 the message is dropped anyway, so
            // a successful query calls showToast with null.
            msg = TextUtils.isEmpty(moneyResult.msg) ? null : moneyResult.msg;
            if (moneyResult.code == 0) {
                OtherPrefs.moneyInfo = moneyResult;
                fragment.refreshBalance();
                msg = null;
            }
        } else {
            msg = fragment.getString(R.string.net_request_err);
        }
        fragment.showToast(msg);
    }
    
    @Override
    public void onFailed(int error, String errorDesc, Object bindObject) {
        // Error code -6 selects the net_error text. Any other code, such as -1, selects
        // net_request_err, and the progress view is hidden in both cases.
        if (error == -6) {//网络不可用
            fragment.showToast(R.string.net_error);
        } else {
            fragment.showToast(R.string.net_request_err);
        }
        fragment.progressView.setVisibility(View.GONE);
    }
    
    @Override
    public void onCancel() {
        fragment.progressView.setVisibility(View.GONE);
    }
}
