/*
 * Decodes a downsampled bitmap from a file on a new background thread, then posts it to the main
 * thread, where the callback receives it together with the target ImageView. Each call starts its
 * own thread, and no order is kept between calls.
 */
package com.syviria.ecnu.teacher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 在后台线程解码图片的缩略图, 在主线程交给 ImgCallBack
 */
public class Util {

	private static final int THUMB_SIZE = 200;

	/**
	 * Bound to the main looper, so posted results run on the UI thread whichever thread posts
	 * them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Util(Context context) {

	}

	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the image size and allocates no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				// Halves while both sides stay at or above THUMB_SIZE. For example, 1000x800 gives
				// 2 (500, 400), then 4 (250, 200), then stops because 125 < 200, so the image
				// decodes at 250x200.
				while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A missing or undecodable file gives null, and then the callback is not
						// called at all.
						if (bitmap != null) {
							callBack.resultImgCall(imageView, bitmap);
						}
					}
				});
			}
		}).start();
	}

}
