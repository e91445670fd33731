/*
 * Gathers stateless helpers behind one lazily created instance. They build book, temporary,
 * custom-button and resource paths from the roots in MXRConstant, classify a path by its
 * extension, and decode, crop, rotate and save bitmaps. They also convert stored button positions
 * into pixels, start and stop frame animations, check whether a package is installed, and turn
 * content URIs into file paths. No method depends on another having run first.
 */
package com.syviria.ecnu.teacher.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Size;
import com.syviria.ecnu.teacher.model.Vector2D;

/**
 * 书籍的路径, 图片的解码和裁剪, 以及其他小工具
 */
public class ARUtil {

	/**
	 * The log tag used by savePicture.
	 */
	private static final String TAG = "EcnuTeacherBook";

	/**
	 * 解码图片时较短边的上限
	 */
	private static final int MAX_IMAGE_SIZE = 1024;

	private static ARUtil sInstance = null;

	private ARUtil() {
	}

	/**
	 * Synchronized so that two threads cannot each create an instance. The class holds no state,
	 * so all callers share the same behavior.
	 */
	public static synchronized ARUtil getInstance() {
		if (sInstance == null) {
			sInstance = new ARUtil();
		}
		return sInstance;
	}

	/**
	 * 书籍文件夹, 末尾没有分隔符
	 */
	public String getBookAbsolutePath(String guid) {
		// Joins the root and the guid directly, with no separator added between them.
		return MXRConstant.APP_ROOT_PATH + guid;
	}

	/**
	 * 保存 UGC 时使用的临时文件夹, 末尾没有分隔符
	 */
	public String getTemporaryAbsolutePath(String guid) {
		return MXRConstant.APP_TEMPORARY_PATH + guid;
	}

	/**
	 * 自定义按钮文件夹, 末尾有分隔符(页面名直接接在后面)
	 */
	public String getCustomAbsolutePath(String guid) {
		// For guid g this gives getBookAbsolutePath(g) + "/customBtn/", ready for a page name to
		// be appended.
		return getBookAbsolutePath(guid) + File.separator + "customBtn" + File.separator;
	}

	public String getResourceAbsolutePath(String guid) {
		// No separator is added after RESOURCE_FOLDER.
		return getBookAbsolutePath(guid) + File.separator + MXRConstant.RESOURCE_FOLDER;
	}

