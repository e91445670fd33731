/*
 * Turns camera preview frames into barcode lookups and lists the matching books with their local
 * download state. The camera follows the resume/pause cycle: onResume checks the camera permission
 * (asking at most once) and opens the camera, and onPause releases it. Preview runs only once both
 * the camera and the SurfaceView surface exist. Each frame reaches onPreviewFrame on the main
 * thread. The volatile mBusy flag stops a new decode from starting until the previous decode and
 * lookup finish, and the worker thread reports back through mHandler. Book states are re-read from
 * MXRDBManager on resume, after each successful lookup, and whenever the download manager calls
 * onUpdateQueueView.
 */
package com.google.zxing.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.adapter.MultiLoadTipAdapter;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.IDownloadListener;
import com.syviria.ecnu.teacher.model.LoadInfor;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用自己的扫码界面：相机预览帧交给zxing识别条形码/二维码，识别到后在后台线程
 * 按条码查询绘本(ConnectServer.getGUIDsFromScan)，结果通过MultiLoadTipAdapter列出，
 * 可直接下载或打开已下载的绘本。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		IDownloadListener, View.OnClickListener {
	private static final String TAG = "EcnuTeacherBook";
	/**
	 * Request code checked in onRequestPermissionsResult; results carrying any other code are
	 * ignored.
	 */
	private static final int REQUEST_CAMERA = 1;

	private Camera mCamera = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; startPreview returns early while it is
	 * false.
	 */
	private boolean mHasSurface = false;
	private boolean mPermissionAsked = false;
	/**
	 * One reader serves every decode, and decode resets it after each frame. Only one worker uses
	 * it at a time, because mBusy drops new frames while a decode is running.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	/** 正在识别或查询时忽略新的预览帧 */
	private volatile boolean mBusy = false;
	/** 上一次查询成功的条码，同一条码不重复查询 */
	private String mLastCode = null;
	/**
	 * Bound to the main looper, so runnables posted from the lookup thread update views on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private TextView mTipView = null;
	/**
	 * The list handed to MultiLoadTipAdapter. lookupBooks clears and refills it in place, and
	 * refreshBookStates updates each entry before notifying the adapter.
	 */
	private final List<Book> mBooks = new ArrayList<Book>();
	private MultiLoadTipAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_layout);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mTipView = (TextView) findViewById(R.id.scan_title_text);
		findViewById(R.id.iv_back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.scan_list);
		mAdapter = new MultiLoadTipAdapter(this, mBooks);
		listView.setAdapter(mAdapter);
		// Registered with the class name as its key; onDestroy unregisters with the same key.
		MXRDownloadManager.getInstance(this).registerDownloadListener(CaptureActivity.class.getName(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else if (!mPermissionAsked) {
			// 只申请一次，拒绝后不再反复弹出
			mPermissionAsked = true;
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		} else {
			mTipView.setText("没有相机权限，无法扫描");
		}
		// Refreshing here picks up download progress made while the screen was hidden.
		refreshBookStates();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// Android delivers an empty result array when the request is interrupted, and that case is
		// treated as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			mTipView.setText("没有相机权限，无法扫描");
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause, so it is never held while the screen is in the
		// background.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MXRDownloadManager.getInstance(this).unregisterDownloadListener(CaptureActivity.class.getName());
		// Drops pending posts, including the delayed mBusy reset, so none of them run after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		// Whichever of surfaceCreated and openCamera runs second actually starts the preview; the
		// earlier call returns early inside startPreview.
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		if (mCamera != null) {
			// The camera stays open; only the preview stops, because its display surface is gone.
			mCamera.stopPreview();
		}
	}

	/**
	 * 打开相机并接收预览帧；预览画面在SurfaceView就绪后开始
	 */
	private void openCamera() {
		// After a grant, both onRequestPermissionsResult and onResume may call this method; the
		// guard keeps a single Camera instance.
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open() opens the first back-facing camera and returns null if the device has
			// none. It throws RuntimeException when the camera is busy or unavailable.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera failed", e);
			mCamera = null;
		}
		if (mCamera == null) {
			mTipView.setText("无法打开相机");
			return;
		}
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// This rotates only the on-screen preview. The bytes passed to onPreviewFrame keep the
		// sensor orientation, which is why decode rotates them itself in portrait.
		mCamera.setDisplayOrientation(portrait ? 90 : 0);
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || !mHasSurface) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "start preview failed", e);
			mTipView.setText("无法打开相机");
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared first so that no frame is delivered for a camera that is
			// about to be released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (mBusy || data == null || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame starts with a width*height luminance plane, and a shorter buffer cannot
		// hold it, so the frame is skipped. For example, a 640x480 preview needs at least 307200
		// bytes.
		if (size == null || data.length < size.width * size.height) {
			return;
		}
		// Set on the main thread before the worker starts, so frames arriving meanwhile are
		// dropped. The flag is cleared below on a miss or a repeated code, otherwise by
		// lookupBooks.
		mBusy = true;
		final int width = size.width;
		final int height = size.height;
		final boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = decode(data, width, height, portrait);
				// A code equal to mLastCode was already looked up successfully, so it is not
				// queried again while it stays in view.
				if (TextUtils.isEmpty(code) || code.equals(mLastCode)) {
					mBusy = false;
					return;
				}
				// lookupBooks runs on this worker thread and blocks on the server call; mBusy
				// stays set until its result is posted.
				lookupBooks(code);
			}
		}).start();
	}

	/**
	 * 识别一帧(NV21)，竖屏时先把亮度平面顺时针转90度，使横放的条形码保持水平
	 */
	private String decode(byte[] data, int width, int height, boolean portrait) {
		byte[] yuv = data;
		int w = width;
		int h = height;
		if (portrait) {
			// Only the luminance plane is copied; the chroma bytes after it are not needed for
			// decoding.
			yuv = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixel (x, y) moves to row x, column height-1-y of the rotated image. With
					// width 4 and height 2, the top-left pixel (0,0) lands at index 0*2+2-0-1 = 1,
					// which is the top-right of the 2-pixel-wide result.
					yuv[x * height + height - y - 1] = data[y * width + x];
				}
			}
			w = height;
			h = width;
		}
		try {
			// The crop covers the whole frame, and false means no horizontal mirror. In landscape
			// the full NV21 array is passed, and only its first w*h bytes are read as luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, w, h, 0, 0, w, h, false);
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null; // 本帧没有可识别的码
		} finally {
			// Reset sits in finally so it runs after both successful and failed decodes.
			mReader.reset();
		}
	}

	/**
	 * 在后台线程按条码查询绘本，结果回到主线程显示
	 */
	private void lookupBooks(final String code) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The tip is posted rather than set directly because this method runs off the main
				// thread.
				mTipView.setText("正在查询：" + code);
			}
		});
		// Blocking network call. Null signals a failed query, while an empty list means no book
		// matched.
		final List<Book> books = ConnectServer.getInstance().getGUIDsFromScan(code);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (books == null) {
					// 查询失败，稍后允许重新识别同一条码
					mTipView.setText(getString(R.string.network_error));
					// mLastCode is left unchanged and mBusy is released only after 2000 ms, so the
					// same code is retried after a pause rather than on the very next frame.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mBusy = false;
						}
					}, 2000);
					return;
				}
				// Remembered only after a successful query, so a failed lookup can be retried.
				mLastCode = code;
				mBooks.clear();
				mBooks.addAll(books);
				refreshBookStates();
				mTipView.setText(books.isEmpty() ? "没有找到条码" + code + "对应的绘本" : "找到" + books.size() + "本绘本");
				mBusy = false;
			}
		});
	}

	/**
	 * 按本地数据库的记录更新列表中每本书的下载状态，没有记录的为-1(可下载)
	 */
	private void refreshBookStates() {
		for (Book book : mBooks) {
			Book dbBook = MXRDBManager.getInstance(this).getBook(book.getGUID());
			if (dbBook == null) {
				book.setLoadState(-1);
				// The percent also drops to 0, so an entry that showed progress in an earlier
				// refresh no longer keeps it.
				book.setDownloadPercent(0);
			} else {
				book.setLoadState(dbBook.getLoadState());
				// State 3 forces the percent to 100 whatever was stored; every other state copies
				// the stored percent.
				book.setDownloadPercent(dbBook.getLoadState() == 3 ? 100 : dbBook.getDownloadPercent());
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 把书加入下载队列，按钮变为等待状态
	 */
	public void downloadBook(List<Book> list, Book book, Button button) {
		// A null result from checkNetwork is treated as offline, and nothing is queued.
		if (ConnectServer.getInstance().checkNetwork(this) == null) {
			mTipView.setText(getString(R.string.network_error));
			return;
		}
		MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false);
		// The book is marked state 0 and the given button is disabled so it cannot queue the book
		// twice; the next refreshBookStates replaces this with the database state.
		book.setLoadState(0);
		button.setEnabled(false);
		button.setAlpha(0.5f);
		button.setText(R.string.state_waiting);
	}

	public void goToARActivity(String guid) {
		Intent intent = new Intent(this, MXRARActivity.class);
		// The book id travels as the "guid" extra.
		intent.putExtra("guid", guid);
		startActivity(intent);
	}

	@Override
	public void onUpdateQueueView() {
		// runOnUiThread runs the refresh at once when already on the main thread and posts it
		// otherwise, so notifyDataSetChanged always happens on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshBookStates();
			}
		});
	}

	@Override
	public void onDownloadSuccessful(LoadInfor loadInfor) {
	}

	@Override
	public void onDownLoading(LoadInfor loadInfor) {
	}
}
