// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cache: written only so
// those files compile (members as they call them).
package cn.jpush.android.ui;

import android.content.Context;

import cn.jpush.android.cache.ResourceDownloader;

public class WebViewCallback {

	public WebViewCallback(Context context, ResourceDownloader downloader) {
	}
}
