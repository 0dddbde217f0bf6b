/*
 * Feeds the browser's gallery with the outbox folder's jpg files. The constructor scans the folder
 * once into imagePaths, and each getView decodes its file into a fresh ImageView sized from
 * dimension resources. The list stays fixed for the adapter's life, so after a deletion
 * FeedbackBrowerHandler installs a new adapter to rescan.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.china.R;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息反馈模块 功能：outbox图片Adapter
 * 
 */
public class OutboxGalleryAdapter extends BaseAdapter {

	private Context context;

	FeedbackOutboxLoader feedbackStore;
	
	List<String> imagePaths = null;

	FeedbackCollector imageLoader;

	public OutboxGalleryAdapter(Context context) {
		this.context = context;
		feedbackStore = new FeedbackOutboxLoader(this.context);
		imagePaths = loadImagePaths();
		imageLoader = new FeedbackCollector(
				context);
	}

	/**
	 * 获取outbox目录下的jpg图片路径
	 */
	public List<String> loadImagePaths() {
		String path = feedbackStore.getOutboxDir();
		List<String> list = new ArrayList<String>();
		File feedbackFile = new File(path);
		File[] files = feedbackFile.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Matches only the last three characters, case-sensitively: "a.jpg" qualifies and
				// "a.JPG" does not. File.listFiles gives no guaranteed order, so positions follow
				// whatever order the file system returns.
				if (files[i].getPath().substring(
						files[i].getPath().length() - 3,
						files[i].getPath().length()).equals("jpg")) {
					list.add(files[i].getPath());
				}
			}
			return list;
		}
		// A null listing, such as one for a missing outbox folder, yields an empty list.
		list = new ArrayList<String>();
		return list;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Resources res = context.getResources();
		int width = res.getDimensionPixelSize(R.dimen.feedback_gallery_width);
		int height = res.getDimensionPixelSize(R.dimen.feedback_gallery_height);
		int landwidth = res.getDimensionPixelSize(R.dimen.gallery_land_width);

		/* gallery显示图片 */
		ImageView imageView = new ImageView(context);
		/* 铺满gallery */
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Landscape uses the portrait height as the width and gallery_land_width as the height.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imageView.setLayoutParams(new Gallery.LayoutParams(height,
					landwidth));
		} else {
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		}
		/* 通过输入流获取图片 */
		FileInputStream fis = null;
		// convertView is ignored and the full-size file is decoded on every call; if decoding
		// fails, decodeStream returns null and the view is left empty.
		File file = new File(imagePaths.get(position));
		try {
			fis = new FileInputStream(file);
			Bitmap bm = BitmapFactory.decodeStream(fis);
			WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(bm);
			imageView.setImageBitmap(bitmapRef.get());

		} catch (FileNotFoundException e) {
			Logger.error(e);
		} finally {
			try {
				if (fis != null) {
					// The stream is closed in finally, whether or not decoding succeeded.
					fis.close();
				}
			} catch (Exception ex) {
				Logger.error(ex);
			}
		}
		return imageView;
	}
}
