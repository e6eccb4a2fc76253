package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobads), which no registry serves: the banner size,
 * with the one size the app asks for.
 */
public enum AdSize {
	Banner
}
