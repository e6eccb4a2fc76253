/*
 * Holds a lasttime string and a service_msg list whose Data entries carry only a type string, plus
 * the inherited code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

import java.util.ArrayList;

public class ServiceMsgPojo extends BasePojo {

	public static class Data {
		public String type;
	}
	
	public String lasttime;
	public ArrayList<Data> service_msg;
}
