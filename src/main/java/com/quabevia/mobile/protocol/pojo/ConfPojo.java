/*
 * Groups several nested public-field holders alongside an etag and the inherited code and msg.
 * These are a Data block of contact strings and SIP settings, lists of Goods and FlowGoods, and
 * two DialTest blocks.
 */
package com.quabevia.mobile.protocol.pojo;

import java.util.ArrayList;

public class ConfPojo extends BasePojo {

	
	/**
	 * Unlike Goods, the id here is a String and price is a double rather than a long.
	 */
	public static class FlowGoods{
		public String goodsid;
		public String name;
		public String des;
		public double price;
		public String isp;
		public String paytype;
	}
	
	public static class Goods {
		public long goodsid;
		public String name;
		public String des;
		public long price;
	}
	
	public static class Data {
		public String cs_phone;
		public String cs_qq;
		
		public String direct_dial;
		public String p2p_prefix;
		public String show_prefix;
		public String hide_prefix;
		public String wap;

		public String explain_url;
		public String wifitoggle;
		public String sip_realm;
		public String sip_lib;
		public String sip_proxy;
		public String sip_proxy_bk;
		public String sip_protocol;
		public int sip_exiire;
		public int sip_port;
	}
	
	/**
	 * Serves as the type of both dial_test and dial_msg; interval and timeout are held as strings,
	 * not numbers.
	 */
	public static class DialTest {
		public String interval;
		public String url;
		public String timeout;
	}
	
	public String etag;
	public Data data;
	public ArrayList<Goods> goods;
	public ArrayList<FlowGoods> flow_goods;
	public DialTest dial_test;
	public DialTest dial_msg;
}
