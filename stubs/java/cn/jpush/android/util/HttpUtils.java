// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android: written only so those
// files compile (members as they call them).
package cn.jpush.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * GET url 的正文 (UTF-8); 失败时返回 null. option 是 SDK 内部参数, 这里不用
	 */
	public static String get(String url, int option, long timeoutMs) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout((int) timeoutMs);
			connection.setReadTimeout((int) timeoutMs);
			try {
				if (connection.getResponseCode() >= 400) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isFailed(String result) {
		return result == null;
	}
}
