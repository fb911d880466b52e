/*
 * Static helpers keyed by log type, with a private constructor that prevents instances.
 */
package com.valravex.app.utils;

import com.torravio.android.utils.state.ContextManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoggerPersistent {

	public static final int LOGTYPE_DEFAULT = 0;
	public static final int LOGTYPE_PUSH = 1;

	private LoggerPersistent() {}

	public static synchronized void logD(int logType, String str) {
	}

	/**
	 * Builds a per-type file in the app cache directory, for example log_1.txt for LOGTYPE_PUSH,
	 * and returns null if the cache directory cannot be read.
	 */
	private static File getFilePath (int logType) {
		File file = null;
		try {
			String path = ContextManager.get().getCacheDir().toString();
			file = new File(path + File.separator + "log_" + logType + ".txt");
		} catch (Exception e) {
			file = null;
		}
		return file;
	}

	public static List<String> getAll (int logType) {
		List<String> strings = new ArrayList<String>();
		
		return strings;
	}
	
}
