/*
 * Gathers assorted app helpers behind one lazily created instance. They cache a book's preview
 * image, which is downloaded over HTTP and stored as JPEG under MXRConstant.APP_ROOT_PATH. They
 * also show short message dialogs, derive and persist a per-install ID, build button animations,
 * read and write several SharedPreferences files, and launch APK installation. getImage relies on
 * encode to escape the URL and on saveFile to write the decoded bitmap. saveUGCInfo and addUGCInfo
 * are used as a pair: the first copies a book's edit folders into its temporary folder, and the
 * second copies them back and deletes the temporary folder.
 */
package com.syviria.ecnu.teacher.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.User;
import com.syviria.ecnu.teacher.view.MyDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("InflateParams")
public class MethodUtil {

	/**
	 * The single shared instance, created on the first getInstance call and kept for the life of
	 * the process.
	 */
	private static MethodUtil mInstance;

	/**
	 * Synchronized so that two threads calling at once cannot both see null and each create an
	 * instance.
	 */
	public static synchronized MethodUtil getInstance() {
		if (mInstance == null) {
			mInstance = new MethodUtil();
		}
		return mInstance;
	}

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private MethodUtil() {
	}

	// 用URL的后部分做文件名，保存在 APP_ROOT_PATH + bookId + folder 目录下
	public String getFileNameFromURL(String downloadURL, String folder, String bookId) {
		// The directory and any missing parents are created before the path is returned; the
		// result of mkdirs is not checked.
		File file = new File(MXRConstant.APP_ROOT_PATH + bookId + File.separator + folder);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + File.separator + downloadURL.substring(downloadURL.lastIndexOf('/') + 1);
	}

	/**
	 * 将图片左上角的正方形区域缩放为160x160的Bitmap
	 * 
	 * @param bitmap
	 *            原图
	 * @return 160x160的Bitmap
	 */
	public Bitmap getBitmapBytes(Bitmap bitmap) {
		// 创建一个属于自己的Bitmap
		Bitmap target = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);

