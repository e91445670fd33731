// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android: written only so those
// files compile (members as they call them).
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileStore {

	/**
	 * 把 body 以 UTF-8 写入 path
	 */
	public static boolean save(String path, String body, Context context) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
