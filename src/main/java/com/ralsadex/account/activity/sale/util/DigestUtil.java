/*
 * Computes SHA-1 digests of a file's bytes or of a string's UTF-8 bytes and renders them as
 * lowercase hex. A missing algorithm, encoding or memory is logged or printed and turned into a
 * null return.
 */
package com.ralsadex.account.activity.sale.util;

import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	/**
	 * Streams the file through a 10 MB buffer into the digest and returns the 40 hex digits
	 * followed by a newline. The stream is closed in finally, and a missing file surfaces as an
	 * IOException from the constructor.
	 */
	public static String sha1File(String path) throws IOException {
		File f = new File(path);
		FileInputStream fis = new FileInputStream(f);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] dataBytes = new byte[1024 * 1024 * 10];
			int nread = 0;
			while ((nread = (fis.read(dataBytes))) > 0) {
				md.update(dataBytes, 0, nread);
			}
			byte[] mdbytes = md.digest();
			return toHex(mdbytes) + '\n';
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e);
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();

			return null;
		} finally {
			fis.close();
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuffer result = new StringBuffer(bytes.length);
		for (byte b : bytes) {
			// Masking with 0xFF keeps negative bytes positive, and a single digit gets a leading
			// zero, so every byte yields two chars; for example 0x0A becomes "0a".
			String str = Integer.toHexString(b & 0xFF);
			if (str.length() == 1) {
				result.append("0").append(str);
			} else {
				result.append(str);
			}
		}
		return result.toString();
	}

	public static String sha1(String s) {
		try {
			MessageDigest msdDigest = MessageDigest.getInstance("SHA-1");
			msdDigest.update(s.getBytes("UTF-8"));
			return toHex(msdDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			Logger.error(e);

		}
		return null;
	}

}
