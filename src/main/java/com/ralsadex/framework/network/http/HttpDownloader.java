package com.ralsadex.framework.network.http;

import com.ralsadex.framework.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ranged HTTP GET download that hands the body to a DownloadListener.
 */
public class HttpDownloader {
	public static final int OK = 0;
	public static final int ERROR_HTTP = -1;
	public static final int ERROR_PREPARE = -2;
	public static final int ERROR_NETWORK = -3;
	public static final int ABORTED = -5;

	private DownloadListener listener;

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Downloads url from byte offset start; length is the number of bytes wanted, or a negative
	 * value for the rest. Returns OK or one of the error codes.
	 */
	public int download(String url, long start, int length) {
		int result = ERROR_NETWORK;
		int received = 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (start > 0 || length >= 0) {
				conn.setRequestProperty("Range", "bytes=" + Math.max(start, 0) + "-"
						+ (length >= 0 ? String.valueOf(Math.max(start, 0) + length - 1) : ""));
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				Logger.warn("HttpDownloader", "http status %d for %s", code, url);
				result = ERROR_HTTP;
				return result;
			}
			long offset = code == HttpURLConnection.HTTP_PARTIAL ? Math.max(start, 0) : 0;
			long total = offset + conn.getContentLength();
			String range = conn.getHeaderField("Content-Range");
			if (range != null && range.lastIndexOf('/') > 0) {
				try {
					total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
				} catch (NumberFormatException e) {
					// keep the length-based total
				}
			}
			if (listener != null && !listener.onPrepare(offset, total)) {
				result = ERROR_PREPARE;
				return result;
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					received += n;
					if (listener != null && !listener.onData(buf, 0, n)) {
						result = ABORTED;
						return result;
					}
				}
			} finally {
				in.close();
			}
			result = OK;
		} catch (IOException e) {
			Logger.logException("HttpDownloader", e);
			result = ERROR_NETWORK;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (listener != null) {
				listener.onComplete(result, received);
			}
		}
		return result;
	}
}
