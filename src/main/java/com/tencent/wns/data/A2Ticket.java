package com.tencent.wns.data;

/**
 * A signed-in account's ticket: the A2 and the key that encrypts packets of crypto type 3.
 */
public class A2Ticket {

	private long uin;
	private byte[] a2;
	private byte[] key;

	/**
	 * The no-argument form leaves uin at 0 and both arrays null.
	 */
	public A2Ticket() {
	}

	public A2Ticket(long uin, byte[] a2, byte[] key) {
		this.uin = uin;
		this.a2 = a2;
		this.key = key;
	}

	public long getUin() {
		return uin;
	}

	public byte[] getA2() {
		return a2;
	}

	public byte[] getKey() {
		return key;
	}
}