		Rect srcRect;
		// The square side is the shorter dimension, so both a 300x500 and a 500x300 bitmap use
		// their top-left 300x300 region, which is then scaled to 160x160.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
		} else {
			srcRect = new Rect(0, 0, bitmap.getHeight(), bitmap.getHeight());
		}
		Rect dstRect = new Rect(0, 0, 160, 160);
		// A null Paint draws with default settings; drawing into the canvas fills target, which is
		// returned.
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		return target;
	}

	/**
	 * Percent-encodes, one at a time, characters that fall in the matchStr range, then turns
	 * spaces into %20. ASCII letters, digits, '/' and ':' are left as they are. Null or empty
	 * input is returned unchanged.
	 */
	public String encode(String urlStr) {
		if (TextUtils.isEmpty(urlStr))
			return urlStr;
		// The range runs from Greek capital alpha up to the full-width forms, covering Greek,
		// Cyrillic, CJK ideographs and full-width punctuation among others.
		String matchStr = "[\u0391-\uffe5]";
		int cursor = 0;
		while (cursor < urlStr.length()) {
			String c = urlStr.substring(cursor, cursor + 1);
			if (c.matches(matchStr)) {
				// replace changes every occurrence of c in the whole string, so repeats further on
				// are already encoded when the cursor reaches them. The inserted '%' and hex
				// digits are ASCII, so the loop steps over them without matching.
				urlStr = urlStr.replace(c, Uri.encode(c));
			}
			cursor++;
		}
		// Done after the loop because a space lies outside the matched range.
		return urlStr.replace(" ", "%20");
	}

	/**
	 * 获得网络图片
	 * 
	 * @param bookId
	 *            书籍id
	 * @param url
	 *            图片地址
	 * @return 图片，失败时为null
	 */
	public Bitmap getImage(String bookId, String url) {
		// Returns null before any folder or file is touched when either argument is empty.
		if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(url))
			return null;
		String urlString = encode(url);// 针对图片中文名称做的转码
		// 建立目录
		FileOperator.newFolder(MXRConstant.APP_ROOT_PATH + bookId + File.separator);
		// 往本地路径下写数据
		String pathURL = MXRConstant.APP_ROOT_PATH + bookId + File.separator + "previewpagepic.jpg";
		// The file name is fixed, so each book caches one preview image. Once that file exists, it
		// is decoded from disk and no request is made.
		File file = new File(pathURL);
		if (file.exists()) {
			return ARUtil.getInstance().createChangedImage(pathURL,false);
		} else {
			try {
				// The empty file is created before the download starts; it is removed if no image
				// is obtained.
				file.createNewFile();
			} catch (IOException e1) {
				// Without the placeholder file, no download is attempted and null is returned.
				Log.e("EcnuTeacherBook", "createNewFile IOException error");
				return null;
			}
		}
		InputStream is = null;
		HttpURLConnection urlConnection = null;
		Bitmap bmp = null;
		try {
			URL url_ = new URL(urlString);
			urlConnection = (HttpURLConnection) url_.openConnection();
			urlConnection.setRequestMethod("GET");
			// Sets only a 5-second read timeout; no connect timeout is set.
			urlConnection.setReadTimeout(5000);
			// Only status 200 is decoded. Any other status leaves bmp null, and the placeholder is
			// removed after the finally block.
			if (urlConnection.getResponseCode() == 200) {
				is = urlConnection.getInputStream();
				bmp = ARUtil.getInstance().createChangedImage(is);
				if (bmp != null) {
					// Overwrites the placeholder with the JPEG. An IOException here lands in the
					// catch below, which deletes the file, while the already decoded bmp is still
					// returned.
					saveFile(bmp, pathURL);
				}
			}
		} catch (Exception e) {
			// For any failure in the request, decoding or saving, the cached file is removed so
			// that it is not later read as a valid image.
			Log.e("EcnuTeacherBook", "HttpURLConnection Exception error");
			if (file.exists()) {
				file.delete();
			}
		} finally {
			// The stream is closed before the connection is disconnected; both run whether or not
			// the request succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(urlConnection != null)
				urlConnection.disconnect();
		}
		// Removes the empty placeholder whenever no bitmap was obtained, so the next call retries
		// the download instead of finding a file that already exists.
		if (bmp == null && file.exists()) {
			file.delete();
		}
		return bmp;
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 *            位图
	 * @param filename
	 *            保存路径
	 */
	public void saveFile(Bitmap bm, String filename) throws IOException {
		// The parent is the text up to and including the last '/'. mkdir creates only that last
		// level, so the levels above it must already exist.
		File dirPath = new File(filename.substring(0, filename.lastIndexOf("/") + 1));
		if (!dirPath.exists()) {
			dirPath.mkdir();
		}
		File myCaptureFile = new File(filename);
		// FileOutputStream truncates any existing file at this path, such as the empty placeholder
		// from getImage.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			// Quality 80 trades size for fidelity. The finally block closes the stream even if
			// compress or flush throws, and the IOException reaches the caller.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	/**
	 * Shows the message in a dialog that outside touches do not close, and closes it after 1000 ms
	 * from a java.util.Timer task. That task runs on the timer's own thread.
	 */
	public Dialog showToast(Context context, String message) {
		View toastContent = LayoutInflater.from(context).inflate(
				R.layout.dialog_toast_layout, null);
		((TextView) toastContent.findViewById(R.id.txt_toastcontent))
				.setText(message);
		final MyDialog dialog = new MyDialog(context);
		dialog.setContentView(toastContent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the single task ends the timer's thread once it has run.
				mTimer.cancel();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		}, 1000L);
		return dialog;
	}

	/**
	 * Waits duration milliseconds on a new thread and then posts the dismiss to the UI thread. The
	 * context is cast to Activity, so a non-Activity context makes that thread throw
	 * ClassCastException.
	 */
	public Dialog showToast(final Context context,
			String message, final long duration) {
		View toastContent = LayoutInflater.from(context).inflate(
				R.layout.dialog_toast_layout, null);
		((TextView) toastContent.findViewById(R.id.txt_toastcontent))
				.setText(message);
		final MyDialog dialog = new MyDialog(context);
		dialog.setContentView(toastContent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(duration);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});

			}
		}).start();

		return dialog;
	}

	/**
	 * Builds the same dialog with no automatic close; the caller must dismiss the returned dialog.
	 */
	public Dialog showToastNoSleep(Context context, String message) {
		View toastContent = LayoutInflater.from(context).inflate(
				R.layout.dialog_toast_layout, null);
		((TextView) toastContent.findViewById(R.id.txt_toastcontent))
				.setText(message);
		final MyDialog dialog = new MyDialog(context);
		dialog.setContentView(toastContent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 提示选择书籍
	 * 
	 * @param context
	 *            当前Activity
	 * @param message
	 *            提示内容
	 * @return 提示对话框
	 */
	public Dialog showNoBook(Activity context, String message) {
		View toastContent = LayoutInflater.from(context).inflate(
				R.layout.dialog_no_book, null);
		((TextView) toastContent.findViewById(R.id.txt_toastcontent))
				.setText(message);
		final MyDialog dialog = new MyDialog(context);
		dialog.setContentView(toastContent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Because outside touches are ignored, this button is the only built-in way to close the
		// dialog.
		Button btn_yes = (Button) toastContent.findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Return pseudo unique ID
	 * 
	 * @return ID
	 */
	public String getUUID(Context context) {
		// The prefs file is named after the app_name string. Under the "uuid" key the ID is
		// cached, so it is derived once and later calls return the stored value.
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(
						context.getString(R.string.app_name),
						Activity.MODE_PRIVATE);
		String appId = prefs.getString("uuid", "");
		if (TextUtils.isEmpty(appId)) {
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			try {
				UUID uuid;
				// Only when ANDROID_ID is null or equals this fixed value does the code fall back
				// to the telephony device id, and to a random UUID if that is null.
				if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
					// nameUUIDFromBytes builds a name-based UUID from an MD5 hash, so the same
					// ANDROID_ID always gives the same ID.
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					final String deviceId = ((TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId();
					// A random UUID differs on each derivation, but because it is stored below, it
					// stays fixed until the prefs are cleared.
					uuid = deviceId != null ? UUID
							.nameUUIDFromBytes(deviceId.getBytes("utf8"))
							: UUID.randomUUID();
				}
				// Dropping the hyphens leaves 32 hex characters. For example,
				// "123e4567-e89b-12d3-a456-426614174000" becomes
				// "123e4567e89b12d3a456426614174000".
				appId = uuid.toString().replace("-", "").replace("\r\n", "");
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("uuid", appId);
				editor.commit();
			} catch (UnsupportedEncodingException e) {
				// The checked encoding exception is rethrown unchecked, so getUUID declares no
				// exceptions.
				throw new RuntimeException(e);
			}
		}
		return appId;
	}

	/**
	 * @param fromYDelta
	 *            开始的Y轴坐标(0~1的浮点)
	 * @param toYDelta
	 *            结束的Y轴坐标(0~1的浮点)
	 * @param rotate
	 *            旋转角度
	 * @param delayMills
	 *            延迟执行的时间，单位为毫秒
	 * @param changeTextDelayMills
	 *            变换文本延迟时间
	 * @return 变换动画
	 */
	public Animation ugcButtonAnim(float fromYDelta, float toYDelta,
			int rotate, final long delayMills, long changeTextDelayMills) {
		// Passing true makes the child animations share the set's interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		// The X movement is fixed at 0, so the view only moves vertically. The Y values are
		// fractions of the view's own height: 0 to -1 moves it up by one height.
		final TranslateAnimation animationTranslate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
				0f, Animation.RELATIVE_TO_SELF, fromYDelta,
				Animation.RELATIVE_TO_SELF, toYDelta);
		animationTranslate.setStartOffset(changeTextDelayMills);

		// Movement runs from changeTextDelayMills to delayMills. For example, 500 and 200 give a
		// 300 ms move that starts at 200 ms. delayMills must not be less than
		// changeTextDelayMills, because a negative duration is rejected.
		animationTranslate.setDuration(delayMills - changeTextDelayMills);
		RotateAnimation rotateAnimation = new RotateAnimation(0, rotate,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setStartOffset(changeTextDelayMills);
		// Rotation is about the view's centre and lasts 100 ms longer than the move, 400 ms in
		// that example, so it finishes last.
		rotateAnimation.setDuration(delayMills - changeTextDelayMills + 100);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(animationTranslate);
		return animationSet;
	}

	/**
	 * 统计本地分享数量
	 */
	public synchronized void statisticsSharedCount(Context context) {
		// Synchronized so that calls through this instance do not interleave the read, increment
		// and write. Without a stored user, nothing is counted.
		User user = MXRDBManager.getInstance(context).getUserIfExist();
		if (user != null) {
			user.setSharedCount(user.getSharedCount() + 1);
			MXRDBManager.getInstance(context).updateUser(user);
		}
	}

	/**
	 * 检查网络
	 * 
	 * @return 网络可用则返回true
	 */
	public boolean checkNetwork(Context context) {
		// True whenever ConnectServer's check returns a non-null result.
		return ConnectServer.getInstance().checkNetwork(context) != null;
	}

	/**
	 * get current version name
	 * 
	 * @return 版本名称
	 */
	public String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		// This fallback is returned only when the package lookup throws NameNotFoundException.
		String version = "3.0.1";
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String convertIconToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Base64.DEFAULT inserts line breaks into the output, which callers receive as part of the
		// string.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 参数100表示不压缩
		byte[] bytes = baos.toByteArray();
		String imgString = Base64.encodeToString(bytes, Base64.DEFAULT);
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgString;
	}

	// 动态获取
	public int convertDpToPixel(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Scales by densityDpi/160 and truncates toward zero. For example, 10 dp at 480 dpi gives
		// 10 × 3 = 30 px, while 3 dp at 213 dpi gives 3.99, which becomes 3.
		int px = (int) (dp * (displayMetrics.densityDpi / 160.0F));
		return px;
	}

	// 获取屏幕宽度
	public int getScreenPixelW(Context context) {
		int w = context.getResources().getDisplayMetrics().widthPixels;// 得到屏幕的宽，单位为像素
		return w;
	}

	/**
	 * 设置是否保存ugc状态
	 * 
	 * @param isSave 是否保存ugc
	 */
	public void setIsSaveUGCSession(int isSave, Context context) {
		// Stored in the "isSaveUGCSession" file under is_save_ugc; getIsSaveUGCSession reads it
		// back and returns 0 when it has never been set.
		SharedPreferences isNeedUpgradeSession = context.getApplicationContext().getSharedPreferences(
				"isSaveUGCSession", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor isNeedUpgradeEdtior = isNeedUpgradeSession.edit();
		isNeedUpgradeEdtior.putInt("is_save_ugc", isSave);
		isNeedUpgradeEdtior.commit();
	}

	public int getIsSaveUGCSession(Context context) {
		SharedPreferences isNeedUpgradeSession = context.getApplicationContext().getSharedPreferences(
				"isSaveUGCSession", Context.MODE_MULTI_PROCESS);
		return isNeedUpgradeSession.getInt("is_save_ugc", 0);
	}

	// 保存当前用户的新旧token
	public void saveUserTokens(Context context, String newToken, String oldToken) {
		// The tokens share the "isSaveUGCSession" file with the UGC flag. getNewToken and
		// getOldToken return "" when nothing has been saved.
		SharedPreferences isNeedUpgradeSession = context.getApplicationContext().getSharedPreferences(
				"isSaveUGCSession", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor isNeedUpgradeEdtior = isNeedUpgradeSession.edit();
		isNeedUpgradeEdtior.putString("newToken", newToken);
		isNeedUpgradeEdtior.putString("oldToken", oldToken);
		isNeedUpgradeEdtior.commit();
	}

	public String getNewToken(Context context) {
		SharedPreferences isNeedUpgradeSession = context.getApplicationContext().getSharedPreferences(
				"isSaveUGCSession", Context.MODE_MULTI_PROCESS);
		return isNeedUpgradeSession.getString("newToken", "");
	}

	public String getOldToken(Context context) {
		SharedPreferences isNeedUpgradeSession = context.getApplicationContext().getSharedPreferences(
				"isSaveUGCSession", Context.MODE_MULTI_PROCESS);
		return isNeedUpgradeSession.getString("oldToken", "");
	}

	/**
	 * 保存ugc计数值
	 * 
	 * @param bookId
	 *            ugc对应绘本
	 * @param ugcCount
	 *            ugc计数值
	 */
	public void saveUgcCount(Context context, String bookId, int ugcCount) {
		// Keeps one int per book, keyed by bookId; getUgcCount returns 0 for a book that was never
		// saved.
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("UgcCount",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(bookId, ugcCount);
		editor.commit();
	}

	public int getUgcCount(Context context, String bookId) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("UgcCount",
				Context.MODE_MULTI_PROCESS);
		int ugcCount = sp.getInt(bookId, 0);
		return ugcCount;
	}

	public void setPromptSession(boolean isNeedPrompt, Context context) {
		// getPromptSession returns false until this flag has been written.
		SharedPreferences needPromptSession = context.getApplicationContext().getSharedPreferences(
				"isNeedPromptSession", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor isNeedPromptEdtior = needPromptSession.edit();
		isNeedPromptEdtior.putBoolean("is_need_prompt", isNeedPrompt);
		isNeedPromptEdtior.commit();
	}

	public boolean getPromptSession(Context context) {
		SharedPreferences needPromptSession = context.getApplicationContext().getSharedPreferences(
				"isNeedPromptSession", Context.MODE_MULTI_PROCESS);
		return needPromptSession.getBoolean("is_need_prompt", false);
	}

	/**
	 * 临时保存书籍中的编辑文件
	 * 
	 * @param bookId
	 *            书籍id
	 */
	public void saveUGCInfo(String bookId) {
		// The seven book sub-folders and their counterparts under the temporary folder share the
		// same names. This lets addUGCInfo restore them by copying the temporary folder as a
		// whole.
		String bookAbsolutePath = ARUtil.getInstance().getBookAbsolutePath(bookId);
		String customBtnPath = bookAbsolutePath + File.separator + "customBtn";// 自定义按钮
		String filesPath = bookAbsolutePath + File.separator + "files";// 文件
		String imagesPath = bookAbsolutePath + File.separator + "images";// 插入的内容图片
		String multimediaPath = bookAbsolutePath + File.separator + "multimedia";// ugc音视频
		String editedFlagsPath = bookAbsolutePath + File.separator + "edit";// ugc编辑标识
		String screenShotPath = bookAbsolutePath + File.separator + "screenShot";// ugc截图
		String uGCEditPath = bookAbsolutePath + File.separator + "ugcEdit";// ugc编辑信息
		String temporaryAbsolutePath = ARUtil.getInstance().getTemporaryAbsolutePath(bookId);// 临时文件夹
		String temCustomBtnPath = temporaryAbsolutePath + File.separator + "customBtn";// 自定义按钮
		String temFilesPath = temporaryAbsolutePath + File.separator + "files";// 文件
		String temImagesPath = temporaryAbsolutePath + File.separator + "images";// 插入的内容图片
		String temMultimediaPath = temporaryAbsolutePath + File.separator + "multimedia";// ugc音视频
		String temEditedFlagsPath = temporaryAbsolutePath + File.separator + "edit";// ugc编辑标识
		String temScreenShotPath = temporaryAbsolutePath + File.separator + "screenShot";// ugc截图
		String temUGCEditPath = temporaryAbsolutePath + File.separator + "ugcEdit";// ugc编辑信息
		// The paths above are built regardless, but copying happens only when both base paths are
		// non-empty.
		if (!TextUtils.isEmpty(bookAbsolutePath) && !TextUtils.isEmpty(temporaryAbsolutePath)) {
			try {
				// A failing copy skips the remaining ones, and the exception is swallowed, so the
				// caller cannot tell whether a partial copy occurred.
				FileOperator.copyFolder(imagesPath, temImagesPath);
				FileOperator.copyFolder(editedFlagsPath, temEditedFlagsPath);
				FileOperator.copyFolder(screenShotPath, temScreenShotPath);
				FileOperator.copyFolder(uGCEditPath, temUGCEditPath);
				FileOperator.copyFolder(multimediaPath, temMultimediaPath);
				FileOperator.copyFolder(customBtnPath, temCustomBtnPath);
				FileOperator.copyFolder(filesPath, temFilesPath);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 恢复临时文件夹文件
	 * 
	 * @param bookId
	 *            书籍id
	 */
	public void addUGCInfo(String bookId) {
		String temporaryAbsolutePath = ARUtil.getInstance().getTemporaryAbsolutePath(bookId);// 临时文件夹
		String bookAbsolutePath = ARUtil.getInstance().getBookAbsolutePath(bookId);
		File file = new File(temporaryAbsolutePath);
		// Nothing is restored when no temporary folder exists, for example when saveUGCInfo never
		// ran for this book.
		if (!file.exists()) {
			return;
		}
		if (!TextUtils.isEmpty(bookAbsolutePath) && !TextUtils.isEmpty(temporaryAbsolutePath)) {
			try {
				// The delete runs only if the copy did not throw, so a failed restore leaves the
				// temporary files in place for another attempt.
				FileOperator.copyFolder(temporaryAbsolutePath, bookAbsolutePath);
				FileOperator.delFolder(temporaryAbsolutePath);// 恢复文件夹后删除该临时文件夹
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 安装app
	 * 
	 * @param apkPath
	 *            app路径
	 */
	public void installApp(String apkPath, Context context) {
		if (!TextUtils.isEmpty(apkPath)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// 由于可能不在Activity环境下启动Activity，设置此标签
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File apkFile = new File(apkPath);
				if (android.os.Build.VERSION.SDK_INT >= 24) {
					// Android 7.0及以上通过FileProvider提供安装包并授予读取权限
					Uri contentUri = FileProvider.getUriForFile(context, "com.syviria.ecnu.teacher.fileprovider", apkFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				} else {
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				}
				// Any failure, including no app able to handle the intent, is swallowed with no
				// result for the caller.
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断app是否安装
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            包名
	 * @return 已安装则返回true
	 */
	public boolean isPackageInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which maps to false.
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
}
