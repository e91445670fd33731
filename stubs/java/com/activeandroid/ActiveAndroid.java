// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid: written from this app's callers
// (MXRApplication). Opens the database named by the manifest meta-data AA_DB_NAME and creates a
// table for each class listed in AA_MODELS.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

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
		final List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
		// The database name and version come from this meta-data with no defaults: a missing
		// AA_DB_NAME gives a null name, which SQLiteOpenHelper opens in memory, and a missing
		// AA_DB_VERSION reads as 0, which SQLiteOpenHelper rejects; ActiveAndroid falls back to
		// Application.db and version 1.
		Bundle metaData;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// AA_MODELS must be present here, unlike ActiveAndroid, which scans the app's classes
			// for models when it is absent.
			for (String modelName : metaData.getString("AA_MODELS").split(",")) {
				models.add(Class.forName(modelName, true, context.getClassLoader()).asSubclass(Model.class));
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// 数字形式的 meta-data 读出来是 Integer
		sHelper = new SQLiteOpenHelper(context.getApplicationContext(), metaData.getString("AA_DB_NAME"), null,
				metaData.getInt("AA_DB_VERSION")) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (Class<? extends Model> model : models) {
					db.execSQL(createTableSql(model));
				}
			}

			// Nothing runs on upgrade, unlike ActiveAndroid, which applies the SQL scripts in
			// assets/migrations.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
		return type == int.class ? "INTEGER" : "TEXT";
	}
}
