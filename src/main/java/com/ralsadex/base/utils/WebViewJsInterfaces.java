/*
 * Removes and adds JavaScript bridges on a WebView through reflection. The WebView method names
 * are put together at runtime, and any failure is logged and then dropped.
 */
package com.ralsadex.base.utils;

import android.webkit.WebView;

import com.ralsadex.framework.log.Logger;

import java.lang.reflect.Method;

public class WebViewJsInterfaces {
	public static void removeJavascriptInterfaces(WebView webview) {
		try {
			Method method = WebView.class.getMethod(
					new StringBuilder("removeJavascript").append("Interface").toString(),
					String.class);
			// All three removals share one try block, so if one call throws, the rest are skipped.
			method.invoke(webview, "searchBoxJavaBridge_");
			method.invoke(webview, "accessibility");
			method.invoke(webview, "accessibilityTraversal");
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public static void addJavascriptInterface(WebView webview, Object object,
			String name) {
		try {
			Method method = WebView.class.getMethod(
					new StringBuilder("addJavascript").append("Interface").toString(),
					Object.class, String.class);
			method.invoke(webview, object, name);
		} catch (Exception e) {
			Logger.logException(e);
		}

	}
}
