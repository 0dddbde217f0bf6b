package com.ralsadex.account.activity.sale.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：判断文件是否存在，复制文件.
 */
public class FileCopier {

	/**
	 * True when file is not null and names an existing regular file (it may be empty).
	 */
	public static boolean isFileValid(File file) {
		return file != null && file.isFile();
	}

	/**
	 * Copies source into destination. When destination is a directory the copy keeps the source's
	 * name inside it; otherwise destination is the target file.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		File target = destination.isDirectory() ? new File(destination, source.getName()) : destination;
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
