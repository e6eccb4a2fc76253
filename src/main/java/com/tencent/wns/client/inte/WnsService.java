package com.tencent.wns.client.inte;

/**
 * The client as the app uses it (WnsClientFactory.getThirdPartyWnsService()).
 */
public interface WnsService {

	/**
	 * Called once, in the main process, before startWnsService: the app's WNS id, its version
	 * name, its release channel, and whether it talks to a test environment.
	 */
	void initWnsWithAppInfo(int appId, String version, String channel, boolean debug);

	/** Starts the service process and binds to it. */
	void startWnsService();

	/** Tells the service whether the app is in the background (it then sends fewer heartbeats). */
	void setBackgroundMode(boolean background);

	/**
	 * Sends the business bytes under a command; the reply comes to the callback. Returns the
	 * request's id for cancelRequest.
	 */
	int sendRequest(String cmd, int timeout, byte[] data, IWnsCallback.WnsTransferCallback callback);

	/**
	 * Takes the id that sendRequest returned for the request.
	 */
	void cancelRequest(int requestId);

	/**
	 * What the client asks of the app: to show a dialog (an app id and a download address, when
	 * the server turns this version away) and to print its log lines.
	 */
	interface GlobalListener {

		void showDialog(String appId, String url);

		void onPrintLog(int level, String tag, String message, Throwable throwable);
	}
}
