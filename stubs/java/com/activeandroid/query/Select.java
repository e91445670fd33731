// Stand-in for ActiveAndroid's com.activeandroid.query.Select: written from this app's callers
// (util/FileStoreManager).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
