package com.ralsadex.account.activity.sale.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.account.HomeStartSupport;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Feedback from Home's entry: the clause, the collect screen, the send by FTP (an Apache FtpServer
 * on 127.0.0.1:21, the port the code fixes), the outbox, its delete screen and the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
	private HomeStartSupport standIn;
	private Application app;
	private FtpServer ftp;
	private File ftpHome;

	@Before
	public void setUp() throws Exception {
		standIn = new HomeStartSupport();
		app = RuntimeEnvironment.getApplication();
		FeedbackPaths.currentDir = "";
		for (String dir : new String[] {FeedbackPaths.getOutboxDir(app), FeedbackPaths.getScreenshotDir(app)}) {
			deleteTree(new File(dir));
			new File(dir).mkdirs();
		}
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001234567890");
	}

	@After
	public void tearDown() {
		if (ftp != null) {
			ftp.stop();
		}
		standIn.stop();
	}

	private void startFtp() throws Exception {
		ftpHome = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("FTP_USER_PLACEHOLDER");
		user.setPassword("FTP_PASSWORD_PLACEHOLDER");
		user.setHomeDirectory(ftpHome.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static void jpg(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	private static void clickPositive() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Object controller = ReflectionHelpers.getField(dialog, "controller");
		((Button) ReflectionHelpers.getField(controller, "button2")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_content_message)).getText().toString();
	}

	private CollectFeedBackInfoActivity collect(Intent intent) {
		CollectFeedBackInfoActivity activity = Robolectric.buildActivity(CollectFeedBackInfoActivity.class, intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Fills the form over the images in the screenshot dir, sends it, checks the network prompt,
	 * confirms it (and the thank-you that mobile data adds) and runs the service it starts.
	 */
	private void send(String problem, int prompt) throws Exception {
		CollectFeedBackInfoActivity activity = collect(
				new Intent(app, CollectFeedBackInfoActivity.class).putExtra("fromScreenShot", true));
		activity.problemEdit.setText(problem);
		activity.emailEdit.setText("ann@example.com");
		activity.sendButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(prompt), message(ShadowDialog.getLatestDialog()));
		clickPositive();
		if (!activity.isFinishing()) {
			clickPositive();
		}
		assertTrue(activity.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FeedbackUploadService.class.getName(), start.getComponent().getClassName());
		FeedbackUploadService service = Robolectric.buildService(FeedbackUploadService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> outbox() {
		String[] names = new File(FeedbackPaths.getOutboxDir(app)).list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void clauseShowsUntilAcceptedThenHomeOpensTheFormDirectly() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.menu_gridview);
		HomeStartSupport.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount() && grid.getChildCount() > 0);
		View entry = grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.munu_icon);
		entry.performClick();
		Intent clause = shadowOf(home).getNextStartedActivity();
		assertEquals(FeedbackClauseActivity.class.getName(), clause.getComponent().getClassName());

		FeedbackClauseActivity page = Robolectric.buildActivity(FeedbackClauseActivity.class, clause).setup().get();
		((CheckBox) page.findViewById(R.id.sns_feedback_clause_choice)).setChecked(true);
		page.findViewById(R.id.accept_btn).performClick();
		assertEquals(CollectFeedBackInfoActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		entry.performClick();
		assertEquals(CollectFeedBackInfoActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void collectShowsThumbnailsChecksTheEmailAndKeepsTheDraft() throws Exception {
		File shots = new File(FeedbackPaths.getScreenshotDir(app));
		for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
			jpg(new File(shots, name));
		}
		Intent intent = new Intent(app, CollectFeedBackInfoActivity.class).putExtra("fromScreenShot", true);
		ActivityController<CollectFeedBackInfoActivity> controller =
				Robolectric.buildActivity(CollectFeedBackInfoActivity.class, intent).setup();
		CollectFeedBackInfoActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, activity.imagePaths.size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_info_imagepreviewfiveteen).getVisibility());
		assertFalse(activity.sendButton.isEnabled());
		// Turning the phone and back keeps the screen and its pictures.
		for (String qualifiers : new String[] {"land", "port"}) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			controller.configurationChange();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity == controller.get());
		assertEquals(3, shots.list().length);
		assertEquals(3, activity.imagePaths.size());

		activity.problemEdit.setText("Screen flickers");
		activity.emailEdit.setText("not-an-address");
		assertTrue(activity.sendButton.isEnabled());
		activity.sendButton.performClick();
		assertEquals(app.getString(R.string.sns_accountmanagement_email_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());

		controller.pause();
		assertEquals("Screen flickers", UserCenterPrefs.getString2(app, "suggestrecord"));
		assertEquals("not-an-address", UserCenterPrefs.getString2(app, "suggestemail"));
	}

	/** The delete button on a thumbnail removes the image that thumbnail shows, in both orientations. */
	@Test
	public void eachDeleteButtonRemovesItsOwnImage() throws Exception {
		File shots = new File(FeedbackPaths.getScreenshotDir(app));
		for (String qualifiers : new String[] {"port", "land"}) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
				jpg(new File(shots, name));
			}
			CollectFeedBackInfoActivity activity = collect(
					new Intent(app, CollectFeedBackInfoActivity.class).putExtra("fromScreenShot", true));
			assertEquals(4, activity.imagePaths.size());
			// Four images sit in thumbs 13 to 16 upright and 14 to 17 sideways, so thumb 15 shows
			// the third or the second.
			String shown = activity.imagePaths.get(qualifiers.equals("port") ? 2 : 1);
			activity.findViewById(R.id.feedback_info_browerbnfiveteen).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(qualifiers, new File(shown).exists());
			assertEquals(qualifiers, 3, shots.list().length);
			assertEquals(3, activity.imagePaths.size());
			deleteTree(shots);
			shots.mkdirs();
		}
	}

	@Test
	public void sendOverWifiUploadsTheZipAndItsDigestByFtpAndKeepsTheSentReport() throws Exception {
		startFtp();
		network(ConnectivityManager.TYPE_WIFI, true);
		UserCenterPrefs.putInt(app, "savefeedback", 1);
		jpg(new File(FeedbackPaths.getScreenshotDir(app), "camera1.jpg"));
		send("App crashes on start", R.string.sns_feedback_info_thankcontent_v2);
		HomeStartSupport.waitFor(() -> outbox().size() == 1 && outbox().get(0).startsWith("send"));

		File[] uploaded = ftpHome.listFiles();
		Arrays.sort(uploaded);
		assertEquals(2, uploaded.length);
		assertTrue(uploaded[0].getName(), uploaded[0].getName().matches("860001234567890_\\d{14}\\.done"));
		assertEquals(uploaded[0].getName().replace(".done", ".zip"), uploaded[1].getName());
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(uploaded[1].toPath()))) {
			sha1.append(String.format("%02x", b));
		}
		assertEquals(sha1 + "\n", new String(Files.readAllBytes(uploaded[0].toPath()), "UTF-8"));
		String[] kept = new File(FeedbackPaths.getOutboxDir(app), outbox().get(0)).list();
		Arrays.sort(kept);
		assertTrue(kept[0].endsWith(".xml"));
		assertEquals("camera1.jpg", kept[1]);
		for (String left : new File(FeedbackPaths.getOutboxDir(app)).getParentFile().list()) {
			assertFalse(left, left.endsWith(".zip") || left.endsWith(".done"));
		}
	}

	/** Sends without the FTP server up (mobile data, then roaming), and with no network at all. */
	@Test
	public void failedAndOfflineSendsWaitInTheOutboxAsFailed() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE, true);
		send("Lost my contacts", R.string.sns_feedback_info_phonenetworkconnection);
		HomeStartSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(FeedbackSendfailResponseDialog.class.getName(), prompt.getComponent().getClassName());
		assertEquals("Lost my contacts", prompt.getStringExtra("feedmessage"));
		Robolectric.buildActivity(FeedbackSendfailResponseDialog.class, prompt).setup();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, outbox().size());
		assertTrue(outbox().get(0).startsWith("fail"));

		UserCenterPrefs.putInt(app, "nosendfailremind", 1);
		FeedbackPaths.currentDir = "";
		Thread.sleep(1000);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
		send("Second try", R.string.sns_feedback_info_roamphonenetworkconnection);
		HomeStartSupport.waitFor(() -> outbox().size() == 2 && outbox().get(0).startsWith("fail"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		network(ConnectivityManager.TYPE_WIFI, false);
		FeedbackPaths.currentDir = "";
		Thread.sleep(1000);
		send("Offline", R.string.sns_feedback_info_nonetworkconnection);
		HomeStartSupport.waitFor(() -> outbox().size() == 3 && outbox().get(0).startsWith("fail"));
	}

	/** Writes one sent and one failed entry the way the upload service does; returns their dirs. */
	private File[] entries() throws Exception {
		FeedbackCollector collector = new FeedbackCollector(app);
		File sent = new File(FeedbackPaths.getOutboxDir(app), "send20260101100000");
		File failed = new File(FeedbackPaths.getOutboxDir(app), "fail20260102110000");
		sent.mkdirs();
		failed.mkdirs();
		jpg(new File(failed, "more20260102110000.jpg"));
		assertTrue(collector.submitDetailedReport(sent + "/20260101100000.xml", "0", "0", "Battery drains", "a@example.com", 1,
				"unknown", "unknown"));
		assertTrue(collector.submitReport(failed + "/20260102110000.xml", "0", "0", "No sound", "b@example.com", 1));
		return new File[] {sent, failed};
	}

	@Test
	public void outboxListsSentAndFailedEntriesAndReopensOneForResend() throws Exception {
		File[] entries = entries();
		FeedbackOutboxActivity outbox = Robolectric.buildActivity(FeedbackOutboxActivity.class).setup().get();
		ListView list = (ListView) outbox.findViewById(R.id.feedback_outbox_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		String[] states = new String[2];
		String[] problems = new String[2];
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			states[i] = ((TextView) row.findViewById(R.id.feedback_outbox_list_send_result)).getText().toString();
			problems[i] = ((TextView) row.findViewById(R.id.feedback_outbox_list_problem)).getText().toString();
		}
		int failedRow = problems[0].equals("No sound") ? 0 : 1;
		assertEquals("No sound", problems[failedRow]);
		assertEquals("Battery drains", problems[1 - failedRow]);
		assertEquals(app.getString(R.string.sns_feedback_outbox_report_failed), states[failedRow]);
		assertEquals(app.getString(R.string.sns_feedback_outbox_report_successed), states[1 - failedRow]);

		list.performItemClick(list.getChildAt(failedRow), failedRow, failedRow);
		Intent reopen = shadowOf(outbox).getNextStartedActivity();
		assertEquals(CollectFeedBackInfoActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("No sound", reopen.getStringExtra("outboxproblem"));
		assertEquals("b@example.com", reopen.getStringExtra("feedbackemail"));
		assertTrue(reopen.getBooleanExtra("fromOutBox", false));
		assertFalse(entries[1].exists());
		assertTrue(new File(FeedbackPaths.getScreenshotDir(app), "more20260102110000.jpg").exists());

		CollectFeedBackInfoActivity form = collect(reopen);
		assertEquals("No sound", form.problemEdit.getText().toString());
		assertEquals(1, form.imagePaths.size());
	}

	@Test
	public void deleteRemovesTickedEntriesThenAllAfterTheConfirm() throws Exception {
		File[] entries = entries();
		FeedbackDeleteOutboxActivity screen = Robolectric.buildActivity(FeedbackDeleteOutboxActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.feedback_delete_outbox_list);
		shadowOf(list).populateItems();
		int row = ReflectionHelpers.<List<String>>getField(screen, "outboxPaths").indexOf(entries[0].getPath());
		list.performItemClick(list.getChildAt(row), row, row);
		assertEquals("1", ((TextView) screen.findViewById(R.id.feedback_delete_outbox_count)).getText().toString());
		screen.findViewById(R.id.sns_feedback_delete_outbox_bin).performClick();
		assertFalse(entries[0].exists());
		assertEquals(1, outbox().size());

		screen.findViewById(R.id.feedback_delete_outbox_ll).performClick();
		assertTrue(((CheckBox) screen.findViewById(R.id.feedback_delete_outbox_title)).isChecked());
		screen.findViewById(R.id.sns_feedback_delete_outbox_bin).performClick();
		assertEquals(1, outbox().size());
		clickPositive();
		assertEquals(0, outbox().size());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void settingsStoreTheSaveChoiceAndTheStorageChoice() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		FeedbackSettingActivity settings = Robolectric.buildActivity(FeedbackSettingActivity.class).setup().get();
		CheckBox save = (CheckBox) settings.findViewById(R.id.save_report_checkbox);
		CheckBox phone = (CheckBox) settings.findViewById(R.id.phone_storage_checkbox);
		CheckBox external = (CheckBox) settings.findViewById(R.id.external_storage_checkbox);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.storage_container_ll).getVisibility());
		assertArrayEquals(new boolean[] {false, true, false},
				new boolean[] {save.isChecked(), phone.isChecked(), external.isChecked()});

		settings.findViewById(R.id.save_report_tv).performClick();
		assertTrue(save.isChecked());
		assertEquals(1, UserCenterPrefs.getIntOrZero(app, "savefeedback"));

		settings.findViewById(R.id.external_storage_container_ll).performClick();
		assertArrayEquals(new boolean[] {false, true}, new boolean[] {phone.isChecked(), external.isChecked()});
		assertTrue(UserCenterPrefs.getBoolean2(app, "storagelocation"));
		phone.setChecked(true);
		assertArrayEquals(new boolean[] {true, false}, new boolean[] {phone.isChecked(), external.isChecked()});
		assertFalse(UserCenterPrefs.getBoolean2(app, "storagelocation"));
	}
}
