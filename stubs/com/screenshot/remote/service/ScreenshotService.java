// Stand-in for the phone's screenshot system service (action com.jrd.action.ACTION_TAKESCREENSHOT):
// answers takeScreenshot() with the app's own current windows drawn into one JPEG.
package com.screenshot.remote.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inspector.WindowInspector;

import com.screenshot.remote.aidl.ScreenShotStub;

import java.io.ByteArrayOutputStream;

public class ScreenshotService extends Service {

	private final IBinder binder = new ScreenShotStub() {
		@Override
		public byte[] takeScreenshot() {
			return capture();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Draws every shown root view of this process at its place on the screen. */
	byte[] capture() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] location = new int[2];
		for (View root : WindowInspector.getGlobalWindowViews()) {
			if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
				continue;
			}
			root.getLocationOnScreen(location);
			canvas.save();
			canvas.translate(location[0], location[1]);
			root.draw(canvas);
			canvas.restore();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
