/*
 * Provides one in-memory bitmap cache for the whole process, keyed by URL and bounded by about 1
 * MB of pixel data with least-recently-used eviction. getBitmapSize makes the LruCache count bytes
 * instead of entries.
 */
package com.syviria.ecnu.teacher.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class ImageCache {
 
	private LruCache<String, Bitmap> mMemoryCache = null;
	/**
	 * Counted in bytes because sizeOf returns byte counts; e.g. a 256×256 ARGB_8888 bitmap takes
	 * 262144 bytes, so four of them fill the cache.
	 */
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024; // 1MB default mem
	private static ImageCache mInstance;
	
	public static synchronized ImageCache getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCache();
		}
		return mInstance;
	}
	
	private ImageCache() {
		// mMemoryCache is still null at this point, so this call does nothing.
		clearCache();
		mMemoryCache = new LruCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return getBitmapSize(bitmap);
			}
		};
	}
	
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (!TextUtils.isEmpty(url) && bitmap != null) {
			// An existing entry for the URL is kept, so a new bitmap under the same URL is
			// ignored.
			if (mMemoryCache != null && mMemoryCache.get(url) == null) {
				mMemoryCache.put(url, bitmap);
			} 
		}
	}
	
	public Bitmap getBitmapFromMemCache(final String url) {
		if (mMemoryCache != null) {
			final Bitmap memBitmap = mMemoryCache.get(url);
			if (memBitmap != null) {
				return memBitmap;
			}
		}
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static int getBitmapSize(Bitmap bitmap) {
		// Before API 12 the size is bytes per row times the row count, the same figure
		// getByteCount gives.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	/**
	 * Only the constructor creates the cache, so after this call adds are dropped and lookups
	 * return null for the rest of the instance's life.
	 */
	public void clearCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
	}

	
	
}
