/*
 * Gives the parent directory context the app's storage root and the folders beneath it. The root
 * is a deyx folder on external storage when that is mounted, otherwise under the app's internal
 * files directory. Under it sit log, image (with a thumb child), crash, cache and raw, and only
 * cache is marked as expiring.
 */
package com.quabevia.mobile.app;

import android.content.Context;
import android.os.Environment;

import com.quabevia.framework.fs.Directory;
import com.quabevia.framework.fs.DirectroyContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppDirectoryContext extends DirectroyContext{

	public AppDirectoryContext(Context context) {
		super(context);
	}

	@Override
	protected String getRootPath() {
		String rootPath = null;
		String status = Environment.getExternalStorageState();  
		
		// Any state other than mounted, read-only included, falls back to the app's private
		// internal files directory.
		if (!status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			File fileDir = mContext.getFilesDir();
			rootPath = fileDir.getAbsolutePath() + File.separator + DirNames.ROOT;
		} else {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DirNames.ROOT;
		}
		
		return rootPath;
	}

	@Override
	protected Collection<Directory> initDirectories() {
		List<Directory> directories = new ArrayList<Directory>();
		
		// 日志目录
		directories.add(createDirectory(DirNames.LOG));
		
		// 图片目录以及二级目录
		Directory imageDir = createDirectory(DirNames.IMAGE);
		directories.add(imageDir);
		// The thumbnail child is built directly rather than through createDirectory, so no type is
		// set on it.
		Directory thumbDir = new Directory(DirNames.THUMB, null);
		imageDir.addChild(thumbDir);
		
		// 崩溃日志目录
		directories.add(createDirectory(DirNames.CRASH));
		
		// 缓存目录
		directories.add(createDirectory(DirNames.CACHE));

		// 原始文件目录
		directories.add(createDirectory(DirNames.RAW));
		
		return directories;
	}

	private Directory createDirectory(String type) {
		Directory directory = new Directory(type, null);
		directory.setType(type);
		
		// Only the cache folder expires: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
		if (type.equals(DirNames.CACHE)) {
			directory.setForCache(true);
			directory.setExpiredTime(24 * 60 * 60 * 1000L);
		}
		return directory;
	}

}
