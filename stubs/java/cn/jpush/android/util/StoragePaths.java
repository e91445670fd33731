// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android: written only so those
// files compile (members as they call them).
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

public class StoragePaths {

	public static String getMediaDirectory(Context context, String msgId) {
		return context.getFilesDir().getAbsolutePath() + File.separator + "push" + File.separator + "media" + File.separator;
	}

	public static String getDefaultDirectory(Context context, String msgId) {
		return context.getFilesDir().getAbsolutePath() + File.separator + "push" + File.separator;
	}
}
