package com.tencent.wns.client.inte;

/**
 * The app's callbacks.
 */
public interface IWnsCallback {

	interface WnsLoginCallback {

		void onLoginFinished(IWnsResult.IWnsLoginResult result);
	}

	interface WnsLogoffCallback {

		void onLogoffFinished(IWnsResult.IWnsBaseResult result);
	}

	interface WnsTransferCallback {

		void onTransferFinished(IWnsResult.IWnsTransferResult result);
	}
}
