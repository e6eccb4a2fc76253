package com.tencent.wns.client.inte;

import com.tencent.base.util.Singleton;

/**
 * Singleton whose instance is the factory's third-party service, cast to InternalWnsService.
 */
final class InternalWnsServiceProvider extends Singleton {

	@Override
	protected Object create() {
		return createService();
	}

	protected InternalWnsService createService() {
		// the sign-in helpers use the app's own client
		return (InternalWnsService) WnsClientFactory.getThirdPartyWnsService();
	}

}
