package com.tencent.wns.service;

/**
 * 服务结束: before the host ends the service's process it calls prepare, so the service keeps its
 * servants and closes its session first (the kill then loses nothing). In another process than
 * the service's there is nothing of the service here, and prepare only records the wish.
 */
public final class ServiceShutdown {

	private static volatile boolean prepared = false;

	private ServiceShutdown() {
	}

	public static void prepare() {
		prepared = true;
		ServantManager manager = ServantManager.peek();
		if (manager != null) {
			manager.shutdown();
		}
	}

	/** Whether a shutdown was asked for since the service last took a client. */
	public static boolean isPrepared() {
		return prepared;
	}

	static void clear() {
		prepared = false;
	}
}
