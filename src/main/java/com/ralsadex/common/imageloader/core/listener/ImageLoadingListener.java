package com.ralsadex.common.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.ralsadex.common.imageloader.core.assist.FailReason;

/**
 * Result of an image load, on the main thread.
 */
public interface ImageLoadingListener {
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);
}
