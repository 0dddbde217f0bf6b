package com.ralsadex.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.framework.db.annotation.Table;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One SQLite database per name (for example an account id), holding one table per entity class.
 * A new database version drops every table; a new {@link Table#version()} drops that table.
 */
public class EntityManagerFactory extends SQLiteOpenHelper {
	private static final String META_TABLE = "entity_tables";
	private static final Map<String, EntityManagerFactory> instances = new HashMap<String, EntityManagerFactory>();

	private final Map<String, Integer> readyTables = new HashMap<String, Integer>();

	private EntityManagerFactory(Context context, String path, int version, SQLiteDatabase.CursorFactory factory) {
		super(context, path, factory, version);
	}

	/**
	 * @param name database name, empty for the shared one
	 * @param dir folder of the database file, null for the app's database folder
	 */
	public static synchronized EntityManagerFactory getInstance(Context context, int version, String name,
			String dir, SQLiteDatabase.CursorFactory factory) {
		String file = "entity_" + (name == null ? "" : name) + ".db";
		String path = dir == null ? file : new File(dir, file).getAbsolutePath();
		EntityManagerFactory instance = instances.get(path);
		if (instance == null) {
			instance = new EntityManagerFactory(context.getApplicationContext(), path, version, factory);
			instances.put(path, instance);
		}
		return instance;
	}

	/**
	 * @param tableName table to use, null for the class's simple name
	 */
	public <T> EntityManager<T> getEntityManager(Class<T> type, String tableName) {
		EntityManager<T> manager = new EntityManager<T>(this, type, tableName != null ? tableName : type.getSimpleName());
		ensureTable(manager);
		return manager;
	}

	private synchronized void ensureTable(EntityManager<?> manager) {
		String table = manager.getTableName();
		Table annotation = manager.getType().getAnnotation(Table.class);
		int version = annotation != null ? annotation.version() : 1;
		Integer ready = readyTables.get(table);
		if (ready != null && ready == version) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(META_TABLE, new String[] {"version"}, "name = ?", new String[] {table}, null, null, null);
		int stored = -1;
		try {
			if (cursor.moveToFirst()) {
				stored = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		if (stored != version) {
			db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
			db.execSQL(manager.getCreateSql());
			ContentValues values = new ContentValues();
			values.put("name", table);
			values.put("version", version);
			db.insertWithOnConflict(META_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		readyTables.put(table, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + META_TABLE + " (name TEXT PRIMARY KEY, version INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAll(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAll(db);
	}

	private synchronized void dropAll(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		try {
			while (cursor.moveToNext()) {
				db.execSQL("DROP TABLE IF EXISTS \"" + cursor.getString(0) + "\"");
			}
		} finally {
			cursor.close();
		}
		readyTables.clear();
		onCreate(db);
	}
}
