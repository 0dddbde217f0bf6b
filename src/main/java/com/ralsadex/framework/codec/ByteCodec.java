package com.ralsadex.framework.codec;

import java.io.UnsupportedEncodingException;

public class ByteCodec {
	public static byte[] getBytes(String text, String charset) throws UnsupportedEncodingException {
		return text == null ? null : text.getBytes(charset);
	}
}
