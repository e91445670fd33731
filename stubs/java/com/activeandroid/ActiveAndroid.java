// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid: written from this app's callers
// (MXRApplication). Opens the database named by the manifest meta-data AA_DB_NAME and creates a
// table for each class listed in AA_MODELS.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {

	private static SQLiteOpenHelper sHelper;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		if (sHelper != null) {
			return;
		}
		Bundle metaData = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("EcnuTeacherBook", "ActiveAndroid: no application info", e);
		}
		String name = "Application.db";
		int version = 1;
		final List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
		if (metaData != null) {
			if (metaData.getString("AA_DB_NAME") != null) {
				name = metaData.getString("AA_DB_NAME");
			}
			// 数字形式的 meta-data 读出来是 Integer
			version = metaData.getInt("AA_DB_VERSION", 1);
			String modelNames = metaData.getString("AA_MODELS");
			if (modelNames != null) {
				for (String modelName : modelNames.split(",")) {
					modelName = modelName.trim();
					if (modelName.length() == 0) {
						continue;
					}
					try {
						models.add(Class.forName(modelName, true, context.getClassLoader()).asSubclass(Model.class));
					} catch (ClassNotFoundException e) {
						Log.e("EcnuTeacherBook", "ActiveAndroid: model " + modelName + " not found", e);
					}
				}
			}
		}
		sHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (Class<? extends Model> model : models) {
					db.execSQL(createTableSql(model));
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// 只补建缺少的表
				onCreate(db);
			}
		};
		sHelper.getWritableDatabase();
	}

	public static synchronized void dispose() {
		if (sHelper != null) {
			sHelper.close();
			sHelper = null;
		}
	}

	/**
	 * initialize 打开的数据库
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (sHelper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return sHelper.getWritableDatabase();
	}

	private static String createTableSql(Class<? extends Model> model) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(Model.getTableName(model)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : Model.getColumnFields(model)) {
			sql.append(", ").append(Model.getColumnName(field)).append(' ').append(sqlType(field.getType()));
		}
		return sql.append(')').toString();
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}
}
