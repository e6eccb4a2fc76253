/*
 * Describes one node of a directory tree. DirectroyContext reads name, type, forCache, expiredTime
 * and children directly, since they are package-private.
 */
package com.quabevia.framework.fs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 应用目录树中的一个目录: name为目录名, type为按类型查找目录时用的名字
 */
public class Directory {
	final String name;
	String type;
	boolean forCache;
	long expiredTime;
	final List<Directory> children = new ArrayList<Directory>();

	/**
	 * The given children are copied into this node's own list, so later changes to that collection
	 * do not show here; null means no children.
	 */
	public Directory(String name, Collection<Directory> children) {
		this.name = name;
		if (children != null) {
			this.children.addAll(children);
		}
	}

	public void setType(String type) {
		this.type = type;
	}

	public void addChild(Directory child) {
		children.add(child);
	}

	/** 缓存目录: 初始化时删除超过expiredTime(毫秒)未修改的文件 */
	public void setForCache(boolean forCache) {
		this.forCache = forCache;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}
}
