// Stand-in for ActiveAndroid's com.activeandroid.query.From: written from this app's callers
// (util/FileStoreManager). The FROM/WHERE part of a Select or Delete; values are bound.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private final StringBuilder mWhere = new StringBuilder();
	private final List<Object> mArgs = new ArrayList<Object>();

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere.append('(').append(clause).append(')');
		Collections.addAll(mArgs, args);
		return this;
	}

	/**
	 * Select: 返回符合条件的行; Delete: 删除并返回被删除的行
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		String table = Model.getTableName(mType);
		String where = mWhere.length() > 0 ? " WHERE " + mWhere : "";
		String[] selectionArgs = new String[mArgs.size()];
		for (int i = 0; i < selectionArgs.length; i++) {
			selectionArgs[i] = String.valueOf(mArgs.get(i));
		}
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + table + where, selectionArgs);
		List<T> rows;
		try {
			rows = (List<T>) Model.fromCursor(mType, cursor);
		} finally {
			cursor.close();
		}
		// Delete first selects the matching rows and returns them; ActiveAndroid's Delete execute
		// returns null.
		if (mDelete) {
			ActiveAndroid.getDatabase().execSQL("DELETE FROM " + table + where, mArgs.toArray());
		}
		return rows;
	}
}
