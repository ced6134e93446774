package com.drarivik.common.kinfoc;

import android.content.Context;

import com.veltevia.toptenz.i.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Keeps the packets that could not be posted, one file each under the app's files dir, until a
 * later sync sends them.
 */
class ReportCache {
	static final String DIR_NAME = "kinfoc_cache";
	private final KInfocStorage storage;
	private final String dirPath;
	private int serial = 0;

	ReportCache(Context context) {
		storage = new KInfocStorage(context);
		dirPath = context.getFilesDir().getAbsolutePath() + File.separatorChar + DIR_NAME;
		KInfocFileUtil.ensureDirectory(dirPath);
	}

	/**
	 * Stores a copy of data; returns the file's path, or null when it could not be written.
	 */
	synchronized String save(byte[] data) {
		// serial separates saves made in the same millisecond, for example "1700000000123_0" and
		// "1700000000123_1". It starts again at 0 with each new instance.
		String name = System.currentTimeMillis() + "_" + (serial++);
		try {
			// Checked on every save, so a directory removed since construction is made again.
			KInfocFileUtil.ensureDirectory(dirPath);
			if (storage.writeFile(DIR_NAME, name, data)) {
				return dirPath + File.separatorChar + name;
			}
		} catch (IOException e) {
			LogUtil.log("KInfocCache", e);
		}
		return null;
	}

	/**
	 * The cached files, oldest first.
	 */
	synchronized File[] list() {
		File[] files = new File(dirPath).listFiles();
		// listFiles gives null when the directory is absent or unreadable; that is treated as an
		// empty cache.
		if (files == null) {
			return new File[0];
		}
		// Files sort by path as text, so the order follows the millisecond prefix while that
		// prefix has the same number of digits.
		Arrays.sort(files);
		return files;
	}

	/**
	 * Not synchronized. A null result tells the caller to drop the file.
	 */
	byte[] read(File file) {
		try {
			return KInfocStorage.readFileBytes(file);
		} catch (IOException e) {
			LogUtil.log("KInfocCache", e);
			return null;
		}
	}

	synchronized boolean remove(String path) {
		return KInfocFileUtil.deleteFileIfExists(path);
	}

	/**
	 * Lists the directory anew on every call.
	 */
	synchronized int getCount() {
		return list().length;
	}
}
