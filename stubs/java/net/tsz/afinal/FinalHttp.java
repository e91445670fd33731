// Stand-in for afinal's net.tsz.afinal.FinalHttp: written from this app's callers
// (TeachingPlanActivity). Only the file download is used.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private static final int TIMEOUT = 15000;
	/** 进度回调的最小间隔 (毫秒) */
	private static final long PROGRESS_INTERVAL = 500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 在后台线程把 url 下载到 target, 回调在主线程执行; 失败时删除不完整的文件
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		// Nothing is returned and each call runs on a thread of its own, so unlike afinal's
		// download, which hands back an HttpHandler, a started download cannot be stopped through
		// this stub.
		new Thread("FinalHttp-download") {
			@Override
			public void run() {
				File file = new File(target);
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					final int status = connection.getResponseCode();
					if (status >= 400) {
						postFailure(callBack, new IOException("HTTP " + status), status, "HTTP " + status);
						return;
					}
					final long count = connection.getContentLength();
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long current = 0;
					long lastReport = 0;
					try {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							current += read;
							long now = SystemClock.uptimeMillis();
							if (now - lastReport >= PROGRESS_INTERVAL) {
								lastReport = now;
								postLoading(callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					postLoading(callBack, count, current);
					final File result = file;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (IOException e) {
					Log.e("EcnuTeacherBook", "FinalHttp download " + url + " failed: " + e);
					file.delete();
					postFailure(callBack, e, 0, e.getMessage());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void postFailure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}
}
