/*
 * Holds two order identifiers, a nested PayData block of string fields, a callback string, and
 * pay_res and payDataJson strings. All of these sit on top of the inherited code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

public class PayPojo extends BasePojo {

	public static class PayData {
		public String respCode;
		public String version;
		public String signMethod;
		public String transType;
		public String charset;
		public String tn;
		public String signature;
	}
	
	public String orderid;
	public String yx_orderid;
	public PayData pay_data;
	public String callback;
	
	public String pay_res;
	public String payDataJson;
}
