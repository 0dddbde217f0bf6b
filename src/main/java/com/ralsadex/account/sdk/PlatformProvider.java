/*
 * Read-only content provider that serves the platform_versions table from a SQLite file copied out
 * of the app assets, plus two call() methods for a liveness test and the signed-in user. onCreate
 * opens the database once; openVersionsDatabase reuses the private copy only when its MD5 matches
 * a fixed hash, otherwise it copies the asset again. query accepts only the versions URI and maps
 * columns through columnMap; insert, update and delete always throw UnsupportedOperationException.
 * shutdown closes the database that onCreate opened.
 */
package com.ralsadex.account.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.Md5Utils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PlatformProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    private SQLiteDatabase database;
    private HashMap<String, String> columnMap;

    public PlatformProvider() {
    }

    /**
     * Returns a database on the private file "versions.db3", replacing it from the asset of the
     * same name when it is missing or its hash differs; throws IOException if the file cannot be
     * created or copied.
     */
    private SQLiteDatabase openVersionsDatabase(Context context) throws IOException {
        File file = context.getFileStreamPath("versions.db3");
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // copy the bundled database from assets when missing or its hash does not match
        if(!file.exists() || !Md5Utils.verifyMd5("AE00D547CE2F0014DDD403E6D6B8EC99", file)) {
            // A file with a mismatched hash is deleted and logged before a fresh copy is made.
            if(file.exists()) {
                context.deleteFile("versions.db3");
                Logger.e(this.getClass().getSimpleName(), "file %s hash not matched", new Object[]{file.toString()});
            }

            if(!FileUtils.createFile(file)) {
                throw new IOException("create db file failed!");
            }

            boolean isSuccess = false;

            try {
                inputStream = context.getAssets().open("versions.db3");
                // Mode 0 is Context.MODE_PRIVATE, so the copy replaces any existing contents and
                // stays private to this app.
                outputStream = context.openFileOutput("versions.db3", 0);
                byte[] buffer = new byte[8192];

                int bytesRead;
                // Copies in 8 KB chunks until read returns -1; a read of 0 bytes writes nothing
                // and the loop continues.
                while((bytesRead = inputStream.read(buffer)) >= 0) {
                    if(bytesRead > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                isSuccess = true;
            } finally {
                if(inputStream != null) {
                    inputStream.close();
                }

                if(outputStream != null) {
                    outputStream.close();
                }

                // If any step threw, the partial file is deleted so a truncated copy is not opened
                // later; the original exception still propagates.
                if(!isSuccess) {
                    if(file.delete()) {
                        Logger.e(this.getClass().getSimpleName(), "File %s deleted successfully", new Object[]{file.toString()});
                    } else {
                        Logger.e(this.getClass().getSimpleName(), "File %s deleted failed", new Object[]{file.toString()});
                    }
                }

            }
        }

        // Opened with no cursor factory; reached either after a successful copy or when the
        // existing file already matched the hash.
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * "test" always returns a fixed bundle; "getUserInfo" returns the user JSON only when the
     * account manager, its session and its AccountInfo all exist, otherwise null.
     */
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;
        if("test".equals(method)) {
            bundle = new Bundle();
            bundle.putString("com.ralsadex.TokenCachingStrategy.UserAccount", "pass");
        } else if("getUserInfo".equals(method)) {
            AccountManager2 accountManager = AccountContext.getAccountManager();
            if(accountManager != null) {
                AccountInfo accountInfo = accountManager.getAccountInfo();
                if(accountManager.getSession() != null && accountInfo != null) {
                    User user = new User(accountInfo.getAccountKey(), accountInfo.accountType, accountInfo.email, accountInfo.phone, accountInfo.verifyStatus, accountInfo.headIconUrl);
                    bundle = new Bundle();
                    bundle.putBoolean("com.ralsadex.TokenCachingStrategy.IsSSO", true);
                    bundle.putString("com.ralsadex.TokenCachingStrategy.UserAccount", user.toString());
                }
            }
        } else {
            bundle = super.call(method, arg, extras);
        }

        return bundle;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("platform provider not support delete");
    }

    public String getType(Uri uri) {
        // Only match code 1 (the versions path) has a MIME type; any other URI throws
        // IllegalArgumentException.
        switch(uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.tcl.versions";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("platform provider not support insert");
    }

    /**
     * Returns false when the database cannot be prepared, leaving database and columnMap null.
     */
    public boolean onCreate() {
        boolean result;
        try {
            this.database = this.openVersionsDatabase(this.getContext());
            this.columnMap = new HashMap<>();
            this.columnMap.put("_ID", "_ID");
            this.columnMap.put("version", "version");
            this.columnMap.put("version_name", "version_name");
            result = true;
        } catch (IOException e) {
            Logger.logException(e);
            result = false;
        }

        return result;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } else {
            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("platform_versions");
            // The projection map limits requested columns to _ID, version and version_name, each
            // mapped to itself.
            sqLiteQueryBuilder.setProjectionMap(this.columnMap);
            String orderBy;
            // A null or empty sortOrder falls back to "_id desc", so newest rows come first by
            // default.
            if(TextUtils.isEmpty(sortOrder)) {
                orderBy = "_id desc";
            } else {
                orderBy = sortOrder;
            }

            Cursor result = sqLiteQueryBuilder.query(this.database, projection, selection, selectionArgs, null, null, orderBy);
            return result;
        }
    }

    public void shutdown() {
        super.shutdown();
        // The field is cleared after closing so a second shutdown call does nothing.
        if(this.database != null) {
            this.database.close();
            this.database = null;
        }

    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("platform provider not support update");
    }

    static {
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.ralsadex.account.provider.PlatformProvider", "versions", 1);
    }


}
