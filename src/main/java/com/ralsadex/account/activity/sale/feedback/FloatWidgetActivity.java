/*
 * Builds a floating feedback overlay, then sends the user to the home screen and finishes, leaving
 * the overlays in the window manager. onCreate measures the screen, creates the outbox loader and
 * collector, and adds the widget and a hidden full-screen screenshot animation view. Only after
 * that does it start the launcher. The click and touch listeners, the service connection and
 * FloatWidgetHandler all receive this activity and work through its fields. Screenshots are
 * written as jpg files, and the newest file is found by modification time. countImages posts 1202
 * once pending plus sending images reach 18.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.screenshot.remote.client.ScreenshotHelper;
import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.FloatWidget;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.DisplayUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class FloatWidgetActivity extends BaseActivity implements FloatWidgetCallback {
	
	/**
	 * Overlay container built in showFloatWidget and added straight to the WindowManager, not to
	 * this activity's layout.
	 */
	public FloatWidget floatWidget = null;
	
	RelativeLayout floatRootLayout;
	private ImageView browserIcon;
	private TextView draggingHint;
	TextView screenshotBubble;
	TextView paintBubble;
	TextView saveBubble;
	
	FrameLayout floatFrame;
	
	/**
	 * Filled from DisplayUtil in onCreate before showFloatWidget reads them to size and place the
	 * widget.
	 */
	int screenWidth;
	int screenHeight;
	
	/**
	 * Created in the constructor; the same instance goes to FloatWidget and to
	 * WindowManager.addView.
	 */
	WindowManager.LayoutParams layoutParams;
	
	ScreenshotHelper shotHelper;
	
	ScreenShotAnimView screenShotView;
	
	/**
	 * Set back to true by onAnimEnd once the screenshot animation has finished.
	 */
	boolean isReady = true;
	
	FeedbackCollector sender;
	
	FeedbackOutboxLoader logPathHelper;
	
	List<String> fileNames;
	
	String latestFilePath;
	
	byte[] screenshotBytes;
	
	final Object lock = new Object();
	
	@SuppressLint("HandlerLeak")
	Handler handler = new FloatWidgetHandler(this);
	
	public FloatWidgetActivity() {
		layoutParams = new WindowManager.LayoutParams();
	}
	
	/**
	 * The service is bound through the application context, so the binding is not tied to this
	 * activity, which finishes right after onCreate.
	 */
	final void bindScreenshotService() {
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.jrd.action.ACTION_TAKESCREENSHOT");
		// Service intents must be explicit since API 21: name the installed screenshot service.
		ResolveInfo service = getPackageManager().resolveService(serviceIntent, 0);
		if (service != null) {
			serviceIntent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
		}
		Context applicationContext = getApplicationContext();
		ServiceConnection conn = new ScreenshotServiceConnection(this);
		applicationContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
	}
	
	@SuppressLint("RtlHardcoded")
	final void addScreenShotView() {
		Context context = getApplicationContext();
		screenShotView = new ScreenShotAnimView(context);
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL 
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		params.y = 0;
		params.width = manager.getDefaultDisplay().getWidth();
		params.height = manager.getDefaultDisplay().getHeight();
		
		// It stays hidden until an animation shows it, and onAnimEnd hides it again.
		screenShotView.setVisibility(View.GONE);
		manager.addView(screenShotView, params);
	}
	
	@SuppressLint("InflateParams")
	public void showFloatWidget(){
		floatWidget = new FloatWidget(getApplicationContext(), layoutParams);
		LayoutInflater inflater = getLayoutInflater();
		View floatLayout = inflater.inflate(R.layout.activity_feedback_float, null);
		LinearLayout.LayoutParams widgetParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		widgetParams.gravity = Gravity.CENTER;
		floatWidget.addView(floatLayout, widgetParams);
		floatFrame = (FrameLayout) floatWidget.findViewById(R.id.sns_feedback_float_framelayout);
		floatRootLayout = (RelativeLayout) floatWidget.findViewById(R.id.sns_feedback_float_linearlayout);
		browserIcon = (ImageView) floatWidget.findViewById(R.id.sns_feedback_float_brower);
		LinearLayout imageLayout = (LinearLayout) floatWidget.findViewById(R.id.sns_feedback_float_screenshot_touch);
		LinearLayout textLayout = (LinearLayout) floatWidget.findViewById(R.id.sns_feedback_float_insert_touch);
		LinearLayout editLayout = (LinearLayout) floatWidget.findViewById(R.id.sns_feedback_float_enter_touch);
		draggingHint = (TextView) floatWidget.findViewById(R.id.sns_feedback_float_dragging);
		screenshotBubble = (TextView) floatWidget.findViewById(R.id.sns_feedback_float_screenshotbubble);
		saveBubble = (TextView) floatWidget.findViewById(R.id.sns_feedback_float_savebubble);
		paintBubble = (TextView) floatWidget.findViewById(R.id.sns_feedback_float_paintbubble);
		browserIcon.setImageResource(R.drawable.ic_icon);
		// All tip views start hidden; at most one of the drag hint and the screenshot bubble is
		// then shown, and the save and paint bubbles stay hidden here.
		screenshotBubble.setVisibility(View.GONE);
		saveBubble.setVisibility(View.GONE);
		draggingHint.setVisibility(View.GONE);
		paintBubble.setVisibility(View.GONE);  
		// The tips come in order: the drag hint shows until "dragging" is 1, then the screenshot
		// bubble shows until "screenshotbubble" is 1.
		if (UserCenterPrefs.getIntOrZero(getApplicationContext(), "dragging") != 1) {
			draggingHint.setVisibility(View.VISIBLE);
		}
		if (UserCenterPrefs.getIntOrZero(getApplicationContext(), "dragging") == 1 && 
				UserCenterPrefs.getIntOrZero(getApplicationContext(), "screenshotbubble") != 1) {
			screenshotBubble.setVisibility(View.VISIBLE);
		}
		browserIcon.setOnClickListener(new FloatGalleryClickListener(this));
		imageLayout.setOnClickListener(new FloatScreenshotClickListener(this));
		textLayout.setOnClickListener(new FloatCollectClickListener(this));
		editLayout.setOnClickListener(new FloatCollectInfoClickListener(this));
		screenshotBubble.setOnClickListener(new FloatScreenshotTipClickListener(this));
		saveBubble.setOnClickListener(new FloatCollectBubbleClickListener(this));
		paintBubble.setOnClickListener(new FloatGalleryBubbleClickListener(this));
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutParams.x = 0;
		Resources resources = getResources();
		int phoneWidth = resources.getDimensionPixelSize(R.dimen.rio_phone_width);
		int phoneHeight = resources.getDimensionPixelSize(R.dimen.rio_phone_height);
		int floatHeight = resources.getDimensionPixelSize(R.dimen.float_screenshot_height);
		int floatWidth = resources.getDimensionPixelSize(R.dimen.float_screenshot_width);
		// This local shadows the field; the field is reached as this.screenWidth below.
		int screenWidth = resources.getDimensionPixelSize(R.dimen.screen_width);
		// The actual screen width is used only when both screen dimensions differ from the
		// rio_phone sizes; otherwise the screen_width dimension is used. In both cases y is the
		// screen height.
		if (this.screenWidth != phoneWidth && this.screenHeight != phoneHeight) {
			layoutParams.y = this.screenHeight;
			layoutParams.width = this.screenWidth;
			// Once all three tips are done, the frame is hidden and the window uses the smaller
			// float_screenshot_height; otherwise its height is the float_screenshot_width
			// dimension.
			if (UserCenterPrefs.getIntOrZero(getApplicationContext(), "dragging") == 1 
					&& UserCenterPrefs.getIntOrZero(getApplicationContext(), "screenshotbubble") == 1
					&& UserCenterPrefs.getIntOrZero(getApplicationContext(), "savebubble") == 1) {
				floatFrame.setVisibility(View.GONE);
				layoutParams.height = floatHeight;
			} else {
				layoutParams.height = floatWidth;
			}
		} else {
			layoutParams.y = this.screenHeight;
			layoutParams.width = screenWidth;
			if (UserCenterPrefs.getIntOrZero(getApplicationContext(), "dragging") == 1 
					&& UserCenterPrefs.getIntOrZero(getApplicationContext(), "screenshotbubble") == 1
					&& UserCenterPrefs.getIntOrZero(getApplicationContext(), "savebubble") == 1) {
				floatFrame.setVisibility(View.GONE);
				layoutParams.height = floatHeight;
			} else {
				layoutParams.height = floatWidth;
			}
		}
		floatWidget.setOnTouchListener(new FloatWidgetTouchListener(this));
		WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		manager.addView(floatWidget, layoutParams);
	}
	
	/**
	 * Writes the bytes to fileDir/fileName.jpg, then decodes the same bytes into the gallery icon.
	 * mkdir creates only the last directory level, so the parent must already exist.
	 */
	public void saveScreenshot(byte[] fileBytes, String fileDir, String fileName) {
		FileOutputStream outputStream = null;
		BufferedOutputStream bufferedStream = null;
		try {
			File dir = new File(fileDir);
			if (dir.exists() == false) {
				dir.mkdir();
			}
			File screenFile = new File(fileDir + File.separator + fileName + ".jpg");
			outputStream = new FileOutputStream(screenFile);
			bufferedStream = new BufferedOutputStream(outputStream);
			bufferedStream.write(fileBytes);
			// decodeByteArray returns null for bytes it cannot decode, which clears the icon.
			Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
			// get() is called while the local bitmap still holds a strong reference, so it returns
			// that bitmap.
			WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(bitmap);
			browserIcon.setImageBitmap(weakReference.get());
		} catch (Exception ex) {
            Logger.logException(ex);
		} finally {
			// Closing the buffered stream flushes it and closes outputStream too; the second close
			// then has no effect.
			try {
				if (bufferedStream != null) {
					bufferedStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ex) {
                Logger.logException(ex);
			}
		}
	}
	
	/**
	 * Keeps the file with the greatest lastModified; on a tie the earlier file in listing order
	 * wins. For times a=100, b=300, c=300 it picks b. An empty directory leaves latestFilePath at
	 * its previous value, null at first.
	 */
	public String getLatestFile() {
		String path = FeedbackPaths.createScreenshotPath(getApplicationContext());
		File dir = new File(path);
		try {
			if (dir.exists() == false) {
				dir.mkdir();
			}
			File[] files = dir.listFiles();
			if (files != null && files.length != 0) {
				File lastFile = files[0];
				for (File file : files) {
					if (file.lastModified() > lastFile.lastModified()) {
						lastFile = file;
					}
				}
				latestFilePath = path + File.separator + lastFile.getName();
			}
		} catch (Exception ex) {
            Logger.logException(ex);
		}
		return latestFilePath;
	}
	
	/** Opens the browser with the "full" prompt once a new screenshot fills the 18 slots. */
	public void countImages() {
		// For example, 10 pending and 8 sending images give 18, so 1202 is posted.
		if (logPathHelper.countPendingImages() + logPathHelper.countSendingImages() >= 18) {
			handler.sendEmptyMessage(1202);
		}
	}
	
	@Override
	public void onAnimEnd() {
		screenShotView.setVisibility(View.GONE);
		isReady = true;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.float_widget);
		screenWidth = DisplayUtil.getScreenWidth(this);
		screenHeight = DisplayUtil.getScreenHeight(this);
		// The helpers and screen size must be ready before showFloatWidget and addScreenShotView,
		// which depend on them.
		logPathHelper = new FeedbackOutboxLoader(getApplicationContext());
		sender = new FeedbackCollector(getApplicationContext());
		showFloatWidget();
		addScreenShotView();
		// Overlays were added through the application context's WindowManager, so going home and
		// finishing leaves them on screen.
		Intent homeIntent = new Intent();
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);
		this.finish();
	}
}
