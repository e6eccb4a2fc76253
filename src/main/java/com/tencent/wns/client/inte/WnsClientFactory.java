package com.tencent.wns.client.inte;

/**
 * Where the app gets the client: one WnsService for the app, one InternalWnsService for the
 * sign-in helpers, each made on first use.
 */
public final class WnsClientFactory {

	/**
	 * These are static, so every caller in the process shares these two providers and the clients
	 * they make.
	 */
	private static final WnsServiceProvider thirdParty = new WnsServiceProvider();
	private static final InternalWnsServiceProvider internal = new InternalWnsServiceProvider();

	private WnsClientFactory() {
	}

	public static WnsService getThirdPartyWnsService() {
		return (WnsService) thirdParty.get();
	}

	public static InternalWnsService getInternalWnsService() {
		return (InternalWnsService) internal.get();
	}
}
