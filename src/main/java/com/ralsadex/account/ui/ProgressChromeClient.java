/*
 * Drives the web view's progressBar from page-load progress. At 100 the bar is hidden; below that
 * it is shown and set to the current value. JavaScript alerts use the default handling.
 */
package com.ralsadex.account.ui;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient{
	final ProgressWebView webView;

	public ProgressChromeClient(ProgressWebView webView){
		super();
		this.webView=webView;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			webView.progressBar.setVisibility(View.GONE);
		} else {
			// Max is reset only when the bar goes from hidden to shown; for example, progress 10
			// after a finished load shows 10 of 100.
			if (webView.progressBar.getVisibility() == View.GONE){
				webView.progressBar.setMax(100);
				webView.progressBar.setVisibility(View.VISIBLE);
			}
			webView.progressBar.setProgress(newProgress);
		}

		super.onProgressChanged(view, newProgress);
	}

}
