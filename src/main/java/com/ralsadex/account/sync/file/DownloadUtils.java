/*
 * Static helpers for downloading files into the public DCIM folder and for reading account and
 * device state. downloadFile is the main path: resolveLocalPath maps its relative path under DCIM
 * and rejects paths that escape it; getRemoteFileLength supplies the expected size when the caller
 * gives none; openRangeConnection resumes from the bytes already on disk, and the body is appended
 * until the stream ends. The account helpers read the current account through the AccountManager2
 * and KeyValueStore singletons. Other helpers check Wi-Fi, report free storage, start a media scan
 * of DCIM and build an EntityManagerFactory for the current account.
 */
package com.ralsadex.account.sync.file;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.framework.db.EntityManagerFactory;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for manipulating files.
 */
@SuppressWarnings("deprecation")
public class DownloadUtils {

    /**
     * Deletes the specified file safely.
     * <p>
     * This method first renames the file and then deletes it.
     *
     * @param file The file to delete
     */
    private static boolean deleteFileSafely(File file) {
        // The new name is the absolute path with the current millisecond count appended, e.g.
        // "a.jpg" becomes "a.jpg" followed by digits. If the rename fails, nothing exists at that
        // path, so delete returns false and the original file stays.
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(to);
        return to.delete();
    }

    /**
     * Deletes the specified file.
     * @param path The file path
     * @return the file is deleted or not
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // delete
        if (file.exists() && !file.isDirectory()) {
            return deleteFileSafely(file);
        }
        // Missing paths and directories are left untouched and reported as not deleted.
        return false;
    }

    /**
     * Inserts the incremental suffix at the end of the file name.
     *
     * @param srcFileName the original file name
     * @return the file name with the suffix "(number)"
     */
    public static String incrementFileName(String srcFileName) {
        // \([\d]+\)
        String regex = "\\([\\d]+\\)";
        // The pattern matches a parenthesised run of digits, and the loop keeps the last match in
        // the name.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(srcFileName);
        String number = "";
        // get rightmost string matching pattern
        while (m.find()) {
            number = m.group();
        }
        String newFileName;
        // A fresh "(1)" is used when there is no match or the last match is not at the very end.
        // For example, "photo(2).jpg" ends in ".jpg", so it becomes "photo(2)(1).jpg".
        if (number.length() == 0 ||
                srcFileName.lastIndexOf(number) + number.length() != srcFileName.length()) {
            // The suffix goes before the last dot, so "photo.jpg" becomes "photo(1).jpg" and
            // "a.b.jpg" becomes "a.b(1).jpg".
            if (srcFileName.indexOf(".") != -1) {
                // contain .
                newFileName = srcFileName.substring(0, srcFileName.lastIndexOf(".")) + "(1)"
                        + srcFileName.substring(srcFileName.lastIndexOf("."),
                                srcFileName.length());
            } else {
                // A name without a dot just gets the suffix, e.g. "notes" becomes "notes(1)".
                newFileName = srcFileName + "(1)";
            }
        } else {
            // The parentheses are stripped to parse the counter. A digit run too large for an int
            // throws NumberFormatException.
            int i = Integer.parseInt(number.replace("(", "").replace(")", ""));
            if (srcFileName.indexOf(".") != -1) {
                // .....(number)
                newFileName = srcFileName.substring(0, srcFileName
                        .lastIndexOf("("))
                        + "(" + (++i) + ")";
            } else {
                // The trailing "(n)" is replaced by "(n+1)", e.g. "photo(9)" becomes "photo(10)".
                newFileName = srcFileName.substring(0, srcFileName.length()
                        - number.length())
                        + "(" + (++i) + ")";
            }
        }
        return newFileName;
    }

    /**
     * Returns the account key of the stored account, or an empty string when no account info is
     * present.
     */
    public static String getAccountId() {
        AccountInfo info = AccountManager2.getInstance(KeyValueStore.getInstance()).getAccountInfo();
        if (info != null) {
            return info.getAccountKey();
        } else {
            return "";
        }
    }

    /**
     * Returns the token string of the session's ticket at index 0. The empty-string branch is
     * taken only when the manager instance itself is null.
     */
    public static String getUserName() {
        AccountManager2 accountManager = AccountManager2.getInstance(KeyValueStore.getInstance());
        if (accountManager != null) {
            return accountManager.getSession().findTicket(0).getTokenString();
        } else {
            return "";
        }
    }

    /**
     * Reads enableAlbumSyncing from the account's sync settings, and gives false when no account
     * is stored.
     */
    public static boolean isAlbumSyncEnabled() {
        AccountInfo info = AccountManager2.getInstance(KeyValueStore.getInstance()).getAccountInfo();
        if (info != null) {
            return info.syncSetting.enableAlbumSyncing;
        } else {
            return false;
        }
    }

