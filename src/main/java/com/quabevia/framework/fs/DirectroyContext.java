/*
 * Builds the app's directory tree on disk and maps each typed directory to its File. create() asks
 * the subclass for the root and the tree, then walks every node depth first, making it,
 * registering it by type and pruning stale files. getDir finds only types registered by an earlier
 * create().
 */
package com.quabevia.framework.fs;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用的目录结构: 子类给出根目录和目录树, create()建立目录并按类型登记
 */
public abstract class DirectroyContext {
	protected Context mContext;
	private final Map<String, File> mDirs = new HashMap<String, File>();

	public DirectroyContext(Context context) {
		mContext = context;
	}

	protected abstract String getRootPath();

	protected abstract Collection<Directory> initDirectories();

	/** 建立全部目录, 清理缓存目录中过期的文件 */
	public void create() {
		File root = new File(getRootPath());
		Collection<Directory> dirs = initDirectories();
		if (dirs != null) {
			for (Directory dir : dirs) {
				create(root, dir);
			}
		}
	}

	/** 按类型取目录, 没有该类型时返回null */
	public File getDir(String type) {
		return mDirs.get(type);
	}

	private void create(File parent, Directory dir) {
		File file = new File(parent, dir.name);
		file.mkdirs();
		if (dir.type != null) {
			mDirs.put(dir.type, file);
		}
		// Only a cache directory with a positive expiredTime is scanned. With expiredTime 60000, a
		// file last modified 61000 ms ago is deleted; subdirectories are not deleted.
		File[] files = dir.forCache && dir.expiredTime > 0 ? file.listFiles() : null;
		if (files != null) {
			long now = System.currentTimeMillis();
			for (File f : files) {
				if (f.isFile() && now - f.lastModified() > dir.expiredTime) {
					f.delete();
				}
			}
		}
		for (Directory child : dir.children) {
			create(file, child);
		}
	}
}
