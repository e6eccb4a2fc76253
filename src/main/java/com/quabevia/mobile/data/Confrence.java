/*
 * Serializable conference entry holding an id, a date and the participant phone string, plus
 * display and state fields; the FIELD_ constants give string keys named after those fields.
 */
package com.quabevia.mobile.data;

import java.io.Serializable;

public class Confrence implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean join;
	public int photoId;
	public int waitTime;
	public String displayName;

	public static final String FIELD_ID = "id";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_PHONES = "phones";
	
	public static final String FIELD_DATA = "data";
	public static final String FIELD_DATA1 = "data1";
	
	public int id;
	/**
	 * Boxed Long, so the no-argument constructor leaves it null.
	 */
	public Long date;
	public String phones;
	public String displayPhone;
	
	public boolean mute;

	public Confrence(int id, long date, String phones) {
		this.id = id;
		this.date = date;
		this.phones = phones;
	}

	public Confrence() {
	}
}
