// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android: written only so those
// files compile (members as they call them).
package cn.jpush.android.util;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
