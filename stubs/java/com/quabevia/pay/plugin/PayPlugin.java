package com.quabevia.pay.plugin;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay payment plugin (com.quabevia.pay.plugin.PayPlugin), a separate library
 * the first commit does not hold. It takes no payment: it answers through the caller's Handler,
 * as the plugin does, with a message whose obj is the result "cancel" (unpaid). Only a test may
 * make it answer "success", through {@link #setAnswerPaidForTests(boolean)}.
 */
public class PayPlugin {

	/** what of the result message */
	public static final int MSG_PAY_RESULT = 1;

	private static volatile boolean answerPaid;

	/**
	 * Pays orderId of amount through payType ("alipay"); callback is the server's notify address.
	 * The result message reaches handler.
	 */
	public static void pay(Activity activity, String orderId, String payType, String subject,
			String amount, String callback, Handler handler) {
		if (handler != null)
			handler.obtainMessage(MSG_PAY_RESULT, answerPaid ? "success" : "cancel").sendToTarget();
	}

	/** For tests only: true makes pay answer "success". Nothing in the app calls it. */
	public static void setAnswerPaidForTests(boolean paid) {
		answerPaid = paid;
	}
}
