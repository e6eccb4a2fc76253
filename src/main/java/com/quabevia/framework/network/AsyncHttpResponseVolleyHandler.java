/*
 * Adapts IProviderCallback to a status-code style: every success is reported as 200, and a failure
 * gets the Throwable passed as obj or an Exception built from code and message.
 */
package com.quabevia.framework.network;

import com.quabevia.framework.network.http.IProviderCallback;

/**
 * 以状态码和异常的形式接收结果的回调
 */
public abstract class AsyncHttpResponseVolleyHandler<T> implements IProviderCallback<T> {

	public abstract void onSuccess(int statusCode, T response);

	public abstract void onFailure(Throwable error, String content);

	@Override
	public void onSuccess(T result) {
		onSuccess(200, result);
	}

	@Override
	public void onFailed(int code, String msg, Object obj) {
		// For code -6, msg "network unavailable" and no Throwable, the error's message is "-6:
		// network unavailable".
		Throwable error = obj instanceof Throwable ? (Throwable) obj : new Exception(code + ": " + msg);
		onFailure(error, msg);
	}

	@Override
	public void onCancel() {
	}
}
