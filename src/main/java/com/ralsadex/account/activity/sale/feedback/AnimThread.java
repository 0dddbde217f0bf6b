package com.ralsadex.account.activity.sale.feedback;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;

import com.ralsadex.framework.log.Logger;

/**
 * 截图动画线程: shrinks the shot towards the float widget in 20 frames, one per drawn frame.
 * 
 */
class AnimThread extends Thread {
	final ScreenShotAnimView view;

	AnimThread(ScreenShotAnimView screenshotanimview) {
		view = screenshotanimview;
	}

	@Override
	public void run() {
		try {
			while (view.frame < 20) {
				// Waits (at most 100 ms) until onDraw has shown the previous frame.
				for (int i = 0; i < 10 && !view.running; i++) {
					Thread.sleep(10);
				}
				view.running = false;
				view.frame++;
				float sx = (float) Math.pow(view.scaleX, view.frame);
				float sy = (float) Math.pow(view.scaleY, view.frame);
				float centerX = view.shotBitmap.getWidth() / 2f + view.stepX * view.frame;
				float centerY = view.shotBitmap.getHeight() / 2f + view.stepY * view.frame;
				Matrix matrix = new Matrix();
				matrix.postScale(sx, sy);
				matrix.postTranslate(centerX - sx * view.shotBitmap.getWidth() / 2f,
						centerY - sy * view.shotBitmap.getHeight() / 2f);
				view.animCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				view.animCanvas.drawBitmap(view.shotBitmap, matrix, view.paint);
				view.needsDraw = true;
				view.handler.sendEmptyMessage(65537);
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			Logger.logException(e);
		}
		view.finished = true;
		view.handler.sendEmptyMessage(65538);
	}
}
