package com.ralsadex.framework.io;

import java.io.File;

public class FileUtils {
	/**
	 * Deletes the file at path; true if it is gone afterwards.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.delete() || !file.exists();
	}
}
