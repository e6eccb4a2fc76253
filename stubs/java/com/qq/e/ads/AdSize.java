package com.qq.e.ads;

/**
 * Stand-in for the Tencent ad SDK (com.qq.e.ads), which no registry serves: the banner size, with
 * the one size the app asks for.
 */
public enum AdSize {
	BANNER
}
