package com.ralsadex.account.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin horizontal progress bar along its top, driven by ProgressChromeClient.
 */
public class ProgressWebView extends WebView {
	ProgressBar progressBar;

	public ProgressWebView(Context context) {
		super(context);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (3 * context.getResources().getDisplayMetrics().density)));
		addView(progressBar);
		setWebChromeClient(new ProgressChromeClient(this));
	}
}
