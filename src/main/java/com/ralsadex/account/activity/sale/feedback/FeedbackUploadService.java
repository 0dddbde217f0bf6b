/*
 * Gathers crash or ANR log files into a per-start directory and tells the Handler whether to
 * upload now or wait. onStartCommand reads the intent extras into package-visible fields and fills
 * defaults. When crashupload is 2 it copies the error, trace and event files, then stamps a
 * timestamp and posts 1216 or 1213 to FeedbackUploadHandler. startUpload passes this service to
 * FeedbackUploadTask on a new thread, so the handler and the task share state through these
 * fields.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.activity.sale.util.FileCopier;
import com.ralsadex.account.activity.sale.util.FtpUtil;
import com.ralsadex.account.base.BaseService;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FeedbackUploadService extends BaseService {
	/**
	 * Taken from the crashoranr extra; the value ANR adds the system trace file, and it stands in
	 * for feedbackContent when that extra is missing.
	 */
	private String crashOrAnr;
	
	/**
	 * From the crashupload extra, 0 when absent; 2 turns on log copying and the upload-now-or-wait
	 * choice in onStartCommand.
	 */
	int crashUploadFlag;
	
	/**
	 * From the feedbackupload extra; 1 posts 1216, but it is checked only when crashUploadFlag is
	 * not 2.
	 */
	int feedbackUploadFlag;
	
	FtpUtil uploadConfig = null;
	
	String logDirectory;
	
	/**
	 * Set from FeedbackPaths.createCurrentDir on every start command; copied logs go here, and
	 * feedbackFilePath holds the same path.
	 */
	String zipPath;
	
	String feedbackFilePath;
	
	String donePath;
	
	String processName;
	
	String appVersion;
	
	String timestamp;
	
	FileInputStream logInputStream;
	
	private final int requestCode = 15335;
	
	String feedbackContent;
	
	FeedbackCollector sender;
	
	boolean isSending;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new FeedbackUploadHandler(this);
	
	FeedbackOutboxLoader logPathHelper;
	
	String feedbackMessage = null;
	
	String feedbackEmail = null;
	
	int noNetwork;	
	
	String[] keys;
	
	int pendingType;
	
	String deviceInfo;
	
	String networkInfo;
	
	/**
	 * Opens and closes a stream on the zip path, logging a missing file, then starts
	 * FeedbackUploadTask on a new thread whether or not the file exists.
	 */
	public void startUpload() {
		try {
			String outboxPath = FeedbackPaths.getZipPath(this);
			File outboxFile = new File(outboxPath);
			logInputStream = new FileInputStream(outboxFile);
		} catch (FileNotFoundException e) {
		    Logger.logException(e);
		} finally {
			try {
				if (logInputStream != null) {
					logInputStream.close();
				}
			} catch (Exception ex) {
                Logger.logException(ex);
			}
		}
		new Thread(new FeedbackUploadTask(this)).start();
	}
	
	/**
	 * newName is treated as a full path, not a name inside the outbox; File.renameTo signals
	 * failure by returning false rather than throwing.
	 */
	public void renameLogFile(String newName) {
		String outboxPath = logPathHelper.getOutboxDir();
		File oldOutFile = new File(outboxPath);
		File newOutFile = new File(newName);
		oldOutFile.renameTo(newOutFile);
	}
	
	/**
	 * Builds separator + device ID + "_" + 14 digits + ".zip"; removing the dashes from
	 * yyyy-MM-dd-HH-mm-ss gives the same digits as yyyyMMddHHmmss.
	 */
	public String buildZipFileName() {
		TelephonyManager manager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
		String serialNumber = manager.getDeviceId().toString();
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis())).replace("-", "");
		return File.separator + serialNumber + "_" + timeStamp + ".zip";
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override   
	public int onStartCommand(Intent intent, int flags, int startId) {
		logPathHelper = new FeedbackOutboxLoader(this);
		sender = new FeedbackCollector(this);
		zipPath = FeedbackPaths.createCurrentDir(this);
		feedbackFilePath = zipPath;
		logDirectory = FeedbackPaths.getOutboxDir(this);
		// With a null intent no extras are read, so the flags keep their earlier values (0 on a
		// first start) and those decide the message below.
		if (intent != null) {
			String errorFileName = intent.getStringExtra("error_logFileName");
			feedbackMessage = intent.getStringExtra("feedbackmessage");
			feedbackEmail = intent.getStringExtra("feedbackEmail");
			feedbackUploadFlag = intent.getIntExtra("feedbackupload", 0);
			crashUploadFlag = intent.getIntExtra("crashupload", 0);
			noNetwork = intent.getIntExtra("no_network", 0);
			crashOrAnr = intent.getStringExtra("crashoranr");
			processName = intent.getStringExtra("process_name");
			appVersion = intent.getStringExtra("app_version");
			feedbackContent = intent.getStringExtra("crashfeedbackcontent");
			if (feedbackContent == null) {
				feedbackContent = crashOrAnr;
			}
			if (processName == null) {
				processName = "unknown";
			}
			if (appVersion == null) {
				appVersion = "unknown";
			}
			String eventFileName = intent.getStringExtra("error_eventlogFileName");
			// Copies happen only for a crash upload that names an error file; the event log is
			// optional and is copied only when its extra is present.
			if (crashUploadFlag == 2 && errorFileName != null && ! errorFileName.equals("") && ! errorFileName.equals("")) {
				File errorFile = new File(errorFileName);
				File traceFile = new File("/data/anr/traces.txt");
				File outfile = new File(zipPath);
				File eventFile = null;
				if (eventFileName != null) {
					eventFile = new File(eventFileName);
				}
				// One try covers all three copies, so an exception in an earlier copy skips the
				// later ones.
				try {
					// Each file is capped at 220 * 1024 = 225,280 bytes; a larger file is skipped
					// with no log entry.
					if (errorFile.exists() && errorFile.length() <= 220 * 1024) {
						FileCopier.copyFile(errorFile, outfile);
					}
					if (traceFile.exists() && crashOrAnr.equals("ANR")) {
						if (traceFile.length() <= 220 * 1024) {
							FileCopier.copyFile(traceFile, outfile);
						}
					}
					if (eventFile != null && eventFile.exists() && eventFile.length() <= 220 * 1024) {
						FileCopier.copyFile(eventFile, outfile);
					}
				} catch (Exception e) {
                    Logger.logException(e);
				}
			}
		}
		@SuppressLint("SimpleDateFormat") SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		long currentTime = System.currentTimeMillis();
		timestamp = nameFormat.format(new Date(currentTime));
		boolean isNetworkAvaliable = NetworkHelper.getInstance().isNetworkAvailable();
		// A crash upload posts 1216 when the network is up and 1213 otherwise; a feedback upload
		// posts 1216 without checking the network; with neither flag set nothing is posted.
		if (crashUploadFlag == 2) {
			if (isNetworkAvaliable == true) {
				handler.sendEmptyMessage(1216);
			} else {
				handler.sendEmptyMessage(1213);
			}
		} else if (feedbackUploadFlag == 1) {
			handler.sendEmptyMessage(1216);
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// unless new start requests are pending.
		return START_NOT_STICKY;
	}
}
