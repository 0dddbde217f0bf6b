package com.ralsadex.framework.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
	/**
	 * Creates the directory and its missing parents; true if it exists afterwards.
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean makeDirs(String path) {
		return createDirectory(path);
	}

	public static boolean createDir(String path) {
		return createDirectory(path);
	}

	public static boolean createDirs(String path) {
		return createDirectory(path);
	}

	/**
	 * Creates the file with its parent directories and sets its length to size.
	 */
	public static void createFile(String path, long size) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			createDirectory(parent.getAbsolutePath());
		}
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			raf.setLength(size);
		} finally {
			raf.close();
		}
	}
}
