package com.ralsadex.framework.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BytesEncoder {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Lower-case hex of the MD5 digest of data.
	 */
	public static String encode(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[digest[i] & 0xf];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null-safe compare; null sorts first.
	 */
	public static int compare(String a, String b) {
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}
}
