// Stand-in for afinal's net.tsz.afinal.FinalBitmap: written from this app's callers
// (MXRApplication, PaletteActivity, CollectMessageAdapter, MessageSelectPeopleFragment).
// Loads pictures from a local path or an http(s) URL off the main thread; downloaded bytes are kept in a
// disk cache under their key.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final int TIMEOUT = 15000;

	private static FinalBitmap sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	/** 每个 View 最后一次请求的地址, 复用的 View 只显示最新的图片 */
	private final Map<View, String> mRequests = new WeakHashMap<View, String>();
	private int mLoadFailImage;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized FinalBitmap create(Context context) {
		if (sInstance == null) {
			sInstance = new FinalBitmap(context);
		}
		return sInstance;
	}

	/**
	 * 加载失败时显示的图片
	 */
	public FinalBitmap configLoadfailImage(int resId) {
		mLoadFailImage = resId;
		return this;
	}

	/**
	 * 在后台加载 uri (本地路径或 http 地址) 的图片; ImageView 设为图片, 其他 View 设为背景
	 */
	public void display(final View view, final String uri) {
		if (view == null) {
			return;
		}
		// An older request for the same view is not cancelled; it still loads, and its bitmap is
		// dropped when it arrives. afinal cancels the view's earlier task instead.
		mRequests.put(view, uri);
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		final int maxWidth = metrics.widthPixels;
		final int maxHeight = metrics.heightPixels;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// There is no memory cache, so each display decodes the file again, unlike afinal,
				// which first looks in its in-memory cache.
				final Bitmap bitmap = load(uri, maxWidth, maxHeight);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri == null ? mRequests.get(view) != null : !uri.equals(mRequests.get(view))) {
							return;
						}
						mRequests.remove(view);
						show(view, bitmap);
					}
				});
			}
		});
	}

	/**
	 * 解码 key 所指的本地文件 (key 是经过 MethodUtil.encode 的路径) 或 display 下载后缓存的图片, 缩放到 config 的宽高以内
	 */
	public Bitmap getBitmapFromDiskCache(String key, BitmapDisplayConfig config) {
		String path = localPath(key);
		if (path == null && key != null && cacheFile(key).isFile()) {
			path = cacheFile(key).getPath();
		}
		if (path == null) {
			return null;
		}
		return decode(path, config.getBitmapWidth(), config.getBitmapHeight());
	}

	private void show(View view, Bitmap bitmap) {
		if (bitmap == null) {
			if (mLoadFailImage == 0) {
				return;
			}
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(mLoadFailImage);
			} else {
				view.setBackgroundResource(mLoadFailImage);
			}
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	private Bitmap load(String uri, int maxWidth, int maxHeight) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			File cached = cacheFile(uri);
			try {
				if (!cached.isFile()) {
					save(download(uri), cached);
				}
				return decode(cached.getPath(), maxWidth, maxHeight);
			} catch (IOException e) {
				Log.e("EcnuTeacherBook", "FinalBitmap load " + uri + " failed: " + e);
				return null;
			}
		}
		String path = localPath(uri);
		return path == null ? null : decode(path, maxWidth, maxHeight);
	}

	/**
	 * 本地路径: 原样存在则直接用, 否则按 MethodUtil.encode 的 %XX 编码还原
	 */
	private static String localPath(String key) {
		if (key == null) {
			return null;
		}
		if (key.startsWith("file://")) {
			key = key.substring("file://".length());
		}
		if (new File(key).isFile()) {
			return key;
		}
		String decoded = Uri.decode(key);
		return new File(decoded).isFile() ? decoded : null;
	}

	/**
	 * 磁盘缓存里 key 对应的文件: 应用 cache 目录下 afinal/ 里, 文件名是 key 的 MD5
	 */
	private File cacheFile(String key) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return new File(new File(mContext.getCacheDir(), "afinal"), name.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 先写临时文件再改名, 别的线程不会读到写了一半的缓存
	 */
	private static void save(byte[] data, File file) throws IOException {
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part" + Thread.currentThread().getId());
		FileOutputStream out = new FileOutputStream(part);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("cannot save " + file);
		}
	}

	private static byte[] download(String uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * 从文件 (path) 解码, 宽高缩小到 maxWidth x maxHeight 以内 (保持比例)
	 */
	private static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
			return bitmap;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
