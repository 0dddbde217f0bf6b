package com.ralsadex.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.sqlite.Selector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores objects of one class in one table: the {@link Id} field is the primary key and each
 * {@link Column} field (of the class and its superclasses) a column of the same name.
 */
public class EntityManager<T> {
	private final EntityManagerFactory factory;
	private final Class<T> type;
	private final String table;
	private final List<Field> fields = new ArrayList<Field>();
	private Field idField;

	EntityManager(EntityManagerFactory factory, Class<T> type, String table) {
		this.factory = factory;
		this.type = type;
		this.table = table;
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				if (f.isAnnotationPresent(Id.class)) {
					idField = f;
				} else if (!f.isAnnotationPresent(Column.class)) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		if (idField == null) {
			throw new IllegalArgumentException(type.getName() + " has no @Id field");
		}
	}

	Class<T> getType() {
		return type;
	}

	String getTableName() {
		return table;
	}

	String getCreateSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(table).append("\" (");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
			if (f == idField) {
				sql.append(" PRIMARY KEY");
			}
		}
		return sql.append(')').toString();
	}

	private static String sqlType(Class<?> c) {
		if (c == String.class) {
			return "TEXT";
		} else if (c == double.class || c == float.class || c == Double.class || c == Float.class) {
			return "REAL";
		} else if (c == byte[].class) {
			return "BLOB";
		}
		return "INTEGER";
	}

	private SQLiteDatabase db() {
		return factory.getWritableDatabase();
	}

	public void saveOrUpdate(T entity) {
		db().insertWithOnConflict(table, null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveOrUpdateAll(List<T> entities) {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (T entity : entities) {
				db.insertWithOnConflict(table, null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public T findById(Object id) {
		if (id == null) {
			return null;
		}
		List<T> list = query(idField.getName() + " = ?", new String[] {String.valueOf(id)}, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public T findFirst(Selector selector) {
		List<T> list = query(selector.getWhereClause(), selector.getWhereArgs(), selector.getOrderBy(), "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public List<T> findAll() {
		return query(null, null, null, null);
	}

	public List<T> findAll(Selector selector) {
		return query(selector.getWhereClause(), selector.getWhereArgs(), selector.getOrderBy(), selector.getLimit());
	}

	public void deleteAll() {
		db().delete(table, null, null);
	}

	public void deleteById(Object id) {
		if (id != null) {
			db().delete(table, idField.getName() + " = ?", new String[] {String.valueOf(id)});
		}
	}

	private List<T> query(String where, String[] args, String orderBy, String limit) {
		List<T> result = new ArrayList<T>();
		Cursor cursor = db().query(table, null, where, args, null, null, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				result.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Boolean) {
					values.put(name, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Number) {
					if (v instanceof Double || v instanceof Float) {
						values.put(name, ((Number) v).doubleValue());
					} else {
						values.put(name, ((Number) v).longValue());
					}
				} else if (v instanceof byte[]) {
					values.put(name, (byte[]) v);
				} else {
					values.put(name, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private T fromCursor(Cursor cursor) {
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			T entity = ctor.newInstance();
			for (Field f : fields) {
				int index = cursor.getColumnIndex(f.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> c = f.getType();
				if (c == String.class) {
					f.set(entity, cursor.getString(index));
				} else if (c == int.class || c == Integer.class) {
					f.set(entity, cursor.getInt(index));
				} else if (c == long.class || c == Long.class) {
					f.set(entity, cursor.getLong(index));
				} else if (c == boolean.class || c == Boolean.class) {
					f.set(entity, cursor.getInt(index) != 0);
				} else if (c == double.class || c == Double.class) {
					f.set(entity, cursor.getDouble(index));
				} else if (c == float.class || c == Float.class) {
					f.set(entity, cursor.getFloat(index));
				} else if (c == short.class || c == Short.class) {
					f.set(entity, cursor.getShort(index));
				} else if (c == byte[].class) {
					f.set(entity, cursor.getBlob(index));
				}
			}
			return entity;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + type.getName(), e);
		}
	}
}
