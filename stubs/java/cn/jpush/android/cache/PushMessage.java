// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them).
package cn.jpush.android.cache;

import java.util.List;

public class PushMessage extends BaseMessage {

	public int notificationType;
	public String messageId;
	public String displayFlag;
	public boolean downloadResource;
	public boolean resourceRequired;
	public String resourceUrl;
	public List<String> resourceList;
	public String localPath;

	public boolean isMediaMessage() {
		return false;
	}
}
