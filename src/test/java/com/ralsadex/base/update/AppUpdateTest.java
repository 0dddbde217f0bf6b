package com.ralsadex.base.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralsadex.account.HomeStartSupport;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.update.download.ApkDownloader;
import com.ralsadex.base.update.download.UcVersionDetector;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.framework.directory.DirectoryProvider;
import com.ralsadex.stub.server.HomeEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The app update: checked on Home's resume, offered, downloaded from the stand-in (resuming a
 * partial file) and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private HomeStartSupport standIn;
	private Application app;
	private String pkg;

	@Before
	public void setUp() throws Exception {
		standIn = new HomeStartSupport();
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	private Dialog prompt() throws Exception {
		HomeStartSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void homeOffersANewerVersionDownloadsItAndHandsItToTheInstaller() throws Exception {
		HomeEndpoints.Release release = standIn.home.publish(pkg, 2, "2.0", false, 300 * 1024);
		Robolectric.buildActivity(HomeActivity.class).setup();
		Dialog offer = prompt();
		String message = ((TextView) offer.findViewById(R.id.dialog_content_message)).getText().toString();
		assertTrue(message, message.contains("2.0(0.3M)"));
		assertTrue(shadowOf(offer).isCancelable());
		offer.findViewById(R.id.dialog_button2).performClick();

		final Intent[] install = new Intent[1];
		HomeStartSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		String updateDir = ((DirectoryProvider) KeyValueStore.getInstance().get("dir")).getPath(DirType.cache.getIndex());
		assertEquals(new File(updateDir, pkg + ".apk"), apk);
		assertArrayEquals(release.apk, java.nio.file.Files.readAllBytes(apk.toPath()));
		assertTrue(UpdateManager.getInstance().hasNewerVersion());
		shadowOf(Looper.getMainLooper()).idle();
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
		Intent complete = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE", complete.getAction());
		assertEquals(apk.getPath(), complete.getStringExtra("path"));
	}

	@Test
	public void aForcedUpdateCannotBeCancelledAndIsAskedAgain() throws Exception {
		standIn.home.publish(pkg, 3, "3.0", true, 300 * 1024);
		Robolectric.buildActivity(HomeActivity.class).setup();
		Dialog offer = prompt();
		assertFalse(shadowOf(offer).isCancelable());
		assertEquals(app.getString(R.string.update_notification_tips),
				((TextView) offer.findViewById(R.id.dialog_content_message)).getText().toString());
		offer.findViewById(R.id.dialog_button1).performClick();
		UpdateManager manager = UpdateManager.getInstance();
		HomeStartSupport.waitFor(() -> !manager.updating);

		ShadowDialog.reset();
		manager.lastUpgradeTime = 0;
		assertEquals(0, manager.startUpgrade(0));
		prompt().findViewById(R.id.dialog_button1).performClick();
		HomeStartSupport.waitFor(() -> !manager.updating);
	}

	@Test
	public void onlyANewerVersionOfThisAppIsOffered() throws Exception {
		assertEquals(1, new UcVersionDetector(app).getVersionInfo().errorCode);
		standIn.home.publish(pkg, 1, "1.0", false, 300 * 1024);
		assertEquals(2, new UcVersionDetector(app).getVersionInfo().errorCode);
		standIn.home.publish("com.example.other", 9, "9.0", false, 300 * 1024);
		assertEquals(2, new UcVersionDetector(app).getVersionInfo().errorCode);
		standIn.home.publish(pkg, 2, "2.0", true, 300 * 1024);
		UpdateInfoResponse newer = new UcVersionDetector(app).getVersionInfo();
		assertEquals(0, newer.errorCode);
		assertEquals(2, newer.versionInfo.fileType);
		assertEquals(1, newer.versionInfo.versionCode);
	}

	@Test
	public void downloadResumesAfterTheBytesAlreadyThere() throws Exception {
		HomeEndpoints.Release release = standIn.home.publish(pkg, 2, "2.0", false, 300 * 1024);
		NewVersionInfo info = new UcVersionDetector(app).getVersionInfo().versionInfo;
		File target = new File(app.getCacheDir(), "partial.apk");
		byte[] kept = new byte[100000];
		Arrays.fill(kept, (byte) 0x55);
		RandomAccessFile file = new RandomAccessFile(target, "rw");
		file.setLength(release.apk.length);
		file.write(kept);
		file.close();

		DownloadItem item = new DownloadItem();
		item.downloadUrl = info.checksum;
		item.targetFile = target;
		item.tag = info;
		// the names are crossed (downloaded bytes in totalBytes), as ApkDownloader reads them
		item.downloadedBytes = release.apk.length;
		item.totalBytes = kept.length;
		assertEquals(0, new ApkDownloader().handleDownload(item));

		byte[] got = java.nio.file.Files.readAllBytes(target.toPath());
		assertArrayEquals(kept, Arrays.copyOf(got, kept.length));
		assertArrayEquals(Arrays.copyOfRange(release.apk, kept.length, release.apk.length),
				Arrays.copyOfRange(got, kept.length, got.length));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
