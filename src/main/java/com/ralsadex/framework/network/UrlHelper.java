package com.ralsadex.framework.network;

public class UrlHelper {
	public static String build(String url) {
		return UrlResolver.resolve(url);
	}

	public static String wrap(String url) {
		return UrlResolver.resolve(url);
	}
}
