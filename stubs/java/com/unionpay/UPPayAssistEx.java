package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment SDK's entry (com.unionpay.UPPayAssistEx), which no registry
 * serves. It starts the given pay activity for a result, as the real one does; the stand-in
 * com.unionpay.uppay.PayActivity takes no payment and returns "pay_result" = "cancel" (unpaid)
 * to the caller's onActivityResult. Only a test may make it answer "success", through
 * {@link #setAnswerPaidForTests(boolean)}.
 */
public class UPPayAssistEx {

	/** the request code of the pay activity's result */
	public static final int REQUEST_CODE = 10;

	private static volatile boolean answerPaid;

	/**
	 * Starts payActivity with the transaction number tn; mode "00" is the production mode. The
	 * result reaches activity.onActivityResult.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** For tests only: true makes the pay activity answer "success". Nothing in the app calls it. */
	public static void setAnswerPaidForTests(boolean paid) {
		answerPaid = paid;
	}

	/** the answer of the pay activity */
	public static String payResult() {
		return answerPaid ? "success" : "cancel";
	}
}
