/*
 * Receives the outcome of a balance request and updates the balance activity's progress dialog,
 * balance fields and toasts. Each outcome first closes the progress dialog if it is showing. A
 * reply with code 0 goes to showMoney, while other codes fill the three balance fields with a
 * loading-error text.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.protocol.pojo.MoneyPojo;

class BalanceCallback implements IProviderCallback {

    final BalanceActivity activity;

    BalanceCallback(BalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // A null result passes the cast and takes the request-error branch of handleBalanceResult.
        handleBalanceResult((MoneyPojo) result);
    }

    @Override
    public void onFailed(int errorCode, String message, Object response) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        // Error code -6 gets the net_error toast; any other failure code gets the generic request
        // error.
        if (errorCode == -6) {
            activity.showToastRes(R.string.net_error);
        } else {
            activity.showToastRes(R.string.net_request_err);
        }
    }

    @Override
    public void onCancel() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        activity.showToast(activity.getString(R.string.net_request_cancel));
    }

    public void handleBalanceResult(MoneyPojo pojo) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }

        String msg = null;
        if (pojo != null) {
            try {
                // A blank server message becomes null so nothing is toasted for it, and code 0
                // also clears it, so a successful reply shows no toast.
                msg = TextUtils.isEmpty(pojo.msg) ? null : pojo.msg;
                if (pojo.code == 0) {
                    msg = null;
                    activity.showMoney(pojo);
                } else {
                    String unknown = activity.getString(R.string.net_loading_err);
                    activity.balanceView.setText(unknown);
                    activity.effTimeView.setText(unknown);
                    activity.validDayView.setText(unknown);
                }
            } catch (Exception e) {
                // Any exception thrown while reading the pojo or updating the views is turned into
                // the generic request-error toast.
                msg = activity.getString(R.string.net_request_err);
                e.printStackTrace();
            }
        } else {
            msg = activity.getString(R.string.net_request_err);
        }
        if (msg != null) {
            activity.showToast(msg);
        }
    }
}
