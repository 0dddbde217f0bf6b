package com.ralsadex.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of sync uploads.
 */
public class ZipUtils {
	public static byte[] compressBytes(byte[] data, int offset, int length) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(length / 2 + 32);
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(data, offset, length);
		gz.close();
		return bos.toByteArray();
	}

	public static byte[] compress(byte[] data, int offset, int length) throws IOException {
		return compressBytes(data, offset, length);
	}

	/**
	 * Compresses in into out and finishes the GZIP stream; out stays open.
	 */
	public static void compressStream(InputStream in, OutputStream out) throws IOException {
		GZIPOutputStream gz = new GZIPOutputStream(out);
		IoUtils.copy(in, gz);
		gz.finish();
		gz.flush();
	}
}
