package com.ralsadex.framework.network.http;

/**
 * Callbacks of HttpDownloader, all on the downloading thread.
 */
public interface DownloadListener {
	/**
	 * The response has arrived; returning false stops the download.
	 */
	boolean onPrepare(long downloaded, long total);

	/**
	 * A chunk of the body; returning false stops the download.
	 */
	boolean onData(byte[] buffer, int offset, int length);

	/**
	 * Always called last, with the result code of download and the bytes received.
	 */
	void onComplete(int reason, int size);
}
