package com.ralsadex.framework.network;

public class NetworkUtils {
	public static String formatUrl(String url) {
		return UrlResolver.resolve(url);
	}
}
