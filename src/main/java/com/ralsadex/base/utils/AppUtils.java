/*
 * Static helpers over the package manager, the running process list, manifest meta-data and
 * property files on external storage. Most lookups of the app's own package return null, 0 or
 * false when they fail instead of throwing. installApk chains hasSystemFlag, isSuccessOutput and
 * execShell: system apps install through a "pm install -r" command and succeed only when the last
 * output line reads success, while other apps hand the file to the installer activity.
 * getPhoneModel prefers a phone_model entry from the file read by getBuildProperty over
 * Build.MODEL.
 */
package com.ralsadex.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Properties;

public class AppUtils {
    private static int cachedValue = -1;

    /**
     * Returns the meta-data value as text through toString, so numeric or boolean entries come
     * back as strings; null when the bundle or the entry is missing or the lookup fails.
     */
    public static String getMetaData(Context ctx, String name) {
        String value = null;
        String pkgName = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object metaData = (appInfo != null && appInfo.metaData != null) ? appInfo.metaData.get(name) : null;
            if (metaData != null) value = metaData.toString();
        } catch (PackageManager.NameNotFoundException e) {
        	Logger.printStackTrace(e);
            Logger.e("ContextUtils", "Could not read the name(%s) in the manifest file.", name);
        }

        return value;
    }

    /**
     * Reads key from a fixed properties file in the root of external storage, decoded as UTF-8; a
     * missing file, a missing key or any read error yields defvalue.
     */
    public static String getBuildProperty(String key, String defvalue) {
        InputStream in = null;
        String value = defvalue;
        try {
            File ext = Environment.getExternalStorageDirectory();
            String absPath = ext.getAbsolutePath();
            String propFlePath = absPath + File.separator
                    + "tcl_phone_build_info.properties";
            File propFile = new File(propFlePath);
            if (propFile.exists()) {
                in = new FileInputStream(propFile);
                Reader reader =
                        new InputStreamReader(in, "utf-8");
                Properties props = new Properties();
                props.load(reader);
                value = props.getProperty(key, defvalue);
            }
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    /**
     * Works like getBuildProperty but with the file name passed in, joined to the external storage
     * root, so fileName is relative to that root.
     */
    public static String getPropertyFromFile(String key, String defvalue, String fileName) {
        InputStream in = null;
        String value = defvalue;
        try {
            File ext = Environment.getExternalStorageDirectory();
            String absPath = ext.getAbsolutePath();
            String propFlePath = absPath + File.separator
                    + fileName;
            File propFile = new File(propFlePath);
            if (propFile.exists()) {
                in = new FileInputStream(propFile);
                Reader reader =
                        new InputStreamReader(in, "utf-8");
                Properties props = new Properties();
                props.load(reader);
                value = props.getProperty(key, defvalue);
            }
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    public static void enableStrictMode(Context ctx) {
        // Policies are installed only for debuggable builds; other builds return at once.
        final boolean debug = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!debug) return;
        if (Build.VERSION.SDK_INT >= 9) {
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
                    new StrictMode.ThreadPolicy.Builder();

            threadPolicyBuilder.detectDiskReads();
            threadPolicyBuilder.detectDiskWrites();
            // detectAll already covers the disk read and write checks set just above.
            threadPolicyBuilder.detectAll();
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());

            StrictMode.VmPolicy.Builder vmPolicyBuilder =
                    new StrictMode.VmPolicy.Builder();
            vmPolicyBuilder.detectLeakedSqlLiteObjects();
            vmPolicyBuilder.penaltyLog();
            // penaltyDeath makes a leaked SQLite object end the process after it is logged.
            StrictMode.setVmPolicy(vmPolicyBuilder.penaltyDeath().build());
        }
    }

    public static boolean isMainThread() {
        // Compares thread ids, so it is true only on the thread owning the main Looper.
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }

    public static boolean isSuccessOutput(String apkPath) {
        // execShell gives stderr, a newline, then stdout, or "" on failure; with empty stderr and
        // stdout "Success\n" the text trims to "Success", which matches ignoring case, while ""
        // gives false.
        String console = execShell(apkPath);
        console = console.trim();
        // The last line of the output; the whole text when stderr was empty and the newline trimmed.
        int end = console.lastIndexOf("\n");
        String output = console.substring(end + 1);
        return "success".equalsIgnoreCase(output);
    }

    public static String getPhoneModel() {
        String tclModel = AppUtils.getBuildProperty("phone_model", "");
        // An empty or missing phone_model entry falls back to Build.MODEL.
        return (TextUtils.isEmpty(tclModel)) ? android.os.Build.MODEL : tclModel;
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	Logger.printStackTrace(e);
        }
        return version;
    }

    public static String execShell(String apkPath) {
        // The -r option of pm install replaces an already installed package with the same name.
        String[] command = { "pm", "install", "-r", apkPath };
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        InputStream in = null;
        Process process = null;
        InputStream err = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            process = processBuilder.start();
            err = process.getErrorStream();
            // Stderr is read to its end first, then a newline is added as a separator, then
            // stdout; the bytes are decoded with the platform default charset.
            while (true) {
                int c = err.read();
                if (c == -1) break;
                out.write(c);
            }
            out.write("\n".getBytes("utf-8"));
            in = process.getInputStream();
            while (true) {
                int c = in.read();
                if (c == -1) break;
                out.write(c);
            }
            byte[] data = out.toByteArray();
            return new String(data);

        } catch (Exception e) {
        	Logger.printStackTrace(e);
            // Any failure to start or read the process gives an empty string, which
            // isSuccessOutput reads as failure.
            return "";
        } finally {
            try {
                if (err != null) {
                    err.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            // The process is destroyed in every case once its streams are closed.
            if (null != process) {
                process.destroy();
            }
        }
    }

    // return value indicate whether the install begins successfully;
    public static boolean installApk(Context context, String apkPath) {
        boolean result = false;
        // An empty path or a path to a missing file returns false before any install is tried.
        if (TextUtils.isEmpty(apkPath)) {
            Logger.e("ContextUtils",
                    "download complete intent has no path param");
            return false;
        }
        File f = new File(apkPath);
        if (!f.exists()) {
            Logger.e("ContextUtils", "file %s not exists",
                    apkPath);
            return false;
        }
        // System apps install through the shell and return the real outcome; for others true only
        // means the installer screen was started, not that the install finished.
        if (AppUtils.hasSystemFlag(context)) result = AppUtils.isSuccessOutput(apkPath);
        else {
            File apkPackage = new File(apkPath);
            final String INSTALL_TYPE = "application/vnd.android.package-archive";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkPackage), INSTALL_TYPE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        }

        return result;

    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context ctx) {
        PackageManager packgeManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        int versionIntCode = 0;
        try {
            packageInfo = packgeManager.getPackageInfo(ctx.getPackageName(), 0);
            if (packageInfo != null) versionIntCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	Logger.printStackTrace(e);
        }
        return versionIntCode;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        boolean isSystem = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            // True only on SDK levels above 21 and only for the "android.uid.system" shared user
            // id; any exception leaves false.
            if (packageInfo != null && Build.VERSION.SDK_INT > 21) {
                if ("android.uid.system".equals(packageInfo.sharedUserId)) {
                    isSystem = true;
                }
            }
        } catch (Exception e) {
        }

        return isSystem;
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A missing package or any other exception counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packgeName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packgeName, 0);
            if (null != packageInfo) return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when the package has no page of its own for "com.ralsadex.account.sdk.intent.web", so
     * the account SDK app's page is used.
     */
    public static boolean usesSdkWebPage(Context context, String packageName) {
        Intent intent = new Intent("com.ralsadex.account.sdk.intent.web");
        intent.setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Get the process name if the processes of this application consist of one
     * more process 获取当前进程名
     *
     * @param context
     * @return A current process name, it will return null if failed.
     */
    public static String getProcessName(Context context) {
        // Finds the running process whose pid equals this one; null when the list is null or
        // nothing matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        if (processes == null) return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.pid == pid) { return appProcess.processName; }
        }
        return null;
    }

    public static boolean isOtherProcess(Context context) {
        String processName = AppUtils.getProcessName(context);
        // Any name other than the package name, including null from a failed lookup, counts as
        // another process.
        if (!context.getPackageName().equals(processName)) return true;
        else return false;
    }

    public static boolean hasSystemFlag(Context context) {
        // Tests FLAG_SYSTEM in this app's ApplicationInfo; installApk uses it to choose the shell
        // install path.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    public static boolean isPiccIconShow(Context context) {
        // Reads the "picc_icon_show" preference, false when it was never stored.
        return PreferenceStore.getBoolean(context, "picc_icon_show", false);
    }
    
    public static boolean isTestingMode(Context context) {
    	String APP_MODE_TESTING = "TESTING";
    	
        String appMode = getMetaData(context, "APP_MODE");
        // True only when APP_MODE meta-data equals TESTING ignoring case; missing meta-data gives
        // false.
        boolean isTestingMode = !TextUtils.isEmpty(appMode) && APP_MODE_TESTING.equalsIgnoreCase(appMode);
        
        return isTestingMode;
    }
}
