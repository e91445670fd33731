// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them).
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.cache.PushMessage;

public class MessageDispatcher {

	public static void dispatch(Context context, PushMessage message) {
	}
}
