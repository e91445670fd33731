// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them). There is no push UI behind it.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.cache.ActivityMessage;
import cn.jpush.android.cache.BaseMessage;

public class MessageDisplay {

	public static void show(Context context, BaseMessage message) {
	}

	public static void showWithOptions(Context context, ActivityMessage message, boolean notify, boolean inApp) {
	}
}
