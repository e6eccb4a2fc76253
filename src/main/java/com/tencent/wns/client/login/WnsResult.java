/*
 * Result objects handed to login callbacks. The base holds a business code, a message and a WNS
 * sub code, and the main WNS code is derived from the sub code on each read. The login result adds
 * a uid and an opaque extra.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsResult;

public final class WnsResult {

	public final static class WnsLoginResult extends WnsBaseResult implements IWnsResult.IWnsLoginResult {
		private String uid;
		private Object extra;

		@Override
		public Object getExtra() {
			return extra;
		}

		@Override
		public String getUid() {
			return uid;
		}

		public void setExtra(Object extra) {
			this.extra = extra;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
	}

	public static class WnsBaseResult implements IWnsResult.IWnsBaseResult {
		private int bizCode;
		private String errMsg;
		private int wnsSubCode;

		@Override
		public int getBizCode() {
			return bizCode;
		}

		@Override
		public String getErrMsg() {
			return errMsg;
		}

		/**
		 * Computed from wnsSubCode on each call rather than stored.
		 */
		@Override
		public int getWnsCode() {
			return WnsError.convertToMainErrorCode(wnsSubCode);
		}

		@Override
		public int getWnsSubCode() {

			return wnsSubCode;
		}

		public void setBizCode(int code) {
			bizCode = code;
		}

		public void setErrMsg(String msg) {
			errMsg = msg;
		}

		/**
		 * Despite its name, this sets the sub code; getWnsCode returns the converted main code,
		 * not this value.
		 */
		public void setWnsCode(int code) {
			this.wnsSubCode = code;
		}
	}
}
