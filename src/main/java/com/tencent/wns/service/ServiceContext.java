package com.tencent.wns.service;

import com.tencent.wns.data.Client;

/**
 * What the service knows of the app it runs for: the Client the app sent when it bound. It must
 * be set before the packet classes load (PacketHeader reads the app id when it loads).
 */
public final class ServiceContext {

	/**
	 * Volatile: set on a binder thread and read on others. It is null until execute sets it.
	 */
	private static volatile Client client;
	private static final String serviceTag = "wns";

	private ServiceContext() {
	}

	public static Client getClient() {
		return client;
	}

	public static void setClient(Client c) {
		client = c;
	}

	/** The name the service's logs and reports go under. */
	public static String getServiceTag() {
		return serviceTag;
	}
}
