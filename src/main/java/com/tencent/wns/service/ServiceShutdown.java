package com.tencent.wns.service;

/**
 * 服务结束: before the host ends the service's process it calls prepare, so the service keeps its
 * servants and closes its session first (the kill then loses nothing). In another process than
 * the service's there is nothing of the service here, and prepare does nothing.
 */
public final class ServiceShutdown {

	private ServiceShutdown() {
	}

	public static void prepare() {
		// peek, not getInstance: a new, empty manager's save would overwrite the servants kept in
		// preferences.
		ServantManager manager = ServantManager.peek();
		if (manager != null) {
			manager.shutdown();
		}
	}
}
