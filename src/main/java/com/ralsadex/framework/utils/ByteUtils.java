package com.ralsadex.framework.utils;

import com.ralsadex.framework.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class ByteUtils {
	/**
	 * Inflates GZIP data, the inverse of ZipUtils.compressBytes.
	 */
	public static byte[] unpack(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		try {
			IoUtils.copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
