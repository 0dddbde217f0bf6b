package com.ralsadex.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsadex.common.widget.AsyncRoundedImageView;

/**
 * A banner picture with rounded corners, loaded from a URL; isDrawing tells whether a load is still under way.
 */
public class SpecialRoundedImageView extends AsyncRoundedImageView {
	public SpecialRoundedImageView(Context context) {
		super(context);
		cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	public SpecialRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	public void displayImage(String url) {
		setImageUrl(url);
	}

	public boolean isDrawing() {
		return isLoading();
	}
}
