/*
 * Keeps one shared SQLite helper for the process and builds its tables from a DatabaseConfig's
 * schemas. init opens the database at once, so SQLiteOpenHelper runs onCreate, onUpgrade or
 * onDowngrade, and each of those gathers statements from every schema and runs them through
 * execStatements in one transaction. openDatabase and closeDatabase share openCount and the cached
 * database, and the connection is closed only when the count reaches zero.
 */
package com.ralsadex.base.db;

import android.content.Context;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set only by init; getInstance returns null until init has run.
     */
    private static DatabaseHelper instance = null;
    private DatabaseConfig config;
    private TableSchema<?>[] schemas;
    /**
     * Number of outstanding opens; onOpen sets it to 1 for the first open, and each later
     * openDatabase call adds one.
     */
    private AtomicInteger openCount = new AtomicInteger(0);
    private SQLiteDatabase database = null;

    private DatabaseHelper(Context context, DatabaseConfig config) {
        super(context, config.getDatabaseName(),
                null,
                config.getVersion(),
                (config.getErrorHandler() != null ? config.getErrorHandler() : new DefaultDatabaseErrorHandler()));
        this.config = config;
        schemas = config.getSchemas();
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    /**
     * Synchronized and guarded by the null check, so only the first config is used and later calls
     * do nothing. Opening right away makes any create or version change run here.
     */
    public synchronized static void init(Context context, DatabaseConfig config) {
        if (instance == null) {
            instance = new DatabaseHelper(context, config);
            instance.openDatabase();
        }
    }

    // Runs the drop statements of all registered schemas.
    private void createTables(SQLiteDatabase db) {
        if (!CollectionUtils.isEmpty(schemas)) {
            List<String> allstatements = new ArrayList<String>();
            for (TableSchema<?> schema : schemas) {
                Collection<String> sts = schema.getDropStatements();
                if (!CollectionUtils.isEmpty(sts)) {
                    allstatements.addAll(sts);
                }
            }
            execStatements(db, allstatements);
        }
    }

    void execStatements(SQLiteDatabase db, Collection<String> statements) {
        if (!CollectionUtils.isEmpty(statements)) {
            // If any statement throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back the whole batch. Null or empty strings are skipped.
            db.beginTransaction();
            try {
                for (String statement : statements) {
                    if (!TextUtils.isEmpty(statement)) {
                        db.execSQL(statement);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        SQLiteDatabase result = null;
        // The first open relies on onOpen to set the count to 1 rather than incrementing here.
        // Example: init opens and onOpen sets 1; a provider call raises it to 2 and its
        // closeDatabase brings it back to 1, so the connection from init stays open.
        if (openCount.get() == 0 || database == null) {
            database = getWritableDatabase();
            result = database;
        } else {
            openCount.incrementAndGet();
            result = database;
        }
        return result;
    }

    public synchronized void closeDatabase() {
        if (database != null) {
            int count = openCount.decrementAndGet();
            // At zero or below the helper closes the database and forgets it, so the next
            // openDatabase reopens it.
            if (count <= 0) {
                close();
                database = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("DatabaseHelper", "onCreate");
        if (!CollectionUtils.isEmpty(schemas)) {
            List<String> allstatements = new ArrayList<String>();
            for (TableSchema<?> schema : schemas) {
                Collection<String> sts = schema.getCreateStatements();
                if (!CollectionUtils.isEmpty(sts)) {
                    allstatements.addAll(sts);
                }
            }
            execStatements(db, allstatements);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DatabaseHelper", "onDowngrade oldVersion = %d, newVersion = %d", oldVersion, newVersion);
        // A downgrade drops every table and then recreates it empty, so stored rows are lost.
        createTables(db);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Logger.d("DatabaseHelper", "onOpen");

        openCount.set(1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DatabaseHelper", "onUpgrade oldVersion = %d, newVersion = %d", oldVersion, newVersion);
        if (!CollectionUtils.isEmpty(schemas)) {
            List<String> allstatements = new ArrayList<String>();
            for (TableSchema<?> schema : schemas) {
                Collection<String> sts = schema.getUpgradeStatements(oldVersion, newVersion);
                if (!CollectionUtils.isEmpty(sts)) {
                    allstatements.addAll(sts);
                }
            }
            execStatements(db, allstatements);
        }
    }

}
