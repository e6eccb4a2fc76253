/*
 * Callbacks through which the app hears how each of its calls ended (login, logoff, request, push
 * registration, bind and unbind), each handed the matching IWnsResult type.
 */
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

		/**
		 * getBusiBuffer holds the reply to sendRequest.
		 */
		void onTransferFinished(IWnsResult.IWnsTransferResult result);
	}

	interface WnsRegPushCallback {

		void onRegPushFinished(IWnsResult.IWnsRegPushResult result);
	}

	interface WnsBindCallback {

		void onBindFinished(IWnsResult.IWnsBindResult result);
	}

	interface WnsUnbindCallback {

		void onUnbindFinished(IWnsResult.IWnsUnbindResult result);
	}
}
