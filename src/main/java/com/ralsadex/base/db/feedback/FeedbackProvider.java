/*
 * Exposes the feedback table through a ContentProvider under one authority, with code 1 for the
 * whole table and code 2 for a single row by numeric id. Each call borrows the shared
 * DatabaseHelper, which onCreate obtains or initialises from the registry config. delete, insert
 * and update pair openDatabase with closeDatabase in a finally block; query opens the database and
 * returns a cursor that still reads from it.
 */
package com.ralsadex.base.db.feedback;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.base.db.DatabaseConfig;
import com.ralsadex.base.db.DatabaseHelper;
import com.ralsadex.base.db.registry.DatabaseRegistry;
import com.ralsadex.framework.log.Logger;

import java.util.HashMap;

public class FeedbackProvider extends ContentProvider {
    DatabaseHelper databaseHelper;
    /**
     * Maps "feedbacks" to 1 and "feedbacks/#" to 2; the # segment matches only a number, and any
     * other URI yields NO_MATCH.
     */
    private static final UriMatcher uriMatcher;
    HashMap<String, String> projectionMap;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.ralsadex.account.provider.feedback", "feedbacks", 1);
        uriMatcher.addURI("com.ralsadex.account.provider.feedback", "feedbacks/#", 2);
    }

    private String getTableName() {
        return "feedback";
    }

    /**
     * Returns the caller's args with value added last; null or empty args give a one-element
     * array. Example: ["7"] and "3" give ["7","3"].
     */
    private static String[] appendArg(String[] args, String value) {
        if (args == null || args.length == 0) {
            return new String[] { value };
        }
        String[] result = new String[args.length + 1];
        System.arraycopy(args, 0, result, 0, args.length);
        result[args.length] = value;
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        final DatabaseHelper hlp = databaseHelper;
        final SQLiteDatabase db = hlp.openDatabase();
        try {
            switch (uriMatcher.match(uri)) {
                case 1:
                    count = db.delete(getTableName(), selection, selectionArgs);
                    break;

                case 2:
                    final long e = ContentUris.parseId(uri);

                    String where = "_id=?";
                    String[] whereArgs = new String[] {
                            String.valueOf(e)
                    };


                    // The caller's selection is wrapped in parentheses so an OR inside it cannot
                    // bypass the id check, and the id becomes the last argument to match the
                    // trailing ?. Example: feedbacks/3 with "account_id=?" and ["7"] gives
                    // "(account_id=?) AND _id=?" with ["7","3"].
                    if (!TextUtils.isEmpty(selection)) {
                        where = "(" + selection + ") AND _id=?";
                        whereArgs = appendArg(selectionArgs, String.valueOf(e));
                    }
                    count = db.delete(getTableName(), where, whereArgs);

                    break;
                default:
                    throw new IllegalArgumentException("Unkonw uri:" + uri);
            }
        } finally {
            hlp.closeDatabase();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Directory type for the table URI, item type for a single row; any other URI throws.
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.tcl.feedback";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.tcl.feedback";
            break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        final DatabaseHelper helper = databaseHelper;
        final SQLiteDatabase db = helper.openDatabase();
        try {
            switch (uriMatcher.match(uri)) {
                case 1:
                    final long rowId = db.insert("feedback", null, values);
                    // Only a positive row id counts as success; otherwise null is returned, and
                    // the finally block still closes the database.
                    if (rowId > 0) {
                        result = ContentUris.withAppendedId(uri, rowId);
                        // Observers of the new row's URI are told about the insert.
                        getContext().getContentResolver().notifyChange(result, null);
                    } else
                        return result;
                    break;
                default:
                    // Single-row URIs also land here, so inserts work only on the table URI.
                    throw new SQLException("Failed to insert row into " + uri);
            }
        } finally {
            helper.closeDatabase();
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        Logger.d("FeedbackProvider", "onCreate");
        // Reuses the helper if init already ran; otherwise builds it from the registry config,
        // which also opens the database.
        databaseHelper = DatabaseHelper.getInstance();
        if (databaseHelper == null) {
            DatabaseConfig config = DatabaseRegistry.getConfig(getContext());
            DatabaseHelper.init(getContext(), config);
            databaseHelper = DatabaseHelper.getInstance();
        }
        // Each allowed column maps to itself; with strict mode set in query, projections naming
        // other columns are rejected.
        projectionMap = new HashMap<String, String>();
        
        projectionMap.put("_id", "_id");
        projectionMap.put("account_id", "account_id");
        projectionMap.put("create_timestamp", "create_timestamp");
        projectionMap.put("message", "message");
        projectionMap.put("photos", "photos");
        projectionMap.put("report_flag", "report_flag");
        
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("feedback");
        qb.setProjectionMap(projectionMap);
        qb.setStrict(true);
        
        switch (uriMatcher.match(uri)) {
            case 2:
                // Only code 2 restricts the rows; the table URI and unmatched URIs both query the
                // whole table.
                qb.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            default:
                break;
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Newest rows first when the caller gives no order, since _id autoincrements.
            orderBy = "_id desc";
        } else {
            orderBy = sortOrder;
        }

        final DatabaseHelper hlp = databaseHelper;
        final SQLiteDatabase db = hlp.openDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        if (c != null) {
            // Ties the cursor to the requested URI so that changes reported there reach it.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        final DatabaseHelper hlp = databaseHelper;
        final SQLiteDatabase db = hlp.openDatabase();
        try {
            switch (uriMatcher.match(uri)) {
                case 1:
                    count = db.update(getTableName(), values, selection, selectionArgs);
                    break;
                case 2:
                    final long id = ContentUris.parseId(uri);

                    String where = "_id=?";
                    String[] whereArgs = new String[] {
                            String.valueOf(id)
                    };

                    // Same wrapping as delete: the caller's selection is parenthesised and the id
                    // argument is appended last.
                    if (!TextUtils.isEmpty(selection)) {
                        where = "(" + selection + ") AND _id=?";
                        whereArgs = appendArg(selectionArgs, String.valueOf(id));
                    }

                    count = db.update(getTableName(), values, where, whereArgs);
                    break;

                default:
                    throw new IllegalArgumentException("Unkonw uri:" + uri);
            }
        } finally {
            hlp.closeDatabase();
        }
        return count;
    }
}
