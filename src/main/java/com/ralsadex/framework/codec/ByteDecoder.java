package com.ralsadex.framework.codec;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 decoding.
 */
public class ByteDecoder {
	public static byte[] decode(byte[] data) throws IOException {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
