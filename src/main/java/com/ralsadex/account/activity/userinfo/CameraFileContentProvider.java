package com.ralsadex.account.activity.userinfo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * 拍照ContentProvider
 *
 */
public class CameraFileContentProvider extends ContentProvider {

    /**
     * Authority URI of this provider. onCreate posts a change notification on it once the temp
     * photo file is in place.
     */
    public static final Uri contentUri = Uri.parse("content://com.ralsadex.account/");

    /** Map file extentions to MIME types. */
    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>();

    @Override
    public boolean onCreate() {
        boolean result = true;
        try {
            // The empty temp_photo.jpg is created in the app's private files dir only when absent.
            // Any exception makes onCreate return false.
            File file = new File(getContext().getFilesDir(), "temp_photo.jpg");
            if (!file.exists()) {
                Logger.info("CameraFileContentProvider", "Create new file is %b", file.createNewFile());
            }
            getContext().getContentResolver().notifyChange(contentUri, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Return the MIME type for an Uri by looking up the file extension in
     * mimeTypes.
     */
    @Override
    public String getType(Uri uri) {
        String path = uri.toString();

        // Matches on the end of the whole URI string and is case-sensitive. Only ".jpg" and
        // ".jpeg" are known; anything else gives null.
        for (String extension : mimeTypes.keySet()) {
            if (path.endsWith(extension)) {
                return (mimeTypes.get(extension));
            }
        }
        return (null);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Every URI resolves to temp_photo.jpg in the files dir, the file the camera result is
        // cropped from, whatever its path. The mode argument is not consulted; the file always
        // opens read-write.
        File file = new File(getContext().getFilesDir(), "temp_photo.jpg");
        if (!file.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }
        return (ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Queries, inserts, deletes and updates are not supported here: they return null or 0.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    static {
        mimeTypes.put(".jpg", "image/jpeg");
        mimeTypes.put(".jpeg", "image/jpeg");
    }
}
