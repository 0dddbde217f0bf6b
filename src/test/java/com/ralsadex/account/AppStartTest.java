package com.ralsadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsadex.account.activity.guide.GuideActivity;
import com.ralsadex.account.activity.guide.WelcomeActivity;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.china.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: the server stand-in comes up, the launcher activity starts as on a first start, and
 * each screen on the way to home has its texts printed and a PNG written under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
	private HomeStartSupport standIn;

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void theAppStartsToItsFirstScreen() throws Exception {
		standIn = new HomeStartSupport();
		System.out.println("server stand-in at " + standIn.server.getOrigin());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Dialog consent = ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());
		show("1-welcome", welcome, consent);

		consent.findViewById(R.id.dialog_button2).performClick();
		Intent next = HomeStartSupport.nextStarted(welcome);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		show("2-guide", guide, null);

		guide.getWindow().getDecorView().findViewById(R.id.start_btn).performClick();
		next = HomeStartSupport.nextStarted(guide);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		GridView menu = (GridView) home.findViewById(R.id.menu_gridview);
		HomeStartSupport.waitFor(() -> menu.getChildCount() > 0);
		// The menu's items fade in one after another (about a second) before the picture is taken.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		List<String> texts = show("3-home", home, null);
		assertTrue(texts.contains(home.getString(R.string.app_name)));
		assertTrue(texts.contains(((TextView) home.findViewById(R.id.login_btn)).getText().toString()));
	}

	/**
	 * Prints the texts shown on the activity (and the dialog over it) and writes them as a PNG.
	 */
	private static List<String> show(String name, Activity activity, Dialog dialog) throws Exception {
		View decor = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(decor, texts);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			collect(top, texts);
			canvas.drawColor(0x99000000);
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
