/*
 * Runs an app upgrade on a background thread in stages: ask a remote provider for the latest
 * version, let a VersionChecker decide whether to take it, download the APK, then start
 * installation. The status field records the stage reached, so runUpgrade can enter its switch
 * part way and fall through to the later stages. Version info is written to a "new_version" file
 * in the cache directory in a versioned binary format and reloaded at construction, so a cached
 * version survives restarts. Callers hear of progress and results through the UpdateListener and
 * through NotificationCenter posts.
 */
package com.ralsadex.base.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.ralsadex.base.update.download.ApkDownloader;
import com.ralsadex.base.update.download.UcVersionDetector;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.IntBox;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.framework.directory.DirectoryProvider;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.BinaryIoUtils;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.framework.util.PreferenceStore;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * management the upgrade operation
 * 
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * Read once, when the singleton is built.
	 */
	Context context = KeyValueStore.getInstance().getContext();
	/**
	 * Stage marker read by runUpgrade: 0 or 1 detect, 2 check, 3 download, 4 downloaded; set by
	 * startUpgrade, detectVersion, checkVersion and downloadVersion.
	 */
	int status = 0;
	/**
	 * 上次自动检测的时间
	 * */
	long lastUpgradeTime = 0;
	/**
	 * Checked before each stage of runUpgrade and reset to false in its finally block.
	 */
	volatile boolean cancelled;
	/**
	 * 升级的动作
	 * */
	volatile int pendingAction;
	/**
	 * Set by startUpgrade before the thread starts, so a second call made before runUpgrade begins
	 * still sees a run in progress and only raises pendingAction.
	 */
	boolean updating;
	Thread updateThread;
	UpdateListener listener;
	/**
	 * Last detected or restored version; null when nothing valid is cached.
	 */
	NewVersionInfo currentVersion;
	VersionChecker versionChecker;
	UpdateInfoProvider versionDetector;
	DownloadCallback downloader;
	/**
	 * Used both as the preference key and as the name of the cache file holding the version info.
	 */
	private static final String KEY_VERSION = "new_version";
	private static final String KEY_CONFIRM_RESULT = "update_confirm_result";

	UpdateManager() {
		restoreVersionInfo();
	}

	/**
	 * get the singleton instance
	 * */
	public static UpdateManager getInstance() {
		return UpdateManagerHolder.instance;
	}

	/**
	 * Registered with NotificationCenter only while downloadVersion runs.
	 */
	private EventListener<UpdateTaskState> downloadListener = new UpdateEventHandler(
			this);

	/**
	 * Without a "dir" provider the APK goes to the external storage root; otherwise, for package
	 * name com.example, the path is <cache>/com.example.apk.
	 */
	private String getApkFilePath(String packageName) {
		String apkFile;
		DirectoryProvider dirProvider = (DirectoryProvider) KeyValueStore
				.getInstance().get("dir");
		if (dirProvider == null) {
			apkFile = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + packageName + ".apk";
		} else {
			String cacheDir = dirProvider.getPath(DirType.cache.getIndex());
			apkFile = cacheDir + File.separator + packageName + ".apk";
		}
		return apkFile;
	}

	/**
	 * 检查更新
	 * */
	private UpdateInfoResponse detectVersion() {
		// 去检测
		setStatus(1);
		// The detector is kept in versionDetector only for the length of the request and cleared
		// afterwards.
		UpdateInfoProvider detector = createVersionDetector();
		if (detector == null) {
			throw new IllegalStateException("cannot create version detector");
		}
		versionDetector = detector;
		UpdateInfoResponse response = detector.getVersionInfo();
		versionDetector = null;
		return response;
	}

	/**
	 * The leading number is the file format; only 2, the value writeVersionInfo writes, is
	 * accepted, and on a mismatch loadNewVersion deletes the file.
	 */
	private boolean readVersionInfo(InputStream in, NewVersionInfo newVersion)
			throws IOException {
		boolean result = false;
		// 读取版本号
		int version = (int) BinaryIoUtils.readNumber(in, true);

		// 比较版本, 版本号不同不加载
		if (version != 2) {
			Logger.error(TAG, "version(%d) not matched!", version);
			return false;
		}

		// 加载新版本信息
		newVersion.readFrom(in);
		result = true;
		return result;
	}

	private void setStatus(int _status) {
		status = _status;
	}

	/**
	 * Writes format number 2 ahead of the fields; changing the layout needs the check in
	 * readVersionInfo changed in step.
	 */
	private boolean writeVersionInfo(OutputStream out, NewVersionInfo newVersion)
			throws IOException {
		// 写文件版本
		BinaryIoUtils.writeNumber(out, 2L, true);

		newVersion.writeTo(out);
		return true;
	}

	/**
	 * 进度事件通知
	 * */
	final void notifyProgress(NewVersionInfo newVersion, int downloadedBytes) {
		// The field is read once into a local, so a concurrent setListener(null) cannot clear it
		// between the null check and the call.
		UpdateListener callback = listener;
		if (callback != null) {
			callback.onDownloadProgress(newVersion, downloadedBytes);
		}
	}

	final void notifyStateChanged(NewVersionInfo newVersion, int status) {
		UpdateListener callback = listener;
		if (callback != null) {
			callback.onDownloadResult(newVersion, status);
		}
	}

	/**
	 * The cases fall through on purpose: entering at 0 or 1 runs detect, check, download and
	 * install; entering at 3 starts at the download of currentVersion. Returns 0 after install, -5
	 * on cancel or when the checker answers 2, 3 when it answers 1, or the detector's or
	 * downloader's nonzero code.
	 */
	final int runUpgrade() {
		updating = true;
		int currentStatus = this.status;
		NewVersionInfo newVersion = currentVersion;
		try {
			switch (currentStatus) {
			case 0:
			case 1: {
				// 检测升级的动作
				if (cancelled) {
					return -5;
				}
				UpdateInfoResponse response = detectVersion();
				// Only error codes 1 and 2 drop the cached version and post an event with a null
				// version; other nonzero codes keep the cache.
				if (response.errorCode != 0) {
					if (response.errorCode == 2
							|| response.errorCode == 1) {
						currentVersion = null;
						clearSavedVersion();
						postProgressEvent(null, response.errorCode);
					}

					return response.errorCode;
				}
				newVersion = response.versionInfo;
				// same version as the cached one?
				if (newVersion.equals(currentVersion)) {
					// copy the old version data
					newVersion.copyFrom(currentVersion);
				} else {
					// targets are different, remove old targets
					clearSavedVersion();
				}
				// set as new version
				currentVersion = newVersion;

				// save the new version code
				PreferenceStore.put(context, KEY_VERSION,
						newVersion.fileType);
				// 当前获取版本的时间
				lastUpgradeTime = System.currentTimeMillis();
				// 会将此状态分发到调用层
				postProgressEvent(newVersion, 0);
				// fall through to the confirmation
			}
			case 2: {
				// 对比版本信息，是否是新版本
				if (cancelled) {
					return -5;
				}
				// A result of 1 or 2 ends the run here; any other value falls through to the
				// download.
				final int result = checkVersion(newVersion);
				// Saved before the result is acted on, so the updateFlag and timestamp set by
				// checkVersion persist even when the run stops.
				saveNewVersion(newVersion);
				if (result == 1) {
					// For versionCode 1 an IntBox holding 1 is posted here and again when the
					// download fails.
					if (newVersion.versionCode == 1) {
						IntBox box = new IntBox();
						box.value = 1;
						NotificationCenter.getInstance().post(box);
					}
					return 3;
				}
				if (result == 2) {
					return -5;
				}
				// fall through to the download
			}
			case 3: {
				if (cancelled) {
					return -5;
				}
				int downloadresult = downloadVersion(newVersion);
				if (downloadresult != 0) {
					if (newVersion.versionCode == 1) {
						IntBox box = new IntBox();
						box.value = 1;
						NotificationCenter.getInstance().post(box);
					}
					return downloadresult;
				}
				// A successful download breaks out to the final cancel check and installation.
				break;
			}
			// The download has already finished, so only installation remains.
			case 4: {
				break;
			}
			default:
				throw new IllegalStateException("invalid status");
			}
			if (cancelled) {
				return -5;
			}
			installApk(newVersion);
			return 0;
		} finally {
			// Runs on every exit, including exceptions thrown by detectVersion or downloadVersion.
			updating = false;
			cancelled = false;
		}
	}

	/**
	 * fileSizeBytes holds the time of the checker's last answer (set in checkVersion); 172800000
	 * ms is 48 hours, so an answer given 30 hours ago is not expired.
	 */
	private boolean isVersionExpired(NewVersionInfo newVersion) {
		return System.currentTimeMillis() - newVersion.fileSizeBytes >= 172800000L;
	}

	/**
	 * versionCode 2 or pendingAction 2 forces 3 without asking the checker. A recent answer of 1
	 * on an optional version with pendingAction 0 returns 2 unasked. Otherwise the checker's
	 * answer is stored in updateFlag and timestamped; with no checker set, result stays 2 and
	 * runUpgrade returns -5.
	 */
	private int checkVersion(NewVersionInfo newVersion) {
		setStatus(2);
		int result = 2;
		if (newVersion.versionCode == 2
				|| pendingAction == 2) {
			result = 3;
		} else if (newVersion.versionCode == 0
				&& newVersion.updateFlag == 1
				&& pendingAction == 0
				&& !isVersionExpired(newVersion)) {
			// optional upgrade answered recently: skip the checker
			result = 2;
		} else {
			VersionChecker checker = versionChecker;
			if (checker != null) {
				result = checker.compareVersion(newVersion);
				newVersion.updateFlag = result;
				newVersion.fileSizeBytes = System.currentTimeMillis();
			}
		}
		return result;
	}

	private UpdateInfoProvider createVersionDetector() {
		return new UcVersionDetector(context);
	}

	/**
	 * The listener is registered before handleDownload, so events posted while it runs reach
	 * UpdateEventHandler, and it is unregistered once handleDownload returns. Status moves to 4
	 * only on a zero result.
	 */
	private int downloadVersion(NewVersionInfo newVersion) {
		setStatus(3);
		int downloadresult;
		NotificationCenter.getInstance()
				.register(UpdateTaskState.class, downloadListener);
		DownloadItem item = buildDownloadTask(newVersion);
		DownloadCallback callback = createDownloader();
		if (callback == null) {
			throw new IllegalStateException("cannot create downloader");
		}
		downloader = callback;
		downloadresult = callback.handleDownload(item);
		NotificationCenter.getInstance().unregister(UpdateTaskState.class,
				downloadListener);
		if (downloadresult == 0) {
			setStatus(4);
		}
		downloader = null;
		return downloadresult;
	}

	private DownloadCallback createDownloader() {
		return new ApkDownloader();
	}

	/**
	 * checkStatus 2 carries the detection outcome; errorCode is 0 on success.
	 */
	void postProgressEvent(NewVersionInfo newVersion, int errorCode) {
		UpdateStatus notification = new UpdateStatus();
		notification.checkStatus = 2;
		notification.versionInfo = newVersion;
		notification.errorCode = errorCode;
		NotificationCenter.getInstance().post(notification);
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public void setVersionChecker(VersionChecker checker) {
		versionChecker = checker;
	}
	private void installApk(NewVersionInfo newVersion) {
		AppUtils.installApk(KeyValueStore.getInstance().getContext(),
				newVersion.fileName);
	}

	final void notifyReady(NewVersionInfo newVersion) {
		UpdateListener callback = listener;
		if (callback != null) {
			callback.onVersionChecked(newVersion);
		}
	}

	/**
	 * Action 0 is refused with 5 if the last successful detection was under 86400000 ms (24 hours)
	 * ago. During a run, a larger action replaces pendingAction and returns 0, otherwise 4; for
	 * example pendingAction 0 raised to 2 makes a later checkVersion force the download. Without
	 * network, -6.
	 */
	public int startUpgrade(int action) {
		int result = 0;
		Logger.debug(TAG, "startUpgrade action = %d", action);
		if (action == 0
				&& ((System.currentTimeMillis() - lastUpgradeTime) < 86400000L)) {
			Logger.info(TAG, "auto upgrade too frequently");
			result = 5;
		} else {
			if (updating) {
				Logger.error(TAG, "already updating...");
				if (pendingAction < action) {
					pendingAction = action;
				} else {
					result = 4;
				}
			} else {
				if (!NetworkHelper.getInstance().isNetworkAvailable()) {
					Logger.error(TAG, "network unavailable");
					result = -6;
				} else {
					pendingAction = action;
					Logger.info(TAG, "start upgrading...");
					updating = true;
					// resume the download of the cached version
					if (action == 2
							&& currentVersion != null) {
						setStatus(3);
					} else {
						setStatus(0);
					}
					Runnable task = new UpdateTask(this);
					Thread thread = new Thread(task);
					thread.setName("update");
					updateThread = thread;
					thread.start();
				}
			}
		}
		return result;
	}
	/**
	 * fileType holds the offered version code; for example 120 against an installed 118 gives
	 * true.
	 */
	public boolean hasNewerVersion() {
		if (currentVersion == null || currentVersion.fileType == 0) {
			return false;
		}
		int newVersion = currentVersion.fileType;
		PackageManager packageManager = context.getPackageManager();
		try {
			return newVersion > packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException unused) {
			return false;
		}
	}

	/**
	 * Overwrites <cache>/new_version; returns false when there is no dir provider, the cache path
	 * is empty or writing fails.
	 */
	protected boolean saveNewVersion(NewVersionInfo newVersion) {
		Logger.debug(TAG, "saveNewVersionInfo");
		boolean result = false;
		DirectoryProvider dirProvider = (DirectoryProvider) KeyValueStore
				.getInstance().get("dir");
		if (dirProvider == null) {
			return false;
		}
		Logger.verbose(TAG, "check cache dictrory");
		String cacheDir = dirProvider.getPath(DirType.cache.getIndex());
		if (TextUtils.isEmpty(cacheDir)) {
			Logger.error(TAG, "not found cache directory");
			return false;
		}
		Logger.verbose(TAG, "cache dictrory path got");

		File dir = new File(cacheDir);
		if (!dir.exists()) {
			FileUtils.createDirectory(cacheDir);
		}
		Logger.verbose(TAG, "start save to file...");
		String sysFile = cacheDir + File.separator + KEY_VERSION;
		File file = new File(sysFile);
		FileOutputStream out = null;
		BufferedOutputStream bufferOut = null;

		try {
			out = new FileOutputStream(file);
			bufferOut = new BufferedOutputStream(out);
			result = writeVersionInfo(bufferOut, newVersion);
			bufferOut.flush();
		} catch (FileNotFoundException e) {
			Logger.logException(e);
		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			if (bufferOut != null) {
				try {
					bufferOut.close();
				} catch (IOException e) {

				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {

				}
			}
		}
		return result;
	}

	/**
	 * checkStatus 3 marks the start of a download of this version.
	 */
	void postReadyEvent(NewVersionInfo newVersion) {
		UpdateStatus notification = new UpdateStatus();
		notification.checkStatus = 3;
		notification.versionInfo = newVersion;
		NotificationCenter.getInstance().post(notification);
	}

	/**
	 * After reading, the data is kept only if packageName, a positive fileType and checksum (used
	 * as the download URL) are present, the package matches this app, and fileType exceeds the
	 * installed versionCode. Otherwise the file is deleted and false returned. If the package
	 * lookup throws, the data is kept.
	 */
	protected boolean loadNewVersion(NewVersionInfo newVersion) {
		boolean result = true;
		DirectoryProvider dirProvider = (DirectoryProvider) KeyValueStore
				.getInstance().get("dir");
		if (dirProvider == null) {
			return false;
		}
		String cacheDir = dirProvider.getPath(DirType.cache.getIndex());
		if (TextUtils.isEmpty(cacheDir)) {
			Logger.error(TAG, "not found cache directory");
			return false;
		}
		String sysFile = cacheDir + File.separator + KEY_VERSION;
		File file = new File(sysFile);
		if (!file.exists()) {
			Logger.error(TAG, "none new version data");
			return false;
		}

		FileInputStream in = null;
		BufferedInputStream bufferIn = null;
		try {
			in = new FileInputStream(file);
			bufferIn = new BufferedInputStream(in,
					2048);
			result = readVersionInfo(bufferIn, newVersion);
		} catch (FileNotFoundException e) {
			Logger.logException(e);
			result = false;
		} catch (IOException e) {
			Logger.logException(e);
			result = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {

				}
			}
			if (bufferIn != null) {
				try {
					bufferIn.close();
				} catch (IOException e) {

				}
			}
		}
		// 走到这里说明，本地存了一份新版本的文件
		if (result) {
			// 保存在本地的文件，我要安装这个新版本，这些参数必须有
			if (TextUtils.isEmpty(newVersion.packageName)
					|| newVersion.fileType <= 0
					|| TextUtils.isEmpty(newVersion.checksum)) {
				Logger.error(TAG,
						"apkName or version or url is invalid");
				result = false;
			} else {
				if (!context.getPackageName()
						.equals(newVersion.packageName)) {
					Logger.error(TAG,
							"apkName(%s) not match the current app",
							newVersion.packageName);
					result = false;
				} else {
					PackageManager packageManager = context
							.getPackageManager();
					PackageInfo packageInfo;
					try {
						packageInfo = packageManager
								.getPackageInfo(context.getPackageName(), 0);
						if (packageInfo.versionCode >= newVersion.fileType) {
							Logger.error(TAG,
									"version code(%d) is lower than current version",
									newVersion.fileType);
							result = false;
						}
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}
		}

		if (!result) {
			file.delete();
		}
		return result;
	}

	/**
	 * When nothing valid can be loaded, the saved preferences and file are reset so no stale state
	 * remains.
	 */
	void restoreVersionInfo() {
		lastUpgradeTime = 0;
		NewVersionInfo newVersion = new NewVersionInfo();
		if (loadNewVersion(newVersion)) {
			currentVersion = newVersion;
		} else {
			clearSavedVersion();
		}
	}

	/**
	 * createTime holds the bytes on disk, fileLength the total and forceLevel the percent. If the
	 * file is 300 bytes but 500 were recorded, createTime becomes 300 and the rest resets to 0. If
	 * 500 are on disk, recorded and expected, the task is marked 100 percent complete. A missing
	 * file resets all three.
	 */
	DownloadItem buildDownloadTask(NewVersionInfo newVersion) {
		if (!TextUtils.isEmpty(newVersion.fileName)) {
			File apkFile = new File(newVersion.fileName);
			if (!apkFile.exists()) {
				newVersion.fileLength = 0;
				newVersion.createTime = 0;
				newVersion.forceLevel = 0;
			} else {
				long apkFileSize = apkFile.length();
				if (newVersion.createTime != apkFileSize) {
					newVersion.createTime = apkFileSize;
					newVersion.fileLength = 0;
					newVersion.forceLevel = 0;
				} else {
					if (newVersion.fileLength >= newVersion.createTime
							&& newVersion.createTime > 0) {
						newVersion.fileLength = newVersion.createTime;
						newVersion.forceLevel = 100;
					}
				}
			}
		} else {
			newVersion.fileName = getApkFilePath(newVersion.packageName);
			newVersion.createTime = 0;
			newVersion.fileLength = 0;
			newVersion.forceLevel = 0;
		}
		DownloadItem task = new DownloadItem();
		task.targetFile = new File(newVersion.fileName);
		task.downloadedBytes = newVersion.createTime;
		task.totalBytes = newVersion.fileLength;
		task.tag = newVersion;
		// The checksum field serves as the download URL.
		task.downloadUrl = newVersion.checksum;
		return task;
	}
	/**
	 * The preferences are reset even when no dir provider is available and the file cannot be
	 * found.
	 */
	public void clearSavedVersion() {
		PreferenceStore.put(context, KEY_VERSION, 0);
		PreferenceStore.put(context, KEY_CONFIRM_RESULT, false);
		DirectoryProvider dirProvider = (DirectoryProvider) KeyValueStore
				.getInstance().get("dir");
		if (dirProvider == null) {
			return;
		}
		String cacheDir = dirProvider.getPath(DirType.cache.getIndex());
		if (TextUtils.isEmpty(cacheDir)) {
			Logger.error(TAG, "not found cache directory");
			return;
		}
		String sysFile = cacheDir + File.separator + KEY_VERSION;
		File file = new File(sysFile);
		if (file.exists()) {
			file.delete();
		}
	}
}
