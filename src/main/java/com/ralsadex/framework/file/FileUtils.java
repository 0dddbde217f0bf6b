package com.ralsadex.framework.file;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	/**
	 * Creates an empty file and its parent directories; true if the file exists afterwards.
	 */
	public static boolean createFile(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile() || file.isFile();
		} catch (IOException e) {
			return false;
		}
	}
}
