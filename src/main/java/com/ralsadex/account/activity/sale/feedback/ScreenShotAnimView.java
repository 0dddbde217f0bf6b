/*
 * Plays a shrink-and-move animation of a captured screenshot across a full-screen overlay.
 * startAnimation clamps the target Y, crops a top strip off the capture and recycles the source
 * bitmap. It then works out scale factors and per-frame steps for 20 frames and starts AnimThread.
 * ScreenShotAnimHandler and the thread receive this view and drive it through its package-visible
 * fields. onDraw paints the offscreen screenBitmap when needsDraw is set.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.ralsadex.account.china.R;

public class ScreenShotAnimView extends View {
	
	Bitmap screenBitmap;
	
	/**
	 * Cropped copy of the capture; the source bitmap is recycled once this copy exists.
	 */
	Bitmap shotBitmap;
	
	private WindowManager windowManager;
	
	boolean finished = false;
	FloatWidgetCallback callback;
	private int screenWidth;
	private int screenHeight;
	
	private int startX = 0;
	private int targetY = 0;
	
	int stepX = 0;
	int stepY = 0;
	
	private int shotWidth = 0;
	private int shotHeight = 0;
	
	int frame = 0;
	Canvas animCanvas;
	
	double scaleX = 1;
	double scaleY = 1;
	boolean running = false;
	
	Handler handler = new ScreenShotAnimHandler(this);
	
	Paint paint = new Paint();
	
	boolean needsDraw = true;
	
	private AnimThread animThread;
	
	public ScreenShotAnimView(Context context) {
		super(context);
		windowManager = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
	
	public void startAnimation(Context context, int startX, int startY, int width, int height, Bitmap bitmap, FloatWidgetCallback callback) {
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		Resources resources = context.getResources();
		int statusBarHeight = resources.getDimensionPixelSize(R.dimen.anim_margin_top);
		int floatBottom = resources.getDimensionPixelSize(R.dimen.anim_max_bottom);
		int clipedHeight = resources.getDimensionPixelSize(R.dimen.anim_clip_height);

		int newStartY = 0;
		// startY is clamped to the range 0 to anim_max_bottom, then the anim_margin_top offset is
		// added; a startY of -5 becomes 0 plus that margin.
		if (startY < 0) {
			newStartY = 0;
		} else if (startY > floatBottom) { 
			newStartY = floatBottom;
		} else {
			newStartY = startY;
		}
		newStartY += statusBarHeight;
		screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		animCanvas = new Canvas(screenBitmap);
		Matrix matrix = new Matrix();
		matrix.setScale(1.0f, 1.0f);
		// Removes anim_clip_height pixels from the top; the capture must be taller than that, or
		// createBitmap throws IllegalArgumentException.
		shotBitmap = Bitmap.createBitmap(bitmap, 0, clipedHeight, bitmap.getWidth(), bitmap.getHeight() - clipedHeight, matrix, false);
		setVisibility(View.VISIBLE);
		// The caller's bitmap is recycled here, so the caller must not use it after this call.
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
		}
		
		finished = false;
		this.callback = callback;
		
		this.setVisibility(View.VISIBLE);
		
		frame = 0;
		
		// Raising the ratio to the 0.05 power takes its 20th root, so multiplying by it 20 times
		// reaches the target size: 540/1080 = 0.5 gives about 0.966 per frame.
		scaleX = (width * 1.0) / (screenWidth);
		scaleY = (height * 1.0) / (screenHeight);
		scaleX  = Math.pow(scaleX, 0.05);
		scaleY  = Math.pow(scaleY, 0.05);
		shotWidth = width;
		shotHeight = height;
		this.startX = startX;
		this.targetY = newStartY;
		// Integer division gives whole-pixel steps: startX 100, width 540 and a bitmap 1080 wide
		// give (100 + 270 - 540) / 20 = -170 / 20 = -8, truncated toward zero.
		stepX = (this.startX + (this.shotWidth / 2) - (this.shotBitmap.getWidth() / 2)) / 20;
		stepY = (this.targetY + (this.shotHeight / 2) - (this.shotBitmap.getHeight() / 2)) / 20;
		
		animThread = new AnimThread(this);
		running = true;
		animThread.start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each pass paints at most once and clears needsDraw, so another draw needs needsDraw set
		// to true again.
		if (needsDraw == true) {
			needsDraw = false;
			if (screenBitmap != null && screenBitmap.isRecycled() == false) {
				canvas.drawBitmap(screenBitmap, 0, 0, paint);
				running = true;
			}
		}
	}
}
