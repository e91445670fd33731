// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them).
package cn.jpush.android.cache;

import android.content.Context;

import org.json.JSONObject;

public class BaseMessage {

	public int messageKind;
	public int displayType;
	public String linkUrl;
	public String extraData;
	public Object pendingAction;

	public void execute(Context context) {
	}

	public boolean parse(Context context, JSONObject raw) {
		return raw != null;
	}
}
