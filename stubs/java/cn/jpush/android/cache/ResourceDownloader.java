// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them).
package cn.jpush.android.cache;

import android.content.Context;

import java.util.List;

public class ResourceDownloader extends BaseMessage {

	public String id;
	public String url;
	public String etag;

	/**
	 * @return 没有需要下载的资源时为 true
	 */
	public static boolean downloadResources(List<String> resources, Context context, String baseUrl, String msgId, boolean media) {
		return resources == null || resources.isEmpty();
	}
}
