// Stand-in for ActiveAndroid's com.activeandroid.query.Set: written from this app's callers
// (util/FileStoreManager). The SET/WHERE part of an Update; values are bound.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Set {

	private final Class<? extends Model> mType;
	private final String mSet;
	private final List<Object> mArgs = new ArrayList<Object>();
	private final StringBuilder mWhere = new StringBuilder();

	Set(Class<? extends Model> type, String set, Object... args) {
		mType = type;
		mSet = set;
		Collections.addAll(mArgs, args);
	}

	/**
	 * Each call appends its clause in parentheses and adds its arguments, unlike ActiveAndroid,
	 * where where replaces the earlier clause and its arguments.
	 */
	public Set where(String clause, Object... args) {
		mWhere.append('(').append(clause).append(')');
		Collections.addAll(mArgs, args);
		return this;
	}

	public void execute() {
		String sql = "UPDATE " + Model.getTableName(mType) + " SET " + mSet
				+ (mWhere.length() > 0 ? " WHERE " + mWhere : "");
		ActiveAndroid.getDatabase().execSQL(sql, mArgs.toArray());
	}
}
