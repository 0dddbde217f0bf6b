package com.ralsadex.framework.network;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Maps the scheme and authority of every resolved URL to one origin (such as
 * "http://127.0.0.1:8080"). The origin is the system property ralsadex.origin, read at each
 * resolve, else the one given to init; without either, and while bypassMapping is set, URLs pass
 * unchanged.
 */
public class UrlResolver {
	public static final String ORIGIN_PROPERTY = "ralsadex.origin";

	public static volatile boolean bypassMapping = false;

	private static volatile String defaultOrigin;

	public static void init(String origin) {
		defaultOrigin = origin;
	}

	public static void reset() {
		defaultOrigin = null;
	}

	public static String resolve(String url) {
		if (bypassMapping || TextUtils.isEmpty(url)) {
			return url;
		}
		String origin = System.getProperty(ORIGIN_PROPERTY, defaultOrigin);
		if (TextUtils.isEmpty(origin)) {
			return url;
		}
		Uri uri = Uri.parse(url);
		if (uri.getScheme() == null || uri.getEncodedAuthority() == null) {
			return url;
		}
		Uri target = Uri.parse(origin);
		return uri.buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority())
				.build().toString();
	}
}
