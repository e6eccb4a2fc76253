package com.tencent.wns.data;

/**
 * What the server said it can do. Every downstream packet's flag 512 says whether it takes short
 * commands (the "$"-names of the command map i); the last packet's word holds.
 */
public class ServerCapability {

	private static final ServerCapability instance = new ServerCapability();

	/**
	 * Volatile because one thread may set this while others read it. It starts false, so short
	 * names stay off until a packet says otherwise.
	 */
	private volatile boolean shortCommandSupported = false;

	public static ServerCapability getInstance() {
		return instance;
	}

	public boolean isShortCommandSupported() {
		return shortCommandSupported;
	}

	public void setShortCommandSupported(boolean supported) {
		this.shortCommandSupported = supported;
	}
}
