/*
 * Serializable service message with title, description, image and action URLs, a date and a type
 * code from the TYPE_ constants; the FIELD_ constants hold string keys, some of which, such as
 * accountid, read and date2, match no field of this class.
 */
package com.quabevia.mobile.data;

import java.io.Serializable;

public class ServiceMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_TEXT_MSG = 0;
	public static final int TYPE_IMAGE_MSG = 1;
	public static final int TYPE_VOICE_MSG = 2;
	public static final int TYPE_LOCATION_MSG = 3;
	public static final int TYPE_SERVICE_MSG = 4;
	
	public int id;
	public String title;
	public String describe;
	public String imgUrl;
	public String actionUrl;
	public long date;
	public int type;
	
	/**
	 * Leaves every field at its default, so type is 0, which is TYPE_TEXT_MSG.
	 */
	public ServiceMsg(){
	}
	
	/**
	 * The action parameter is stored in actionUrl.
	 */
	public ServiceMsg(int id, String title, String describe, String imgUrl, String action, long date, int type){
		this.id = id;
		this.title = title;
		this.describe = describe;
		this.imgUrl = imgUrl;
		this.actionUrl = action;
		this.date = date;
		this.type = type;
	}

	public static final String FIELD_ID = "id";
	public static final String FIELD_ACCOUNT_ID = "accountid";

	public static final String FIELD_TITLE = "title";
	public static final String FIELD_DESCRIBE = "describe";
	public static final String FIELD_IMG_URL = "imgurl";
	public static final String FIELD_ACTION_URL = "actionurl";
	public static final String FIELD_READ = "read";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_DATE2 = "date2";
	public static final String FIELD_TYPE = "type";

	public static final String FIELD_DATA = "data";
	public static final String FIELD_DATA1 = "data1";

}
