package com.tencent.wns.client.inte;

/**
 * Results handed to the app's callbacks. getWnsCode is the main code (WnsError), getWnsSubCode
 * the detailed one it comes from, getBizCode the business's own.
 */
public interface IWnsResult {

	interface IWnsBaseResult {

		int getBizCode();

		String getErrMsg();

		/**
		 * Compare this against WnsError's main codes; convertToMainErrorCode maps a sub code to
		 * it.
		 */
		int getWnsCode();

		int getWnsSubCode();
	}

	interface IWnsLoginResult extends IWnsBaseResult {

		Object getExtra();

		String getUid();
	}

	interface IWnsTransferResult extends IWnsBaseResult {

		byte[] getBusiBuffer();
	}

	interface IWnsRegPushResult extends IWnsBaseResult {

		long getWnsId();
	}

	interface IWnsBindResult extends IWnsBaseResult {
	}

	interface IWnsUnbindResult extends IWnsBaseResult {
	}
}
