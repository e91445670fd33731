// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android: written only so those
// files compile (members as they call them).
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jpush.android.cache.ActivityMessage;

public class AndroidUtils {

	/**
	 * 打开应用的启动界面
	 */
	public static Intent createActivityIntent(Context context, ActivityMessage message, boolean newTask) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static boolean shouldShowMessage(Context context) {
		return true;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getDownloadFailureInfo(Context context, String url) {
		return "download failed: " + url;
	}
}
