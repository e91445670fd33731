/*
 * Reads and writes strings in one private SharedPreferences file named by MXRConstant.
 */
package com.syviria.ecnu.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syviria.ecnu.teacher.constant.MXRConstant;

/**
 * 简单的键值保存(SharedPreferences)
 */
public class PreferenceKit {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(MXRConstant.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// A missing key gives "" rather than null.
		return getPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is discarded.
		getPreferences(context).edit().putString(key, value).commit();
	}

}
