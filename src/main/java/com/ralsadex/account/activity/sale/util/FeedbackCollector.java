/*
 * Supports the feedback screens. It writes XML reports through DeviceInfoCollector, zips the files
 * in the current feedback directory, opens the FTP upload through an FtpUtil the caller supplies,
 * and builds signed request parameters. It also holds helpers for scaling pictures:
 * decodeScaledBitmap picks a transform from createTransformMatrix by screen width, and the two
 * scaleMatrixForResolution methods append a scale that maps a source size to a target size chosen
 * by screen height. The scale fields are fixed factors that only createTransformMatrix reads, and
 * the outbox loader created in the constructor supplies the folder for listJpgPaths.
 */
package com.ralsadex.account.activity.sale.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ralsadex.account.activity.sale.feedback.FeedbackOutboxLoader;
import com.ralsadex.account.activity.sale.feedback.FeedbackPaths;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.UrlResolver;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackCollector {
	StationDialer stationDialer;
	private Context context;
	private FeedbackOutboxLoader feedbackStorage;
	private float scaleLargeX = 4f, scaleLargeY = 4f;
	private float scaleSmallX = 0.25f, scaleSmallY = 0.25f;
	private float scaleMediumX = 2f, scaleMediumY = 2f;
	private float scaleHalfX = 0.5f, scaleHalfY = 0.5f;

	public FeedbackCollector(Context context) {
		this.context = context;
		feedbackStorage = new FeedbackOutboxLoader(this.context);
		stationDialer = new StationDialer();
	}

	/**
	 * check the IMEI code has been uploaded
	 */
	public static boolean hasUploadedImei(Context context) {
		// Returns true when the stored upload flag is set or when the properties file holds a
		// non-empty key_upload_time. Because the lookup defaults to the empty string, an absent
		// key counts as not uploaded.
		boolean isImeiUploaded = UserCenterPrefs.getBoolean2(context,
				"keyuploadimei");
		String lastTime = AppUtils.getPropertyFromFile(
				"key_upload_time", "",
				".dogsent.properties");
		boolean hasLastTime = false;
		if (!"".equals(lastTime)) {
			hasLastTime = true;
		}
		return isImeiUploaded || hasLastTime;
	}

	/**
	 * Spreads connections across host names using the current millisecond count modulo 5. A
	 * remainder of 0 uses the base name, and a remainder of 1 to 4 puts that digit after "sw-pkg".
	 * The name is passed through UrlResolver as an ftp URL, and only its host part is returned.
	 */
	private final static String buildServerHost() {
		long spread = System.currentTimeMillis() % 5;
		StringBuilder sb = new StringBuilder();
		sb.append("sw-pkg");
		if (spread != 0) {
			sb.append(spread);
		}
		sb.append(".feedback-upload.example");
		return Uri.parse(UrlResolver.resolve("ftp://" + sb + "/")).getHost();
	}

	public int dpToPx(int dp, Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5 px.
		int px = (int) ((dp * displayMetrics.density) + 0.5f);
		return px;
	}

	public int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Widths 1920 and 1080 apply the 4x matrix, widths 1280, 720 and 540 apply the 2x matrix,
	 * width 480 returns the decoded bitmap unchanged, and any other width returns null.
	 */
	public Bitmap decodeScaledBitmap(byte[] imgPart, int width) {
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeByteArray(imgPart, 0, imgPart.length);
		Bitmap decoded = bitmap;
		bitmap = null;
		switch (width) {
		case 1920:
			bitmap = Bitmap.createBitmap(decoded, 0, 0,
					decoded.getWidth(), decoded.getHeight(),
					createTransformMatrix(1), true);
			break;
		case 1080:
			bitmap = Bitmap.createBitmap(decoded, 0, 0,
					decoded.getWidth(), decoded.getHeight(),
					createTransformMatrix(1), true);
			break;
		case 1280:
			bitmap = Bitmap.createBitmap(decoded, 0, 0,
					decoded.getWidth(), decoded.getHeight(),
					createTransformMatrix(2), true);
			break;
		case 720:
			bitmap = Bitmap.createBitmap(decoded, 0, 0,
					decoded.getWidth(), decoded.getHeight(),
					createTransformMatrix(2), true);
			break;
		case 540:
			bitmap = Bitmap.createBitmap(decoded, 0, 0,
					decoded.getWidth(), decoded.getHeight(),
					createTransformMatrix(2), true);
			break;
		case 480:
			bitmap = decoded;
			break;
		default:
			break;
		}
		return bitmap;
	}

	/**
	 * Code 1 scales by 4, code 2 by 2, code 6 by a quarter and code 7 by a half. Codes 0 and 3
	 * rotate by 90 and 270 degrees, and unknown codes give the identity matrix.
	 */
	public Matrix createTransformMatrix(int dataType) {
		Matrix matrix;
		switch (dataType) {
		case 1:
			matrix = new Matrix();
			matrix.setScale(scaleLargeX, scaleLargeY);
			break;
		case 2:
			matrix = new Matrix();
			matrix.setScale(scaleMediumX, scaleMediumY);
			break;
		case 7:
			matrix = new Matrix();
			matrix.setScale(scaleHalfX, scaleHalfX);
			break;
		case 6:
			matrix = new Matrix();
			matrix.setScale(scaleSmallX, scaleSmallY);
			break;
		case 4:
			matrix = new Matrix();
			matrix.setScale(scaleHalfX, scaleHalfY);
			matrix.setRotate(270);
			break;

		case 0:
			matrix = new Matrix();
			matrix.setRotate(90);
			break;

		case 3:
			matrix = new Matrix();
			matrix.setRotate(270);
			break;
		case 5:
			matrix = new Matrix();
			matrix.setScale(scaleSmallX, scaleSmallY);
			matrix.setRotate(270);
			break;
		default:
			matrix = new Matrix();
			break;
		}
		return matrix;
	}

	/**
	 * height selects the target size, and widPix and higPix give the source size. The chosen
	 * factors are appended with postScale, so they apply after any transform already in matrix.
	 * Unknown heights leave matrix untouched.
	 */
	public void scaleMatrixForResolution(int widPix, int higPix, Matrix matrix,
			int height) {
		switch (height) {
		case 800:
			switch (widPix) {
			case 1280:
				matrix.postScale(0.625f, 0.50f);
				break;
			case 800:
				if (higPix == 480) {
					// already the target size
				} else {
					matrix.postScale((float) (480.0 / widPix),
							(float) (800.0 / higPix));
				}
				break;
			// For height 800 and a 640 by 400 source, this branch posts 480/640 = 0.75 and 800/400
			// = 2.0.
			default:
				matrix.postScale((float) (480.0 / widPix),
						(float) (800.0 / higPix));
				break;
			}
			break;
		case 1184:
			// The target here is 360 by 592, so the general branches post 360/widPix and
			// 592/higPix.
			switch (widPix) {
			case 1080:
				matrix.postScale(0.333f, 0.329f);
				break;
			case 1800:
				if (higPix == 1080) {
					matrix.postScale(0.329f, 0.333f);
				} else {
					matrix.postScale((float) (360.0 / widPix),
							(float) (592.0 / higPix));
				}
				break;

			case 720:
				if (higPix == 1184) {
					// already the target size
				} else {
					matrix.postScale((float) (360.0 / widPix),
							(float) (592.0 / higPix));
				}
				break;

			default:
				matrix.postScale((float) (360.0 / widPix),
						(float) (592.0 / higPix));
				break;
			}
			break;
		case 854:
			// The target here is 480 by 854; the 160 and 90 widths use fixed factors close to 5.33
			// instead of the general ratio.
			switch (widPix) {
			case 160:
				if (higPix == 90) {
					matrix.postScale(5.337f, 5.33f);
				} else {
					matrix.postScale((float) (480.0 / widPix),
							(float) (854.0 / higPix));
				}
				break;
			case 854:
				if (higPix == 480) {
					// already the target size
				} else {
					matrix.postScale((float) (480.0 / widPix),
							(float) (854.0 / higPix));
				}
				break;
			case 90:
				matrix.postScale(5.33f, 5.337f);
				break;
			default:
				matrix.postScale((float) (480.0 / widPix),
						(float) (854.0 / higPix));

				break;
			}
			break;
		case 960:
			switch (widPix) {
			case 480:
				if (higPix == 270) {
					// already the target size
				} else {
					matrix.postScale((float) (270.0 / widPix),(float) (480.0 / higPix));
				}
				break;
			case 1224:
				matrix.postScale(0.22058824f, 0.29411766f);
				break;
			case 1632:
				if (higPix == 1224) {
					matrix.postScale(0.29411766f, 0.22058824f);
				} else {
					matrix.postScale((float) (270.0 / widPix),(float) (480.0 / higPix));
				}
				break;

			default:
				matrix.postScale((float) (270.0 / widPix),(float) (480.0 / higPix));
				break;
			}
			break;
		case 1280:
			switch (widPix) {
			case 1224:
				matrix.postScale((float) (0.29411766f), (float) (0.39215687f));
				break;
			default:
				matrix.postScale((float) (360.0 / widPix),(float) (640.0 / higPix));
				break;
			}
			break;

		case 1920:
			switch (widPix) {
			case 480:
				if (higPix == 270) {
					// already the target size
				} else {
					matrix.postScale((float) (270.0 / widPix),
							(float) (480.0 / higPix));
				}
				break;
			case 1224:
				matrix.postScale(0.22f, 0.294f);
				break;
			default:
				matrix.postScale((float) (270.0 / widPix),
						(float) (480.0 / higPix));

				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Deletes only the direct entries of the directory. A missing path or one that cannot be
	 * listed makes listFiles return null, and then nothing happens. Failed deletes, such as
	 * non-empty subdirectories, are not reported.
	 */
	public void deleteFilesIn(String filePath) {
		File dir = new File(filePath);
		File[] files = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Rebuilds the zip at FeedbackPaths.getZipPath from scratch, storing each named file from the
	 * current feedback directory under its bare name. A missing file or an I/O error is logged,
	 * stops the loop and leaves a partial archive; the finally block then closes whatever streams
	 * are still open.
	 */
	public void zipFeedbackFiles(String[] fileNames) {
		String zipPath = FeedbackPaths.getZipPath(context);
		File file = new File(zipPath);
		ZipOutputStream zos = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File f;
		byte[] b;
		int bLength;
		try {
			if (file.exists()) {
				boolean del = file.delete();
				Log.d("CollectFeedbackUtils", String.valueOf(del));
			}

			fos = new FileOutputStream(zipPath);
			zos = new ZipOutputStream(fos);

			for (int i = 0; i < fileNames.length; i++) {
				ZipEntry ze = new ZipEntry(fileNames[i]);
				zos.putNextEntry(ze);

				f = new File(FeedbackPaths.createCurrentDir(context) + "/" + fileNames[i]);
				is = new FileInputStream(f);

				// Copies in 1 KB chunks until read returns -1 at the end of the file.
				b = new byte[1024];
				while ((bLength = is.read(b)) != -1) {
					zos.write(b, 0, bLength);
				}

				zos.flush();
				zos.closeEntry();
				is.close();
			}

			zos.close();
			fos.close();

		} catch (FileNotFoundException e) {
			Logger.logException(e);
		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			closeQuietly(is);
			closeQuietly(zos);
			closeQuietly(fos);
		}
	}

	/**
	 * Lets the finally block close each stream in turn, so a failure closing one does not skip the
	 * rest.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Returns the result of connectAndLogin against a host from buildServerHost, or false if that
	 * call throws. Any transfer after login is left to the caller, who owns ftputil.
	 */
	public boolean submitFeedback(FtpUtil ftputil) {
		boolean ret = false;

		try {
			ret = ftputil.connectAndLogin(buildServerHost(),
					"FTP_USER_PLACEHOLDER",
					"FTP_PASSWORD_PLACEHOLDER");

		} catch (Exception e) {
			Logger.logException(e);
		}

		return ret;
	}

	/**
	 * Uses the Alt field layout, with "unknown" for both the expansion value and the card ID.
	 */
	public boolean submitReport(String currentDirPath, String phone,
			String imeicode, String comment, String email, int contactType) {
		return submitAlternateReport(currentDirPath, phone, imeicode, comment,
				email, contactType, "unknown", "unknown");

	}

	/**
	 * Builds the full field set, in which contactType 3 maps to feedback type "2", writes it to
	 * currentDirPath, and returns false if writing failed.
	 */
	public boolean submitDetailedReport(String currentDirPath, String phone,
			String imeicode, String comment, String email, int contactType,
			String imei_expansion, String icc_id) {
		DeviceInfoCollector utils = new DeviceInfoCollector(context);
		String[] results = utils.buildReportFields(phone, imeicode, comment,
				email, contactType, imei_expansion, icc_id);

		Boolean ret = utils.writeXmlReport(currentDirPath, results);
		return ret;
	}

	public boolean submitAlternateReport(String currentDirPath, String phone,
			String imeicode, String comment, String email, int contactType,
			String imei_expansion, String icc_id) {
		DeviceInfoCollector utils = new DeviceInfoCollector(context);
		String[] results = utils.buildReportFieldsAlt(phone, imeicode, comment,
				email, contactType, imei_expansion, icc_id);

		Boolean ret = utils.writeXmlReport(currentDirPath, results);
		return ret;
	}

	/**
	 * A missing directory or one that cannot be listed gives an empty array, while an existing but
	 * empty directory gives null, so callers see two different results for "no photos".
	 */
	public String[] listPhotoNames() {
		File[] files = new File(FeedbackPaths.createCurrentDir(context))
				.listFiles();
		int resultLength;
		String[] ret;

		if (files == null) {
			ret = new String[0];
		} else {
			resultLength = files.length;
			if (resultLength == 0) {
				ret = null;
			} else {
				ret = new String[files.length];

				for (int i = 0; i < files.length; i++) {
					ret[i] = files[i].getName();
				}
			}
		}

		return ret;
	}

	public int clampNonNegative(int value) {

		return (value < 0) ? 0 : value;
	}

	public int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		return dm.heightPixels;
	}

	/**
	 * Builds the query string imei=...&com_ref=...&...&lac=..., appends the salt directly after
	 * the lac value with no separator, and hashes the whole string with DigestUtil.sha1 to form
	 * vk. The returned list repeats the same fields plus salt and vk, so changing any value or the
	 * key order in the string changes vk.
	 */
	public List<NameValuePair> buildFeedbackParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		StringBuilder paramsInString = new StringBuilder();

		DeviceInfoCollector utils = new DeviceInfoCollector(context);
		String imei = utils.getImei();
		String com_ref = utils.getCommRef();
		String swts = Build.VERSION.INCREMENTAL;
		String hwts = Build.HARDWARE;
		String feedback_type = "2";
		String crash_type = "count";
		String cellId = UserCenterPrefs.getString2(context, "keycellid");
		String lac = UserCenterPrefs.getString2(context, "keylac");

		// Missing cell ID or lac values are sent as "0" both in the signed string and in the list.
		if(TextUtils.isEmpty(cellId)){
			cellId = "0";
		}
		if(TextUtils.isEmpty(lac)){
			lac = "0";
		}
		// The salt combines a fixed prefix, the device ID and the current millisecond time, so vk
		// differs from one call to the next.
		String salt = "wad" + imei + System.currentTimeMillis();

		paramsInString.append("imei=" + imei).append("&");
		paramsInString.append("com_ref=" + com_ref).append("&");
		paramsInString.append("swts=" + swts).append("&");
		paramsInString.append("hwts=" + hwts).append("&");
		paramsInString.append("feedback_type=" + feedback_type).append("&");
		paramsInString.append("crash_type=" + crash_type).append("&");
		paramsInString.append("cellid=" + cellId).append("&");
		paramsInString.append("lac=" + lac);

		paramsInString.append(salt);
		String vk = DigestUtil.sha1(paramsInString.toString());

		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("com_ref", com_ref));
		params.add(new BasicNameValuePair("swts", swts));
		params.add(new BasicNameValuePair("hwts", hwts));
		params.add(new BasicNameValuePair("feedback_type", feedback_type));
		params.add(new BasicNameValuePair("crash_type", crash_type));
		params.add(new BasicNameValuePair("cellid", cellId));
		params.add(new BasicNameValuePair("lac", lac));
		params.add(new BasicNameValuePair("salt", salt));
		params.add(new BasicNameValuePair("vk", vk));

		return params;
	}

	/**
	 * Works like scaleMatrixForResolution but matches exact width and height pairs, so a rotated
	 * source such as 1632 by 1224 gets different factors from 1224 by 1632. Unmatched sizes use
	 * target divided by source: height 1196 with a 720 by 1196 source posts 360/720 = 0.5 and
	 * 598/1196 = 0.5.
	 */
	public void scaleMatrixForResolutionAlt(int widPix, int higPix,
			Matrix matrix, int height) {
		switch (height) {
		case 800:
			if (widPix == 960
					&& higPix == 1280) {
				matrix.postScale(0.5f, 0.625f);
			} else if (widPix == 1280
					&& higPix == 960) {
				matrix.postScale(0.625f, 0.50f);
			} else if (widPix == 800
					&& higPix == 480) {
				// already the target size
			} else {
				matrix.postScale((float) (480.0 / widPix),
						(float) (800.0 / higPix));
			}
			break;
		case 1196:
			if (widPix == 1080
					&& higPix == 1800) {
				matrix.postScale(0.33333334f, 0.33222222f);
			} else if (widPix == 1800
					&& higPix == 1080) {
				matrix.postScale(0.33222222f, 0.33333334f);
			} else if (widPix == 360
					&& higPix == 598) {
				// already the target size
			} else {
				matrix.postScale((float) (360.0 / widPix),
						(float) (598.0 / higPix));
			}
			break;
		case 960:
			if (widPix == 480
					&& higPix == 270) {
				// already the target size
			} else if (widPix == 1224
					&& higPix == 1632) {
				matrix.postScale(0.22058824f, 0.29411766f);
			} else if (widPix == 1632
					&& higPix == 1224) {
				matrix.postScale(0.29411766f, 0.22058824f);
			} else {
				matrix.postScale((float) (270.0 / widPix),
						(float) (480.0 / higPix));
			}
			break;
		case 1280:
			if (widPix == 1224
					&& higPix == 1632) {
				matrix.postScale(0.29411766f, 0.39215687f);
			} else if (widPix == 1632
					&& higPix == 1224) {
				matrix.postScale(0.39215687f, 0.29411766f);
			} else if (widPix == 640
					&& higPix == 360) {
				// already the target size
			} else {
				matrix.postScale((float) (360.0 / widPix),
						(float) (640.0 / higPix));
			}
			break;
		case 854:
			if (widPix == 90
					&& higPix == 160) {
				matrix.postScale(5.337f, 5.333f);
			} else if (widPix == 160
					&& higPix == 90) {
				matrix.postScale(5.333f, 5.337f);
			} else if (widPix == 854
					&& higPix == 480) {
				// already the target size
			} else {
				matrix.postScale((float) (480.0 / widPix),
						(float) (854.0 / higPix));
			}
			break;
		case 1920:
			if (widPix == 1224
					&& higPix == 1632) {
				matrix.postScale(0.22f, 0.294f);
			} else if (widPix == 1632
					&& higPix == 1224) {
				matrix.postScale(0.294f, 0.22f);
			} else {
				matrix.postScale((float) (270.0 / widPix),
						(float) (480.0 / higPix));
			}
			break;

		default:
			break;
		}
	}

	public boolean isNonChinaRegion() {
		return getRegionType() == 2;
	}

	/**
	 * Reads two system properties through reflection on android.os.SystemProperties.get, which is
	 * static, so the receiver object is ignored. The type is 2 only when the region is not CN and
	 * the language is not zh: US with en gives 2, while TW with zh gives 0. Any reflection failure
	 * leaves the type at 0.
	 */
	public int getRegionType() {
		int type = 0;
		String[] args = { "ro.product.locale.region",
				"ro.product.locale.language" };
		try {
			Class SystemProperties = Class
					.forName("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("get",
					new Class[] { String.class });
			Object receiver = new Object();
			String localeRegion = (String) get.invoke(receiver,
					new Object[] { args[0] });
			String localeLanguage = (String) get.invoke(receiver,
					new Object[] { args[1] });

			if (!(localeRegion.equals("CN")) && !(localeLanguage.equals("zh"))) {
				type = 2;
			}

		} catch (Exception e) {
			Logger.logMessage("android.os.SystemProperties", e.getMessage());
		}

		return type;
	}

	/**
	 * Free space on the data partition is available blocks times block size, cut to whole
	 * megabytes. For example, 10,000 blocks of 4,096 bytes is 40,960,000 bytes, which is 39 MB and
	 * therefore counts as low.
	 */
	public boolean isStorageLow() {
		File sdcardParentDir = Environment.getDataDirectory();
		StatFs statfs = new StatFs(sdcardParentDir.getPath());
		long blockSize = statfs.getBlockSize();
		long blockNums = statfs.getAvailableBlocks();
		long availableSize = blockNums * blockSize;

		// here, the minimum requirement set to 40MB
		int availableSize_mb = (int) (availableSize / (1024 * 1024));
		if (availableSize_mb < 40) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the full paths of outbox entries whose path ends in lowercase "jpg", compared
	 * case-sensitively. A missing outbox gives an empty list.
	 */
	public List<String> listJpgPaths() {
		List<String> jpgPaths = null;
		String outboxFolder = feedbackStorage.getOutboxDir();
		jpgPaths = new ArrayList<String>();

		File dir = new File(outboxFolder);
		File[] files = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String filePath = files[i].getPath();
				if ((filePath.substring(filePath.length() - 3, filePath.length())
						.equals("jpg"))) {
					jpgPaths.add(filePath);
				}
			}
		} else {
			jpgPaths = new ArrayList<String>();
		}

		return jpgPaths;
	}

}