	/**
	 * 下载地址后附加的书籍创建时间, 书籍更新后地址随之改变
	 */
	public String getDateString(String createTime) {
		// A null or empty time returns "", leaving the download URL unchanged.
		if (TextUtils.isEmpty(createTime)) {
			return "";
		}
		try {
			// UTF-8 is a charset every Java runtime must support, so the catch branch does not run
			// in practice.
			return "?t=" + URLEncoder.encode(createTime, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public Size getMarkerSizeByPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode. If the file is missing or is not an image, BitmapFactory leaves
		// both sizes at -1.
		BitmapFactory.decodeFile(path, options);
		return new Size(options.outWidth, options.outHeight);
	}

	public MXRConstant.OFFICE_TYPE getOfficeType(String path) {
		if (TextUtils.isEmpty(path)) {
			return MXRConstant.OFFICE_TYPE.UN_KNOW;
		}
		// Lower-cased so that ".PDF" and ".pdf" match alike.
		String lower = path.toLowerCase();
		// The link check runs first, so a URL ending in ".pdf" is classed as LINK, not PDF.
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return MXRConstant.OFFICE_TYPE.LINK;
		} else if (lower.endsWith(".pdf")) {
			return MXRConstant.OFFICE_TYPE.PDF;
		} else if (lower.endsWith(".doc") || lower.endsWith(".docx")) {
			return MXRConstant.OFFICE_TYPE.WORD;
		} else if (lower.endsWith(".ppt") || lower.endsWith(".pptx")) {
			return MXRConstant.OFFICE_TYPE.PPT;
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
			return MXRConstant.OFFICE_TYPE.JPG;
		} else if (lower.endsWith(".mp4")) {
			return MXRConstant.OFFICE_TYPE.MP4;
		}
		return MXRConstant.OFFICE_TYPE.UN_KNOW;
	}

	/**
	 * 解码本地图片, 较大的图片按 2 的倍数缩小
	 * 
	 * @param isFullColor
	 *            false 时用 RGB_565 节省内存
	 */
	public Bitmap createChangedImage(String path, boolean isFullColor) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample while the shorter side would still be at least MAX_IMAGE_SIZE after
		// another halving. For example, 5000x3000 gives 2, because 3000/4 = 750 < 1024, so the
		// image decodes at 2500x1500. A short side below 2048 decodes at full size, and a failed
		// bounds read (-1) skips the loop.
		while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE) {
			options.inSampleSize *= 2;
		}
		if (!isFullColor) {
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops the alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public Bitmap createChangedImage(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	public Bitmap createUnchangedImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 把图片缩放并居中裁剪成 width x height
	 */
	public Bitmap clipImage(int width, int height, Bitmap bitmap, int rotation) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		// Takes the larger ratio so the scaled source covers the target in both directions. For
		// example, a 400x300 bitmap cropped to 200x200 gives scale 0.667, a centered 300x300 crop
		// starting at x=50, and then a scale to 200x200.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
		int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
				(bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
		if (rotation == 0) {
			return scaled;
		}
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.postRotate(rotation);
		// Rotates after scaling, so at 90 or 270 degrees the result is height wide and width tall.
		return Bitmap.createBitmap(scaled, 0, 0, width, height, matrix, true);
	}

	public void savePicture(String path, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			// Creates the parent folders first so that FileOutputStream can open the path.
			FileOperator.newFile(path);
			out = new FileOutputStream(path);
			// A ".png" path gives PNG, and every other path gives JPEG at quality 90. PNG ignores
			// the quality value.
			bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// Failures are only logged, and the caller gets no result.
			Log.e(TAG, "savePicture error: " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 把 -1..1 的位置(原点在拖动区域中心, -1 为左边和上边)换算为拖动区域里的像素位置,
	 * 与 OffLineReadFragment 保存按钮位置时的换算相反
	 */
	public Vector2D getDesPosition(Size dragArea, Size markerSize, Vector2D position) {
		// Maps -1..1 to 0..size. For example, (0,0) in a 400x300 area gives (200,150), and (-1,-1)
		// gives (0,0).
		float x = (position.getX() + 1) / 2 * dragArea.getWidth();
		float y = (position.getY() + 1) / 2 * dragArea.getHeight();
		return new Vector2D(x, y);
	}

	public void startAnimDrawable(View view) {
		AnimationDrawable animation = getAnimDrawable(view);
		if (animation != null) {
			animation.start();
		}
	}

	public void stopAnimDrawable(View view) {
		AnimationDrawable animation = getAnimDrawable(view);
		if (animation != null) {
			animation.stop();
		}
	}

	private AnimationDrawable getAnimDrawable(View view) {
		if (view == null) {
			return null;
		}
		Drawable drawable = view.getBackground();
		// Checks the background first, and uses an ImageView's drawable only when the background
		// is not an AnimationDrawable.
		if (!(drawable instanceof AnimationDrawable) && view instanceof ImageView) {
			drawable = ((ImageView) view).getDrawable();
		}
		return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
	}

	public boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package data. NameNotFoundException means the package is
			// not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getRealPathFromURI(Context context, Uri uri) {
		return queryPath(context, uri, MediaStore.Images.Media.DATA);
	}

	public String getVideoRealPathFromURI(Context context, Uri uri) {
		return queryPath(context, uri, MediaStore.Video.Media.DATA);
	}

	private String queryPath(Context context, Uri uri, String column) {
		if (uri == null) {
			return null;
		}
		// A file URI already carries the path, so no query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Reads only the first row. The cursor is closed in finally even if the read throws.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
		} finally {
			cursor.close();
		}
	}

}
