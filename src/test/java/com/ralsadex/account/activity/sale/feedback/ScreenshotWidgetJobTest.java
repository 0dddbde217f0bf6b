package com.ralsadex.account.activity.sale.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ralsadex.account.HomeStartSupport;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.SelectDialog;
import com.screenshot.remote.service.ScreenshotService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The float screenshot widget, the image viewer and editor, and the log capture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotWidgetJobTest {
	private Application app;
	private File shots;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FeedbackPaths.currentDir = "";
		shots = new File(FeedbackPaths.getScreenshotDir(app));
		File[] old = shots.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		shots.mkdirs();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// The phone's screenshot service, as the system would bind it.
		ScreenshotService service = Robolectric.buildService(ScreenshotService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenshotService.class),
				service.onBind(null));
	}

	private static void jpg(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap white = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		white.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	private String[] list(final String suffix) {
		return shots.list((dir, name) -> name.endsWith(suffix));
	}

	/** Opens the widget from the collect screen's insert dialog; it goes Home and finishes. */
	private FloatWidgetActivity openWidget() throws Exception {
		CollectFeedBackInfoActivity collect = Robolectric.buildActivity(CollectFeedBackInfoActivity.class,
				new Intent(app, CollectFeedBackInfoActivity.class).putExtra("fromScreenShot", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		collect.findViewById(R.id.feedback_info_insert_image).performClick();
		SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.select_dialog_lv);
		assertEquals(3, items.getCount());
		items.performItemClick(null, 2, 2);
		Intent widget = HomeStartSupport.nextStarted(collect);
		assertEquals(FloatWidgetActivity.class.getName(), widget.getComponent().getClassName());
		FloatWidgetActivity activity = Robolectric.buildActivity(FloatWidgetActivity.class, widget).setup().get();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void widgetTakesScreenshotWithLogAndOpensGalleryAndCollect() throws Exception {
		final FloatWidgetActivity widget = openWidget();
		widget.floatWidget.findViewById(R.id.sns_feedback_float_screenshot_touch).performClick();
		HomeStartSupport.waitFor(() -> list(".jpg").length == 1 && list(".txt").length == 1 && widget.isReady);
		assertEquals(14 + 4, list(".jpg")[0].length());

		widget.floatWidget.findViewById(R.id.sns_feedback_float_brower).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(FeedbackBrowerActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(0, gallery.getIntExtra("galleryposition", -1));
		widget.floatWidget.findViewById(R.id.sns_feedback_float_insert_touch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent collect = shadowOf(app).getNextStartedActivity();
		assertEquals(CollectFeedBackInfoActivity.class.getName(), collect.getComponent().getClassName());
		assertTrue(collect.getBooleanExtra("fromScreenShot", false));
	}

	@Test
	public void fullFolderOpensTheBrowserInsteadOfCapturing() throws Exception {
		for (int i = 0; i < 18; i++) {
			jpg(new File(shots, "201612011200" + (10 + i) + ".jpg"));
		}
		FloatWidgetActivity widget = openWidget();
		widget.floatWidget.findViewById(R.id.sns_feedback_float_screenshot_touch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FeedbackBrowerActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(18, list(".jpg").length);
		HomeStartSupport.waitFor(() -> list(".txt").length == 1);
	}

	@Test
	public void editorPaintsInsertsAndDeletesWithConfirmation() throws Exception {
		File first = new File(shots, "20161201120010.jpg");
		File second = new File(shots, "20161201120011.jpg");
		jpg(first);
		jpg(second);
		FeedbackBrowerActivity editor = Robolectric.buildActivity(FeedbackBrowerActivity.class,
				new Intent(app, FeedbackBrowerActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.sns_feedback_preview_paint).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		editor.touchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		editor.touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 150, 0));
		editor.touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 150, 150, 0));
		editor.findViewById(R.id.sns_feedback_preview_insert).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent collect = shadowOf(editor).getNextStartedActivity();
		assertEquals(CollectFeedBackInfoActivity.class.getName(), collect.getComponent().getClassName());
		assertTrue(collect.getBooleanExtra("fromScreenShot", false));
		assertTrue(editor.isFinishing());
		assertTrue(redPixels(first) > 0);

		editor = Robolectric.buildActivity(FeedbackBrowerActivity.class, new Intent(app, FeedbackBrowerActivity.class))
				.setup().get();
		editor.findViewById(R.id.sns_feedback_preview_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		int ok = app.getString(R.string.ok).equals(confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString())
				? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
		confirm.getButton(ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(".jpg").length);
		assertFalse(editor.isFinishing());
	}

	private static int redPixels(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		Bitmap edited = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		int red = 0;
		for (int x = 0; x < edited.getWidth(); x++) {
			for (int y = 0; y < edited.getHeight(); y++) {
				int c = edited.getPixel(x, y);
				red += Color.red(c) > 180 && Color.green(c) < 100 ? 1 : 0;
			}
		}
		return red;
	}

	/** Text typed in word mode is drawn into the picture when Back leaves the box. */
	@Test
	public void editorSavesWrittenTextIntoThePicture() throws Exception {
		File picture = new File(shots, "20161201120010.jpg");
		jpg(picture);
		FeedbackBrowerActivity editor = Robolectric.buildActivity(FeedbackBrowerActivity.class,
				new Intent(app, FeedbackBrowerActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.sns_feedback_preview_word).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		editor.touchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
		editor.textInput.setText("Crash here");
		editor.textInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
		assertTrue(redPixels(picture) > 0);
	}

	@Test
	public void logCaptureReplacesTheLogOfTheSameMinute() throws Exception {
		SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
		for (int attempt = 0; attempt < 2; attempt++) {
			String now = minute.format(new Date());
			File old = new File(shots, now + "99.txt");
			old.createNewFile();
			new LogCollectThread(app).run();
			if (!now.equals(minute.format(new Date()))) {
				continue;
			}
			assertFalse(old.exists());
			String[] logs = list(".txt");
			assertEquals(1, logs.length);
			assertTrue(logs[0].startsWith(now));
			return;
		}
	}
}