    /**
     * When the caller passes null, this falls back to the KeyValueStore context. The result is
     * false when no context, no active network or an unavailable network is found, and true only
     * for an active Wi-Fi network.
     */
    public static boolean isWifiConnected(Context context) {
        Context localContext = context;
        if (null == context)
            localContext = KeyValueStore.getInstance().getContext();

        if (null == localContext)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) localContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isAvailable())
            return false;

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return true;

        return false;
    }

    /**
     * Opens a connection which fetches with a range header, in order to support
     * breakpoint.
     *
     * @param url the URL to fetch from
     * @param offset the start position
     * @return the connection if the response code is 200 or 206; otherwise, null
     */
    public static HttpURLConnection openRangeConnection(final String url, long offset)
            throws IOException {
        URL fileUrl = new URL(url);
        HttpURLConnection urlConn = (HttpURLConnection) fileUrl.openConnection();
        // Sets only a 15-second connect timeout.
        urlConn.setConnectTimeout(15 * 1000);
        urlConn.setRequestMethod("GET");
        // "bytes=N-" asks for everything from offset N to the end, e.g. offset 1024 requests from
        // byte 1024 onward.
        urlConn.setRequestProperty("Range", "bytes=" + offset + "-");
        // 206 means the server honoured the range, and 200 means it sent the whole body, which
        // downloadFile handles by truncating the file. Any other code disconnects and yields null.
        if (urlConn.getResponseCode() != 200 && urlConn
                .getResponseCode() != 206) {
            // not support breakpoint
            urlConn.disconnect();
            urlConn = null;
        }
        return urlConn;
    }

    /**
     * Reads Content-Length from a plain request. The result is -1 when the header is absent, and 0
     * when the URL or the connection fails, since the exception is swallowed.
     */
    public static long getRemoteFileLength(String fileUrl) {
        long finalLength = 0L;
        try {
            URL fileUrll = new URL(fileUrl);

            HttpURLConnection urlConn = (HttpURLConnection) fileUrll.openConnection();
            finalLength = urlConn.getContentLength();
            urlConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalLength;
    }

    /**
     * Only the public DCIM directory, as a one-element list, which callers read at index 0.
     */
    public static ArrayList<String> getDcimPaths() {
        ArrayList<String> dcimPathList = new ArrayList<String>();
        String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath();
        dcimPathList.add(dcimPath);
        return dcimPathList;
    }

    /**
     * Collects the absolute paths of a directory and of all directories below it.
     *
     * @param dir the directory to scan
     * @return the sub-directory paths followed by the path of the directory itself;
     *         empty if dir is not an existing directory
     */
    public static List<String> listDirectoryPaths(File dir) {
        List<String> paths = new ArrayList<String>();
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles can return null on an I/O error; then only dir's own path is added.
            if (children != null) {
                for (File child : children) {
                    if (child.exists() && child.isDirectory()) {
                        // Depth-first, so each child's paths come before its parent, e.g. DCIM
                        // containing Camera gives [".../DCIM/Camera", ".../DCIM"].
                        paths.addAll(listDirectoryPaths(child));
                    }
                }
            }
            paths.add(dir.getAbsolutePath());
            return paths;
        }
        return paths;
    }

    /**
     * Maps a path relative to DCIM to an absolute path, creating DCIM and the file's parent
     * folders when missing.
     */
    public static String resolveLocalPath(String rPath) {
        String dcimPath = getDcimPaths().get(0);
        File defaultDir = new File(dcimPath);
        if (!defaultDir.exists()) {
            defaultDir.mkdir();
        }
        String filePath = null;
        // "/Camera/a.jpg" and "Camera/a.jpg" both resolve to DCIM + "/Camera/a.jpg".
        if (rPath.startsWith(File.separator)) {
            filePath = dcimPath + rPath;
        } else {
            filePath = dcimPath + File.separator + rPath;
        }
        // The canonical comparison rejects paths that leave DCIM, e.g. "../x.jpg" throws
        // IllegalArgumentException. It runs before any subfolder is created.
        if (!isWithinDirectory(defaultDir, new File(filePath))) {
            throw new IllegalArgumentException("Path is outside of " + dcimPath + ": " + rPath);
        }
        String fParentPath = null;
        File fParent = null;
        // The parent part is everything before the last separator, e.g. "Camera/trip/a.jpg" gives
        // "Camera/trip". For "/a.jpg" it is empty, so nothing is created.
        if (rPath.indexOf(File.separator) != -1) {
            fParentPath = rPath.substring(0, rPath.lastIndexOf(File.separator));
            if (fParentPath != null && fParentPath.length() > 0) {
                fParent = new File(dcimPath + File.separator + fParentPath);
                if (!fParent.exists() || !fParent.isDirectory()) {
                    fParent.mkdirs();
                }
            }
        }
        return filePath;
    }

    private static boolean isWithinDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as "DCIM2" from passing the prefix test
            // against "DCIM".
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            // A failed canonicalization counts as outside, so resolveLocalPath throws.
            return false;
        }
    }

    public static void clearAccount() {
        KeyValueStore.getInstance().put("account", null);
    }

    /**
     * Downloads a file from http server with breakpoint.
     *
     * @param tempLocalPath the temp file path
     * @param fileUrl the URL where we fetch the file
     * @param finalLength theoretical download length
     * @return whether the file is downloaded successfully
     */
    public static boolean downloadFile(final String tempLocalPath, final String fileUrl,
            long finalLength) {
        boolean success = false;
        // Blank or null arguments return false before any network or disk work.
        if (fileUrl == null || "".equals(fileUrl.trim())) {
            return false;
        }
        if (tempLocalPath == null || "".equals(tempLocalPath.trim())) {
            return false;
        }
        HttpURLConnection urlConn = null;
        InputStream inStream = null;
        RandomAccessFile savedFile = null;
        File file = null;
        long filePos = 0;
        try {
            // A non-positive length triggers a request for Content-Length. Success below needs the
            // saved length to equal this value, so a length left at -1 never reports success.
            if (finalLength <= 0) {
                finalLength = getRemoteFileLength(fileUrl);
            }
            // An IllegalArgumentException for a path outside DCIM is caught below, logged, and
            // leads to false.
            String filePath = resolveLocalPath(tempLocalPath);
            file = new File(filePath);
            boolean exit = false;
            if (!file.exists()) {
                file.createNewFile();
            } else if (file.length() == finalLength) {
                exit = true;
                Logger.logFormat("downloadFile", "file.length = %s, fileFinalLength = %s", file.length() + "", finalLength + "");
            }
            if (exit) {
                return true;
            }
            // The bytes already on disk set the resume offset, e.g. 1000 bytes on disk requests
            // "bytes=1000-".
            filePos = file.length();
            savedFile = new RandomAccessFile(file, "rw");
            urlConn = openRangeConnection(fileUrl, filePos);
            if (urlConn != null) {
                inStream = urlConn.getInputStream();
            } else {
                // Without a usable connection, an empty file is removed so the next attempt starts
                // clean, while partial data is kept for resuming.
                if (file.length() == 0) {
                    file.delete();
                }
                return false;
            }
            if (inStream != null) {
                // A full body (200) replaces the existing bytes; a ranged body continues the file.
                if (urlConn.getResponseCode() == 200) {
                    savedFile.setLength(0);
                }
                // After truncation this is position 0; otherwise it is the resume offset, so new
                // bytes are appended.
                savedFile.seek(savedFile.length());
                byte[] b = new byte[4096];
                int len;
                while ((len = inStream.read(b)) != -1) {
                    savedFile.write(b, 0, len);
                }
                // Completion is judged only by an exact length match. A short result stays on disk
                // for a later resume and returns false, and an empty one is deleted.
                if (savedFile.length() == finalLength) {
                    // download complete
                    success = true;
                } else if (savedFile.length() == 0) {
                    file.delete();
                }
                Logger.logFormat("downloadFile", "filePath = %s done, fileLength = %s, finalLength = %s", filePath, file.length(), finalLength);
            } else {
                if (file.length() == 0) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // On any exception, only an empty file is removed, so partial content survives for
            // resuming.
            if (file != null && file.length() == 0) {
                file.delete();
            }
            Logger.logError("DOWNLOADFILE", e);
        } finally {
            // Each resource is closed in its own try, so a failure closing one still lets the next
            // close.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Logger.logError("DOWNLOADFILE", e);
                }
            }
            if (savedFile != null) {
                try {
                    savedFile.close();
                } catch (IOException e) {
                    Logger.logError("DOWNLOADFILE", e);
                }
            }
            if (urlConn != null) {
                try {
                    urlConn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public static long getAvailableStorage() {
        // Free bytes equal available blocks times block size, e.g. 1000 blocks of 4096 bytes gives
        // 4,096,000. Both values are longs, so the product is computed in long.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static void notifyMediaScan(Context cont) {
        // Sends a scan request for the DCIM folder, then asks the media scanner to scan the folder
        // (MEDIA_MOUNTED is a protected broadcast that only the system may send).
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(getDcimPaths().get(0));
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        cont.sendBroadcast(mediaScanIntent);
        // Scans the DCIM path directly, with no MIME types and no completion callback.
        MediaScannerConnection.scanFile(cont, new String[] {getDcimPaths().get(0)}, null, null);
    }

    /**
     * Builds the database factory from AccountContext's context, keyed by the current account id
     * from getAccountId.
     */
    public static EntityManagerFactory getEntityManagerFactory() {
        Context context = com.ralsadex.account.AccountContext.getInstance().getContext();
        EntityManagerFactory factory = EntityManagerFactory.getInstance(
                context, 1, DownloadUtils.getAccountId(), null,
                null);
        return factory;
    }
}
