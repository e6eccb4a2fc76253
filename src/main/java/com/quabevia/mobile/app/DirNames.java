/*
 * Folder names for the app's storage tree: ROOT at the top, the rest below it, THUMB inside IMAGE.
 */
package com.quabevia.mobile.app;

public class DirNames {

	public static final String ROOT = "deyx";
	public static final String LOG = "log";
	public static final String IMAGE = "image";
	public static final String CACHE = "cache";
	public static final String CRASH = "crash";
	public static final String RAW = "raw";// 原始文件
	public static final String THUMB = "thumb";
	
}
