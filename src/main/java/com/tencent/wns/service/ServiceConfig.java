package com.tencent.wns.service;

import com.tencent.wns.data.type.BusinessType;

/**
 * 服务配置: how the service runs for the app it serves. The business type decides what a
 * logout closes (see BizServant.logout); the push action is the broadcast PushForwarder sends
 * the app's pushes with (the app's receiver declares it in the manifest).
 */
public final class ServiceConfig {

	/**
	 * Must match the action in the app receiver's intent filter, or the push broadcast reaches no
	 * one.
	 */
	public static final String PUSH_ACTION = "com.tencent.wns.action.PUSH";

	private static final ServiceConfig instance = new ServiceConfig();

	/**
	 * Both values are fixed; nothing here changes them.
	 */
	private final BusinessType businessType = BusinessType.IM;
	private final String pushAction = PUSH_ACTION;

	private ServiceConfig() {
	}

	public static ServiceConfig getInstance() {
		return instance;
	}

	public BusinessType getBusinessType() {
		return businessType;
	}

	public String getPushAction() {
		return pushAction;
	}
}
