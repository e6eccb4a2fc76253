package com.tencent.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Zips the files into out, each under its folder's name and its own ("service/20240131.log":
	 * the log files of both sides are named by day); null or missing files are left out.
	 * False when nothing could be written.
	 */
	public static boolean pack(File[] files, File out) {
		if (files == null || out == null) {
			return false;
		}
		ZipOutputStream zip = null;
		try {
			File parent = out.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			zip = new ZipOutputStream(new FileOutputStream(out));
			byte[] buffer = new byte[8192];
			for (File file : files) {
				if (file == null || !file.isFile()) {
					continue;
				}
				File folder = file.getAbsoluteFile().getParentFile();
				zip.putNextEntry(new ZipEntry(folder == null ? file.getName() : folder.getName() + "/" + file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						zip.write(buffer, 0, n);
					}
				} finally {
					IoUtils.closeQuietly(in);
				}
				zip.closeEntry();
			}
			zip.finish();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IoUtils.closeQuietly(zip);
		}
	}
}
