// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them).
package cn.jpush.android.cache;

import android.os.Handler;
import android.os.Looper;

public class MessageViewHandler extends Handler {

	public MessageViewHandler(InAppMessageView view) {
		super(Looper.getMainLooper());
	}
}
