/*
 * Supplies the WnsService for the Singleton base: its create hook builds a new WnsServiceImpl on
 * each call.
 */
package com.tencent.wns.client.inte;

import ralraro.host.WnsServiceImpl;

import com.tencent.base.util.Singleton;

final class WnsServiceProvider extends Singleton {

	@Override
	protected Object create() {
		return createService();
	}

	protected WnsService createService() {
		return new WnsServiceImpl();
	}

}
