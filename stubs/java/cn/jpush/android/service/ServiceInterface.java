// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them). There is no push service to report to.
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.cache.BaseMessage;

public class ServiceInterface {

	public static void handleMessage(Context context, BaseMessage message) {
	}

	public static void reportMessageStatus(String msgId, int code, Context context) {
	}

	public static void reportMessageStatusDetail(String msgId, int code, String detail, Context context) {
	}
}
