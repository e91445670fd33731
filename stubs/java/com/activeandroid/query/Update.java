// Stand-in for ActiveAndroid's com.activeandroid.query.Update: written from this app's callers
// (util/FileStoreManager).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {

	private final Class<? extends Model> mType;

	public Update(Class<? extends Model> table) {
		mType = table;
	}

	/**
	 * @param set 例如 "planPath=?,planType=?", 值按顺序绑定
	 */
	public Set set(String set, Object... args) {
		return new Set(mType, set, args);
	}
}
