package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

/**
 * Stand-in for the UnionPay payment SDK's pay screen (com.unionpay.uppay.PayActivity), which no
 * registry serves. It takes no payment: it finishes at once with the result extra "pay_result"
 * set to "cancel" (or "success" when a test asked for it, see UPPayAssistEx).
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", UPPayAssistEx.payResult());
		setResult(RESULT_OK, data);
		finish();
	}
}
