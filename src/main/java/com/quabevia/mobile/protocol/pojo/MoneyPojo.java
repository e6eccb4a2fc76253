/*
 * Keeps uid, dates, balance and times as strings, with left_day as the only numeric field besides
 * the inherited code.
 */
package com.quabevia.mobile.protocol.pojo;

public class MoneyPojo extends BasePojo {

	public String uid;
	public String valid_date;
	public String balance;
	public String calltime;
	public String exp_time;
	public int left_day;
}
