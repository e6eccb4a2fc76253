/*
 * Carries one push message (time, raw bytes, tag) and moves arrays of them in and out of an
 * Android Intent. Items are stored as indexed extras: "push.count" holds the item count, and item
 * i uses "push.time"+i, "push.data"+i and "push.msgtag"+i. The same key scheme is written by both
 * toIntent methods and read back by fromIntent.
 */
package com.tencent.wns.client.data;

import android.content.Intent;

public final class PushData {
	private long time = 0;
	private byte[] data = null;
	private String msgTag = "";

	private PushData(long time) {
		setTime(time);
	}

	public static PushData create() {
		return new PushData(System.currentTimeMillis());
	}

	/**
	 * An Intent without "push.count" yields an empty array. A missing time extra becomes 0, and a
	 * missing tag becomes null, which replaces the "" default. The time set by create() is always
	 * overwritten here.
	 */
	public static PushData[] fromIntent(Intent intent) {
		int count = intent.getIntExtra("push.count", 0);
		PushData[] items = new PushData[count];
		for (int i = 0; i < items.length; i++) {
			String prix = String.valueOf(i);
			items[i] = PushData.create();
			items[i].setTime(intent.getLongExtra("push.time" + prix, 0));
			items[i].setData(intent.getByteArrayExtra("push.data" + prix));
			items[i].setMsgTag(intent.getStringExtra("push.msgtag" + prix));
		}
		return items;
	}

	/**
	 * Writes the item as index 0 with count 1, so fromIntent reads it back as a one-element array.
	 */
	public static void toIntent(Intent intent, PushData pushData) {
		intent.putExtra("push.count", 1);
		intent.putExtra("push.type", 1);
		intent.putExtra("push.time0", pushData.getTime());
		intent.putExtra("push.data0", pushData.getData());
		intent.putExtra("push.msgtag0", pushData.getMsgTag());
	}

	/**
	 * "push.type" is one shared key and gets the same value 1 on every pass. It is not indexed per
	 * item and is never written when the array is empty.
	 */
	public static void toIntent(Intent intent, PushData[] items) {
		intent.putExtra("push.count", items.length);
		for (int i = 0; i < items.length; i++) {
			intent.putExtra("push.type", 1);
			intent.putExtra("push.time" + String.valueOf(i), items[i].getTime());
			intent.putExtra("push.data" + String.valueOf(i), items[i].getData());
			intent.putExtra("push.msgtag" + String.valueOf(i), items[i].getMsgTag());
		}
	}

	public byte[] getData() {
		return data;
	}

	public String getMsgTag() {
		return msgTag;
	}

	public long getTime() {
		return time;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setMsgTag(String msgTag) {
		this.msgTag = msgTag;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
