package com.tencent.wns.data.type;

/**
 * How the service runs for an app: IM keeps the session alive for pushes, SIMPLE only for
 * requests.
 */
public enum BusinessType {
	IM, SIMPLE
}
