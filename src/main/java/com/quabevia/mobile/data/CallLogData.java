/*
 * Holds one call log entry for a phone number: name, raw and formatted numbers, call type, and its
 * time both as an epoch value and as a relative date string computed once at construction, plus a
 * growing list of individual call records added through addRecord.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.util.PhoneNumberUtil;
import com.quabevia.mobile.util.TimeFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallLogData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mId;
	private long mDateTime;
	private String mDate;
	private int mType;
	private String mName; // name
	private String mPhone;
	private String mFilterPHone;
	private List<Record> mRecordList = new ArrayList<Record>();

	/**
	 * Inner, non-static class, so each record holds a reference to its enclosing CallLogData.
	 */
	public class Record implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public int type;
		public long time;
		public long duration;
	}

	public CallLogData(int id, String name, String phoneNum,
			long time, int type, String formatedPhoneNum) {
		mId = id;
		mName = name;
		mPhone = phoneNum;
		mDateTime = time;
		// Also sets mDateTime again; the relative date text is fixed here and not refreshed later.
		setDate(time);
		mType = type;
		mFilterPHone = formatedPhoneNum;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPhone() {
		return mPhone;
	}

	public String getFilterPhone() {
		return mFilterPHone;
	}

	public String getDisplayPhone() {
		// Formats the already filtered number, not the raw mPhone.
		String str = PhoneNumberUtil.formatPhoneNumber(mFilterPHone);
		return str;
	}

	public int getType() {
		return mType;
	}

	private void setDate(long time) {
		this.mDateTime = time;
		this.mDate = TimeFormatter.formatRelativeDate(time);
	}

	public String getDate() {
		return mDate;
	}

	public long getDateTime() {
		return mDateTime;
	}

	public void addRecord(int id, int type, long time, long duration) {
		try {
			Record record = new Record();
			record.id = id;
			record.type = type;
			record.time = time;
			record.duration = duration;
			mRecordList.add(record);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			// 加个try catch Outofmemory
		}
	}

	public List<Record> getRecordList() {
		return mRecordList;
	}

	public int getRecordCount() {
		return mRecordList.size();
	}
}
