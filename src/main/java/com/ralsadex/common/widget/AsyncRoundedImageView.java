package com.ralsadex.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.listener.ImageLoadingListener;
import com.ralsadex.framework.network.UrlResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView clipped to a circle (or to rounded corners) that loads its picture from a URL off the main thread.
 */
public class AsyncRoundedImageView extends ImageView {
	private static final ExecutorService loader = Executors.newFixedThreadPool(2);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	/** Corner radius in pixels; negative draws the picture inside a circle. */
	protected float cornerRadius = -1f;
	private volatile String pendingUrl;

	public AsyncRoundedImageView(Context context) {
		super(context);
	}

	public AsyncRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		if (cornerRadius < 0) {
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		} else {
			bounds.set(0, 0, getWidth(), getHeight());
			clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * True while a load started by loadImage has not delivered its result.
	 */
	protected boolean isLoading() {
		return pendingUrl != null;
	}

	public void setImageUrl(String url) {
		loadImage(url, null);
	}

	/**
	 * Loads url (a local path or http(s) URL); on success the picture is shown unless the
	 * listener is given, which then receives the result. A newer call supersedes an older one.
	 */
	public void loadImage(final String url, final ImageLoadingListener listener) {
		pendingUrl = url;
		if (TextUtils.isEmpty(url)) {
			deliver(url, null, new FailReason(FailReason.FailType.UNKNOWN), listener);
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				FailReason reason = null;
				try {
					bitmap = fetch(url);
					if (bitmap == null) {
						reason = new FailReason(FailReason.FailType.DECODING_ERROR);
					}
				} catch (IOException e) {
					reason = new FailReason(FailReason.FailType.IO_ERROR);
				} catch (SecurityException e) {
					reason = new FailReason(FailReason.FailType.NETWORK_DENIED);
				} catch (OutOfMemoryError e) {
					reason = new FailReason(FailReason.FailType.OUT_OF_MEMORY);
				}
				deliver(url, bitmap, reason, listener);
			}
		});
	}

	private static Bitmap fetch(String url) throws IOException {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(UrlResolver.resolve(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http status " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void deliver(final String url, final Bitmap bitmap, final FailReason reason,
			final ImageLoadingListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.equals(url, pendingUrl)) {
					return;
				}
				pendingUrl = null;
				if (listener != null) {
					if (reason == null) {
						listener.onLoadingComplete(url, AsyncRoundedImageView.this, bitmap);
					} else {
						listener.onLoadingFailed(url, AsyncRoundedImageView.this, reason);
					}
				} else if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		});
	}
}
