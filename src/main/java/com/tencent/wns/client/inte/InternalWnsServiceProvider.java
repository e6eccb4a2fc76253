package com.tencent.wns.client.inte;

import com.tencent.base.util.Singleton;

final class InternalWnsServiceProvider extends Singleton {

	@Override
	protected Object create() {
		return createService();
	}

	protected InternalWnsService createService() {
		return new ralraro.host.InternalWnsServiceImpl();
	}

}
