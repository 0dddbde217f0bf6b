package com.ralsadex.account.sync;

import static com.ralsadex.base.sync.PhoneSyncSupport.next;
import static com.ralsadex.base.sync.PhoneSyncSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.china.R;
import com.ralsadex.account.sync.base.SyncCallBack;
import com.ralsadex.account.sync.base.SyncControllerStub;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.PhotoSyncWorker;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.photo.monitor.PhotoObserviceService;
import com.ralsadex.account.sync.photo.protocol.RequestLockProvider;
import com.ralsadex.account.sync.photo.task.PhotoDownloadTask;
import com.ralsadex.account.sync.photo.task.PhotoRemoveTask;
import com.ralsadex.account.sync.photo.task.PhotoScanTask;
import com.ralsadex.account.sync.task.BaseTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.sync.SyncManager;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Album (photo) sync: SyncManagerServier bound as its client binds it, the photo engine, the
 * folder monitor and the server stand-in's albumsync endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSyncTest {
	private static int users;

	private StubServer server;
	private AccountContext app;
	private File camera;
	private ServiceController<SyncManagerServier> host;
	private ServiceController<PhotoObserviceService> monitor;
	private SyncControllerStub controller;
	private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * The client's callback, told of each status change.
	 */
	private final SyncCallBack callback = new SyncCallBackImpl();

	private class SyncCallBackImpl extends Binder implements SyncCallBack {
		@Override
		public void onResult(int code, String type) {
			results.add(code);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		app = (AccountContext) RuntimeEnvironment.getApplication();
		String user = "album" + (++users) + "@example.com";
		ResultEvent registered = (ResultEvent) next("Register", () -> new AccountHelper().register(user, 2, "secret1"));
		assertEquals(0, registered.errorCode);
		setWifi(true);
		camera = new File(DownloadUtils.getDcimPaths().get(0), "Camera");
		camera.mkdirs();
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.destroy();
		}
		if (monitor != null) {
			monitor.destroy();
		}
		executor.shutdownNow();
		SyncManager.getInstance().reset();
		StandIn.stopServer(server);
	}

	private void setWifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The host creates the service; the client binds it, registers its callback and switches
	 * photo sync on.
	 */
	private void bindAndStart() throws Exception {
		host = Robolectric.buildService(SyncManagerServier.class).create();
		Intent intent = new Intent(app, SyncManagerServier.class);
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), host.get().onBind(intent));
		app.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				controller = (SyncControllerStub) binder;
				controller.registerCallback("PHOTO_SYNC", callback);
				controller.startSync("PHOTO_SYNC");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(controller);
		runMonitor();
	}

	/**
	 * Hands the monitor service the start requests the engine sent it, as the host would.
	 */
	private void runMonitor() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (!PhotoObserviceService.class.getName().equals(started.getComponent().getClassName())) {
				continue;
			}
			if (monitor == null) {
				monitor = Robolectric.buildService(PhotoObserviceService.class, started).create();
			}
			monitor.withIntent(started).startCommand(0, 1);
		}
	}

	private static void picture(File file, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, rgb);
		file.getParentFile().mkdirs();
		assertTrue(ImageIO.write(image, "png", file));
	}

	private EntityManager<PhotoSyncData> rows() {
		return DownloadUtils.getEntityManagerFactory().getEntityManager(PhotoSyncData.class, null);
	}

	private PhotoSyncData row(String name) {
		for (PhotoSyncData data : rows().findAll()) {
			if (name.equals(data.fileName)) {
				return data;
			}
		}
		return null;
	}

	private boolean synced(String name, int localSatus) {
		PhotoSyncData data = row(name);
		return data != null && data.syncStatus == 4 && data.localSatus == localSatus;
	}

	private Map<String, byte[]> files() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		for (File f : camera.listFiles()) {
			files.put(f.getName(), Files.readAllBytes(f.toPath()));
		}
		return files;
	}

	/**
	 * Swaps this phone's pictures and photo records with those of the other phone kept in other.
	 */
	private void switchPhone(File otherCamera, List<PhotoSyncData> otherRows) throws Exception {
		controller.stopSync("PHOTO_SYNC");
		runMonitor();
		File stash = new File(camera.getParentFile().getParentFile(), "stash");
		stash.mkdirs();
		for (File f : camera.listFiles()) {
			Files.move(f.toPath(), new File(stash, f.getName()).toPath());
		}
		for (File f : otherCamera.listFiles()) {
			Files.move(f.toPath(), new File(camera, f.getName()).toPath());
		}
		for (File f : stash.listFiles()) {
			Files.move(f.toPath(), new File(otherCamera, f.getName()).toPath());
		}
		List<PhotoSyncData> mine = rows().findAll();
		rows().deleteAll();
		rows().saveOrUpdateAll(new ArrayList<PhotoSyncData>(otherRows));
		otherRows.clear();
		otherRows.addAll(mine);
		controller.startSync("PHOTO_SYNC");
		runMonitor();
	}

	@Test
	public void picturesOfOnePhoneReachTheOtherAndDeletionsFollow() throws Exception {
		picture(new File(camera, "a.png"), 0xff0000);
		bindAndStart();
		waitFor(() -> synced("a.png", 1));
		picture(new File(camera, "b.png"), 0x00ff00);
		waitFor(() -> synced("b.png", 1));
		Map<String, byte[]> phoneA = files();
		assertTrue(results.contains(8));

		File otherCamera = new File(camera.getParentFile().getParentFile(), "phoneB");
		otherCamera.mkdirs();
		picture(new File(otherCamera, "c.png"), 0x0000ff);
		List<PhotoSyncData> other = new ArrayList<PhotoSyncData>();
		switchPhone(otherCamera, other);
		waitFor(() -> synced("c.png", 1) && synced("a.png", 1) && synced("b.png", 1));
		assertArrayEquals(phoneA.get("a.png"), files().get("a.png"));
		assertArrayEquals(phoneA.get("b.png"), files().get("b.png"));
		Map<String, byte[]> phoneB = files();
		assertTrue(new File(camera, "b.png").delete());
		waitFor(() -> synced("b.png", 0));

		switchPhone(otherCamera, other);
		waitFor(() -> synced("c.png", 1) && synced("b.png", 0));
		assertFalse(new File(camera, "b.png").exists());
		assertArrayEquals(phoneB.get("c.png"), files().get("c.png"));
	}

	@Test
	public void syncWaitsForWifiAndStartsWhenItComes() throws Exception {
		setWifi(false);
		picture(new File(camera, "a.png"), 0xff0000);
		bindAndStart();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		assertNull(row("a.png"));
		setWifi(true);
		waitFor(() -> synced("a.png", 1));
	}

	private TaskResult scan(PhotoSyncWorker worker) throws Exception {
		return (TaskResult) executor.submit(new PhotoScanTask(executor, DownloadUtils.getDcimPaths(), worker)).get(10, TimeUnit.SECONDS);
	}

	@Test
	public void scanRecordsNewPicturesAndMarksChangedAndVanishedOnes() throws Exception {
		for (String name : new String[] {"a", "b", "c"}) {
			picture(new File(camera, name + ".png"), name.hashCode());
		}
		PhotoSyncWorker worker = new PhotoSyncWorker();
		scan(worker);
		PhotoSyncData a = row("a.png");
		assertTrue(a.isNeedUploadData());
		assertEquals("/Camera/a.png", a.fileSubpath);
		assertNotNull(a.syncId);
		for (PhotoSyncData data : rows().findAll()) {
			data.setUploadFinsihStatus();
			worker.save(data);
		}
		picture(new File(camera, "a.png"), 0x123456);
		assertTrue(new File(camera, "c.png").delete());
		picture(new File(camera, "d.png"), 0x654321);
		scan(worker);

		PhotoSyncData changed = row("a.png");
		assertTrue(changed.isNeedUploadData());
		assertEquals(a.syncId, changed.syncId);
		assertFalse(a.syncContentId.equals(changed.syncContentId));
		assertTrue(synced("b.png", 1));
		assertEquals(6, row("c.png").syncStatus);
		assertEquals(0, row("c.png").localSatus);
		assertTrue(row("d.png").isNeedUploadData());
		assertEquals(4, rows().findAll().size());
	}

	/**
	 * Asks for the lock as another phone of the account would.
	 */
	private int otherPhoneTakesLock() {
		RequestLockProvider provider = new RequestLockProvider(DownloadUtils.getAccountId(), DownloadUtils.getUserName());
		assertTrue(new RequestExecutor(provider).execute(true));
		return provider.getResponse().data.status;
	}

	private boolean run(BaseTask<PhotoSyncData> task) throws Exception {
		return ((TaskResult) executor.submit(task).get(10, TimeUnit.SECONDS)).success;
	}

	@Test
	public void lockInUseFailsTheRoundAndIsReleasedForTheNext() throws Exception {
		PhotoSyncWorker worker = new PhotoSyncWorker();
		assertEquals(1, otherPhoneTakesLock());
		assertFalse(run(new PhotoDownloadTask(executor, worker)));
		assertNull(worker.getSyncKey());

		assertTrue(run(new PhotoDownloadTask(executor, worker)));
		assertNotNull(worker.getSyncKey());
		assertEquals(-2, otherPhoneTakesLock());
		assertTrue(run(new PhotoRemoveTask(executor, worker)));
		assertNull(worker.getSyncKey());
		assertEquals(1, otherPhoneTakesLock());
	}

	@Test
	public void downloadsSkippedWithoutWifiDoNotHoldUpTheScan() throws Exception {
		PhotoSyncWorker worker = new PhotoSyncWorker();
		PhotoSyncData pending = new PhotoSyncData();
		pending.syncId = "p1";
		pending.fileName = "p.png";
		pending.fileSubpath = "/Camera/p.png";
		pending.filePath = new File(camera, "p.png").getPath();
		pending.url = server.getOrigin() + "/sync/albumsync/file/0/p1";
		pending.setNeedDownloadStatus();
		worker.save(pending);
		worker.setLocked(false);
		assertTrue(scan(worker).success);
		assertTrue(row("p.png").isNeedDownlaodData());
	}

	@Test
	public void fullCloudShowsTheNotificationAndKeepsThePicture() throws Exception {
		try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(camera, "big.gif"), "rw")) {
			big.setLength(1024L * 1024 * 1024 + 1);
		}
		bindAndStart();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.one_gb_is_full), shadowOf(shown).getContentText());
		assertEquals(6, row("big.gif").syncStatus);
	}

	private long syncedPictures() {
		return rows().findAll().stream().filter(d -> d.syncStatus == 4 && d.localSatus == 1).count();
	}

	/**
	 * One sync round brings all 51 pictures of another phone into DCIM, not only the album's first page of 50.
	 */
	@Test
	public void oneRoundDownloadsPicturesBeyondTheAlbumsFirstPage() throws Exception {
		for (int i = 1; i <= 51; i++) {
			picture(new File(camera, "p" + i + ".png"), i);
		}
		bindAndStart();
		waitFor(() -> syncedPictures() == 51);

		File otherCamera = new File(camera.getParentFile().getParentFile(), "phoneB");
		otherCamera.mkdirs();
		switchPhone(otherCamera, new ArrayList<PhotoSyncData>());
		// The round is due 5 s on; the clock then stands, so no later round can fetch what this one left.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		StandIn.waitFor(() -> syncedPictures() == 51);
		assertEquals(51, files().size());
	}
}
