package com.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.util.ObjectFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Table registry of the framework database: each registered bean class gets a table named after
 * the class, with an _id key and one column per instance field.
 */
public class DatabaseConfig {

	public static final String DB_NAME = "framework.db";

	private static final List<Class<?>> tables = ObjectFactory.newArrayList();
	private static SQLiteDatabase database;

	public static synchronized void initTable(Class<?> beanClass) {
		if (tables.contains(beanClass)) {
			return;
		}
		tables.add(beanClass);
		if (database != null) {
			createTable(database, beanClass);
		}
	}

	/** Opens the database on first use and creates the registered tables that are missing. */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		if (database == null) {
			database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			for (Class<?> beanClass : tables) {
				createTable(database, beanClass);
			}
		}
		return database;
	}

	public static String getTableName(Class<?> beanClass) {
		return beanClass.getSimpleName();
	}

	private static void createTable(SQLiteDatabase db, Class<?> beanClass) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName(beanClass))
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : beanClass.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
		}
		db.execSQL(sql.append(')').toString());
	}

	private static String columnType(Class<?> type) {
		if (type == int.class || type == long.class || type == short.class || type == byte.class
				|| type == boolean.class || type == Integer.class || type == Long.class
				|| type == Short.class || type == Byte.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}
}
