package com.tencent.wns.data;

/**
 * The anonymous login ticket (wnscloud.getwid): the B2 the server hands out for a uin, the key
 * that encrypts packets of crypto type 1, the server's uid bytes and the session's A2 hash.
 * version is the ticket store's format version of the row it came from.
 */
public class B2Ticket {

	private long uin;
	private byte[] b2;
	private byte[] key;
	private byte[] uid;
	private int a2Hash;
	private int version;

	public B2Ticket() {
	}

	/**
	 * Leaves uid null and a2Hash and version at 0; they are set separately.
	 */
	public B2Ticket(long uin, byte[] b2, byte[] key) {
		this.uin = uin;
		this.b2 = b2;
		this.key = key;
	}

	public long getUin() {
		return uin;
	}

	public byte[] getB2() {
		return b2;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getUid() {
		return uid;
	}

	public int getA2Hash() {
		return a2Hash;
	}

	public int getVersion() {
		return version;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public void setB2(byte[] b2) {
		this.b2 = b2;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public void setUid(byte[] uid) {
		this.uid = uid;
	}

	public void setA2Hash(int a2Hash) {
		this.a2Hash = a2Hash;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// Shows only the array lengths, never their bytes, so logging a ticket keeps the key out
		// of the log; a null array counts as 0.
		return "B2Ticket[uin=" + uin + ", b2.len=" + (b2 == null ? 0 : b2.length) + ", key.len="
				+ (key == null ? 0 : key.length) + "]";
	}
}
