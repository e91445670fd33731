// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them).
package cn.jpush.android.cache;

import android.content.Context;

public class MessageValidator {

	public static boolean shouldDelegate(String linkUrl, String extraData, Context context) {
		return false;
	}

	public static boolean isValidUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
