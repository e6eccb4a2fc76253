package com.quabevia.framework.network.http;

/**
 * 网络请求的回调, 在主线程中调用
 */
public interface IProviderCallback<T> {

	/** 网络不可用 */
	int ERROR_NO_NETWORK = -6;
	/** 连接或读写失败 */
	int ERROR_IO = -1;

	/**
	 * Receives only what the provider's subclass passes to setResult.
	 */
	void onSuccess(T result);

	/**
	 * @param code 小于0为本地错误(-6 网络不可用), 否则为HTTP状态码
	 */
	void onFailed(int code, String msg, Object obj);

	void onCancel();
}
