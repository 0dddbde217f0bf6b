/*
 * Builds and creates folders under the feedback directory that AccountContext reports: outbox,
 * usercard and screenshot. createCurrentDir keeps a timestamped outbox subfolder in the static
 * currentDir and reuses it while that folder still exists; getZipPath and getDonePath name their
 * files after it, and OutboxHandler clears currentDir when it deletes the folder. These cached
 * values are static, so every caller in the process shares them.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 信息反馈模块 功能：outboxPath和usercardPath处理
 * 
 */
@SuppressLint("SimpleDateFormat")
public class FeedbackPaths {

	protected static String feedbackRoot = "";
	protected static String userCardDir = "";
	public static String outboxRoot = "";
	protected static String screenshotRoot = "";
	private static String zipFilePath = "";
	private static String doneFilePath = "";
	protected static String tempDir = "";
	public static String currentDir = "";
	public static String screenshotPath = "";

	/**
	 * Unlike getOutboxDir, this returns the outbox path without creating the folder.
	 */
	public static String getOutboxPath() {
		String feedbackDir = AccountContext.getInstance().getDirPath(
				DirType.feedback.getIndex());
		return feedbackDir + "/outbox";

	}

	public static String getUserCardPath(Context context) {
		String userCardPath = AccountContext.getInstance().getDirPath(
				DirType.feedback.getIndex()) + "/usercard";
		File file = new File(userCardPath);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return userCardPath;
	}

	public static String getOutboxDir(Context context) {
		String outboxPath = AccountContext.getInstance().getDirPath(
				DirType.feedback.getIndex()) + "/outbox";
		File file = new File(outboxPath);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return outboxPath;
	}

	public static String getScreenshotDir(Context context) {
		String screenshotPath = AccountContext.getInstance().getDirPath(
				DirType.feedback.getIndex()) + "/screenshot";
		File file = new File(screenshotPath);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return screenshotPath;
	}

	/**
	 * Calls createCurrentDir three times, and the first call may create the folder. The last 14
	 * characters are the timestamp, because the pattern yields 4+2+2+2+2+2 = 14 digits once dashes
	 * are removed. Example: an outbox/<14 digits> folder gives feedback/<14 digits>.zip, beside
	 * outbox rather than inside it.
	 */
	public static String getZipPath(Context context) {
		String feedbackDir = AccountContext.getInstance().getDirPath(
				DirType.feedback.getIndex());
		zipFilePath = feedbackDir
				+ File.separator
				+ createCurrentDir(context).substring(
						createCurrentDir(context).length() - 14,
						createCurrentDir(context).length()) + ".zip";
		return zipFilePath;
	}

	/**
	 * Uses the same naming as getZipPath with a .done extension, so both files share one timestamp
	 * while currentDir is unchanged.
	 */
	public static String getDonePath(Context context) {
		String feedbackDir = AccountContext.getInstance().getDirPath(
				DirType.feedback.getIndex());
		doneFilePath = feedbackDir
				+ File.separator
				+ createCurrentDir(context).substring(
						createCurrentDir(context).length() - 14,
						createCurrentDir(context).length()) + ".done";
		return doneFilePath;
	}

	public static String createCurrentDir(Context context) {
		// A cached folder is reused only if it still exists on disk; deleting it or clearing
		// currentDir makes the next call create a new one.
		if (currentDir != null && !"".equals(currentDir)
				&& new File(currentDir).exists()) {

		} else {
			String usercard = getUserCardPath(context);
			String outbox = getOutboxDir(context);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			// The timestamp has one-second precision, so two rebuilds within the same second get
			// the same name, and the exists check below then reuses that folder.
			String date = formatter.format(new Date(System.currentTimeMillis()))
					.replace("-", "");
			File fuser = new File(usercard);
			if (!fuser.exists()) {
				try {
					// mkdir is not recursive, but getUserCardPath and getOutboxDir above have
					// already run mkdirs for these same paths, so these checks normally find them
					// present.
					fuser.mkdir();
				} catch (Exception e) {
					Logger.error(e);
				}
			}

			File foutbox = new File(outbox);
			if (!foutbox.exists()) {
				try {
					foutbox.mkdir();
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			String newDir = outbox + File.separator + date;
			File file = new File(newDir);
			if (!file.exists()) {
				try {
					file.mkdir();
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			currentDir = newDir;
		}

		return currentDir;
	}

	/** 创建feedback截图路径 */
	public static String createScreenshotPath(Context context) {
		// Once screenshotPath is non-empty it is returned as is, without checking that the folder
		// still exists.
		if (screenshotPath.equals("")) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			String date = formatter.format(new Date(System.currentTimeMillis()))
					.replace("-", "");
			String usercard = getUserCardPath(context);
			// 确保Usercard文件夹存在
			File fuser = new File(usercard);
			if (!fuser.exists()) {
				try {
					fuser.mkdir();
				} catch (Exception e) {
					Logger.error(e);
				}
			}

			String screenshot = getScreenshotDir(context);
			// 确保screenshot文件夹存在
			File fscreen = new File(screenshot);
			if (!fscreen.exists()) {
				try {
					fscreen.mkdir();
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			screenshotPath = screenshot;
		}
		return screenshotPath;
	}

}
