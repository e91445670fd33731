// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface: written from this
// app's callers (MXRApplication, MainManageActivity). There is no push service behind it: the
// broadcast actions are the ones MyReceiver listens for, and alias/tags are accepted as given.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	private static boolean sDebugMode;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void init(Context context) {
		if (sDebugMode) {
			Log.d("EcnuTeacherBook", "JPushInterface init " + context.getPackageName());
		}
	}

	/**
	 * 设置别名和标签, 以成功 (0) 回调给出的别名和标签
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (sDebugMode) {
			Log.d("EcnuTeacherBook", "JPushInterface alias=" + alias + " tags=" + tags);
		}
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
