/*
 * Hosts the offline reader for one book whose GUID arrives in the launching intent, and opens the
 * resources its hotspot buttons link to (audio, image, video, website, office file). onCreate
 * resolves the book and its folders, shows a splash dialog and starts a daemon thread. That thread
 * parses the book's config.xml, gathers the marker page images, and posts messages to a
 * main-thread Handler, which reveals the root view and attaches OffLineReadFragment. The fragment
 * then calls back into this activity to add button views and to play or show resources. One dialog
 * slot, mCurrentDialog, is shared by every popup, and audio state is kept in step with
 * OperateAudioToast through the Otto bus.
 */
package com.syviria.ecnu.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.ARInterface;
import com.syviria.ecnu.teacher.model.ActivityResource;
import com.syviria.ecnu.teacher.model.Audio;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.Button3D;
import com.syviria.ecnu.teacher.model.CustomBitmap;
import com.syviria.ecnu.teacher.model.Environment;
import com.syviria.ecnu.teacher.model.FieldItem;
import com.syviria.ecnu.teacher.model.Image2D;
import com.syviria.ecnu.teacher.model.Marker;
import com.syviria.ecnu.teacher.model.Office;
import com.syviria.ecnu.teacher.model.OttoEvent;
import com.syviria.ecnu.teacher.model.Size;
import com.syviria.ecnu.teacher.model.Vector3D;
import com.syviria.ecnu.teacher.model.Video2D;
import com.syviria.ecnu.teacher.model.Website;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.DataStatistics;
import com.syviria.ecnu.teacher.util.FileOperator;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.OperateAudioToast;
import com.syviria.ecnu.teacher.util.OttoBus;
import com.syviria.ecnu.teacher.util.XMLParse;
import com.syviria.ecnu.teacher.view.ARDialog;
import com.syviria.ecnu.teacher.view.AudioCaptureDialog;
import com.syviria.ecnu.teacher.view.ImageViewDialog;
import com.syviria.ecnu.teacher.view.OffLineReadFragment;
import com.syviria.ecnu.teacher.view.VideoViewDialog;
import com.syviria.ecnu.teacher.view.WebsiteCaptureDialog;
import com.syviria.ecnu.teacher.view.WebsiteViewDialog;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MXRARActivity extends BaseActivity implements View.OnClickListener,
		ARInterface {

	/**
	 * Message codes posted by the loading thread and handled on the main thread by mHandler.
	 */
	private static final int LOADING_COMPLETED = 1;
	private static final int DOWNLOAD_ERROR = 2;

	/**
	 * Only OFFLINE gets a fragment in setTabSelection and a landscape lock in onStart. ONLINE adds
	 * nothing.
	 */
	private MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

	private OffLineReadFragment mOffLineReadFragment = null;
	private FragmentManager mFragmentManager = null;
	private List<CustomBitmap> mPhotos = null;
	/**
	 * These lists and the resource map are assigned on the loading thread, from XMLParse results.
	 * They are read on the main thread once LOADING_COMPLETED has been handled.
	 */
	private ArrayList<String> mPageIndexs = null;
	private ArrayList<Marker> mMarkers = null;

	private String mBookPath = null;
	private String mCustomBtnPath = null;
	private Book mBook = null;
	/**
	 * Count of user-added items for this book. It is loaded at start, changed by addUGCCount and
	 * subUGCCount, and written back through MethodUtil after each change.
	 */
	private int mHasUGC = 0;

	/**
	 * Maps a resource ID from the book's XML to its file path. Audio, image, video and office
	 * lookups go through it.
	 */
	private HashMap<String, String> mResources = null;
	private MediaPlayer mResourceMediaPlayer = null;
	/**
	 * Single slot for whatever popup is open. Each show method dismisses the previous one before
	 * replacing it.
	 */
	private Dialog mCurrentDialog = null;

	/**
	 * Time of the last accepted click. Both onClick and the button listeners made in addView read
	 * it, so the 400 ms debounce covers them together.
	 */
	private long mClickTime = 0;
	private View mScreenBlack = null;
	private View mParentVideoView = null;
	private View mVideoLocalView = null;
	private View mVideoActualView = null;
	private View mVideoCancelView = null;

	private View mParentImageView = null;
	private View mImageLocalView = null;
	private View mImageActualView = null;
	private View mImageCancelView = null;
	private View mRootView = null;

	/**
	 * Request codes for the system pickers launched from onClick and handled in onActivityResult.
	 */
	private final int LOCAL_MIDEA = 0;
	private final int LOCAL_PICTURE = 1;
	private ImageView mCurrentAudioView = null;
	private int mImagePadding = 0;
	private long mIntoTime = 0;

	/**
	 * Lower-case extensions accepted by FileNameSelector when listing marker page images.
	 */
	private String[] EXTENSION_SUFFIX = new String[] { "jpg", "png", "jpeg",
			"gif", "bmp" };
	private Bitmap mLoadingBitmap = null;
	private MXRConstant.AUDIO_TYPE mAudioType = MXRConstant.AUDIO_TYPE.UN_KNOW;
	/**
	 * Pixel size of the square used for a button when no other size applies. It is also the base
	 * for the clamping in getButtonSizeForNewBook.
	 */
	private int mDefaultButtonSize = 0;
	private float mScaleFactor = 0;
	private final int MAX_SCALE = 2;// 最大缩放倍数

	/**
	 * Set from the book's environment in showLoadingDialog. Only NEW_BOOK makes addView size
	 * buttons from their image.
	 */
	private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bus is registered before the early finish below, and onDestroy unregisters it in
		// either case.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_layout);
		OttoBus.getInstance().register(this);

		Intent intent = getIntent();
		if (intent != null) {
			String guid = intent.getStringExtra("guid");
			if (!TextUtils.isEmpty(guid)) {
				mBook = MXRDBManager.getInstance(this).getBook(guid);
			}
		}
		// A missing or empty GUID ends the activity at once, because every path below is built
		// from the book's GUID.
		if (mBook == null || TextUtils.isEmpty(mBook.getGUID())) {
			finish();
			return;
		}

		mReadType = MXRConstant.READ_TYPE.OFFLINE;
		// 设置音频播放顶部toast
		OperateAudioToast.getInstance().setBookName(mBook.getBookName());
		mHasUGC = MethodUtil.getInstance().getUgcCount(this, mBook.getGUID());
		mBookPath = ARUtil.getInstance().getBookAbsolutePath(mBook.getGUID());
		mCustomBtnPath = ARUtil.getInstance().getCustomAbsolutePath(
				mBook.getGUID());

		// The custom-button, resource and edit folders are created up front, so later saves and
		// copies can assume they exist.
		FileOperator.newFolder(mCustomBtnPath);
		FileOperator.newFolder(ARUtil.getInstance().getResourceAbsolutePath(
				mBook.getGUID()));
		FileOperator.newFolder(mBookPath + MXRConstant.EDIT_NAME);

		// This has to come after mBookPath is set, because the splash dialog reads the book's
		// config from that path.
		showLoadingDialog();
		mFragmentManager = getSupportFragmentManager();
		mPhotos = new ArrayList<CustomBitmap>();
		initView();
		mImagePadding = (int) getResources().getDimension(R.dimen.image_padding);
		mDefaultButtonSize = (int) getResources().getDimension(
				R.dimen.model_3d_normal);

		// Daemon, so the parse thread cannot keep the process alive. It hands its results back
		// only through sendMessage.
		LoadingDataThread mLoadDataThread = new LoadingDataThread();
		mLoadDataThread.setDaemon(true);
		mLoadDataThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (mOffLineReadFragment == null) {
				return;
			}
			switch (requestCode) {
			// A picked video is kept only if its real path ends in mp4 or MP4. It becomes a custom
			// button of type 1 on the current page.
			case LOCAL_MIDEA: {
				// The target folder is per page, named after the marker file of the current image
				// index. When no page resolves, nothing is saved.
				String path = getSaveMultimediaPath(mOffLineReadFragment
						.getCurrentImageIndex());
				if (TextUtils.isEmpty(path)) {
					return;
				}
				FileOperator.newFolder(path);
				data.getData();
				String relPath = ARUtil.getInstance().getVideoRealPathFromURI(
						this, data.getData());
				if (TextUtils.isEmpty(relPath)
						|| (!relPath.endsWith("mp4") && !relPath
								.endsWith("MP4"))) {
					showToastDialog("请选择MP4格式视频");
					break;
				}
				addCustomButton(relPath, 1);
				break;
			}
			// A picked jpg or png is copied to both the images folder and a folder named after the
			// book. The fragment's addPicType then decides whether it becomes a button (type 5) or
			// a new page.
			case LOCAL_PICTURE: {
				String savePath = getImageUgcPath();
				String insertPath = getNewImageUgcPath(mBook.getBookName());
				FileOperator.newFolder(savePath);
				FileOperator.newFolder(insertPath);
				String realPath = ARUtil.getInstance().getRealPathFromURI(this,
						data.getData());
				if (TextUtils.isEmpty(realPath)
						|| (!realPath.endsWith("jpg") && !realPath
								.endsWith("png"))) {
					showToastDialog("请选择图片");
					break;
				}

				// Names the copy with the current milliseconds plus the source's extension. For
				// example, a picked "a.png" becomes "<millis>.png" in both folders.
				String fileName = System.currentTimeMillis()
						+ (realPath.endsWith("jpg") ? ".jpg" : ".png");
				String savePathString = savePath + fileName;
				String insertPhoString = insertPath + fileName;
				try {
					FileOperator.copyFile(realPath, savePathString);
					FileOperator.copyFile(realPath, insertPhoString);
					if (mOffLineReadFragment.addPicType == 0) {
						addCustomButton(savePathString, 5);
					} else {
						addPage(savePathString);
					}
				} catch (Exception e) {
					Log.e("EcnuTeacherBook", "onActivityResult Exception3 error.");
					new File(savePathString).delete();
					new File(insertPhoString).delete();
					showToastDialog("图片保存失败");
				}
				break;
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mOffLineReadFragment != null) {
			transaction.hide(mOffLineReadFragment);
		}
	}

	private void initView() {
		mRootView = findViewById(R.id.fl_rootview);
		mParentVideoView = findViewById(R.id.rl_parent_video);
		mVideoLocalView = (Button) findViewById(R.id.btn_video_local);
		mVideoActualView = (Button) findViewById(R.id.btn_video_actual);
		mVideoCancelView = (Button) findViewById(R.id.btn_video_cancel);
		mVideoLocalView.setOnClickListener(this);
		mVideoActualView.setOnClickListener(this);
		mVideoCancelView.setOnClickListener(this);

		mParentImageView = findViewById(R.id.rl_parent_image);
		mImageLocalView = (Button) findViewById(R.id.btn_image_local);
		mImageActualView = (Button) findViewById(R.id.btn_image_actual);
		mImageCancelView = (Button) findViewById(R.id.btn_image_cancel);
		mImageLocalView.setOnClickListener(this);
		mImageActualView.setOnClickListener(this);
		mImageCancelView.setOnClickListener(this);

		mScreenBlack = findViewById(R.id.iv_screen_bg);
		mScreenBlack.setOnClickListener(this);
	}

	/**
	 * Runs off the main thread. An empty marker list posts DOWNLOAD_ERROR and stops, and otherwise
	 * loadPhotos posts the completion message.
	 */
	private class LoadingDataThread extends Thread {
		@Override
		public void run() {
			XMLParse.getInstance().parse(mBook.getGUID(), mBookPath,
					mBookPath + "/others/config.xml");
			mPageIndexs = XMLParse.getInstance().getPageIndexs();
			mMarkers = XMLParse.getInstance().getMarkers();
			if (mMarkers == null || mMarkers.size() == 0) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
			mResources = XMLParse.getInstance().getResources();
			loadPhotos();
		}
	}

	private void clearPhotos() {
		if (mPhotos != null) {
			mPhotos.clear();
			mPhotos = null;
		}
		mLoadingBitmap = null;
	}

	/**
	 * Runs on the main thread when loading completes. It stops any audio, hides the fragment, and
	 * adds or re-shows it. commitAllowingStateLoss lets the commit go through even after the
	 * instance state has been saved.
	 */
	private void setTabSelection() {
		resetState();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (mReadType) {
		case ONLINE:
			break;
		case OFFLINE:
		default:
			showOffLineReadFragment(transaction);
			break;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * On first use, the fragment is added and the splash dialog is requested again. Since
	 * showLoadingDialog returns early while its dialog is still showing, this only re-shows it if
	 * it was dismissed.
	 */
	private void showOffLineReadFragment(FragmentTransaction transaction) {
		if (mOffLineReadFragment == null) {
			showLoadingDialog();
			mOffLineReadFragment = new OffLineReadFragment();
			transaction.add(R.id.content, mOffLineReadFragment);
		} else {
			mOffLineReadFragment.setShowContent();
			transaction.show(mOffLineReadFragment);
		}
	}

	public View getRootView() {
		return this.mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Start of the reading session. onDestroy reports it to DataStatistics only when it is
		// non-zero.
		mIntoTime = System.currentTimeMillis();
	}

	/**
	 * 显示加载动画
	 */
	@SuppressLint("InflateParams")
	public void showLoadingDialog() {
		// The dialog is built once and reused until dismissCurrentDialog clears the slot. Building
		// it also parses the environment, which sets mBookModeType as a side effect.
		if (mCurrentDialog == null) {
			mCurrentDialog = new ARDialog(this);
			View retView = LayoutInflater.from(this).inflate(
					R.layout.dialog_book_loading_layout, null);
			Environment environment = XMLParse.getInstance()
					.parseEnvironmentForLoad(mBookPath,
							mBookPath + "/others/config.xml");
			if (environment != null) {
				mBookModeType = environment.getBookModeType();
				mLoadingBitmap = ARUtil.getInstance().createChangedImage(
						environment.getSplashImage(), false);
				// Without a splash bitmap the dialog keeps the layout's own background.
				if (mLoadingBitmap != null) {
					retView.setBackgroundDrawable(new BitmapDrawable(
							mLoadingBitmap));
				}
			}
			mCurrentDialog.setContentView(retView);
		} else if (mCurrentDialog.isShowing()) {
			return;
		}
		mCurrentDialog.setCancelable(false);
		mCurrentDialog.setCanceledOnTouchOutside(false);
		mCurrentDialog.show();
	}

	/**
	 * 隐藏dialog
	 */
	public void dismissCurrentDialog() {
		// The slot is always cleared, even when the dialog was already hidden, so the next show
		// call builds a fresh one.
		if (mCurrentDialog != null) {
			if (mCurrentDialog.isShowing()) {
				mCurrentDialog.dismiss();
			}
		}
		mCurrentDialog = null;
	}

	/**
	 * 显示网址录入弹框
	 */
	public void showWebsiteCaptureDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new WebsiteCaptureDialog(this);
		mCurrentDialog.show();
	}

	/**
	 * 显示录音录入框
	 */
	public void showAudioCaptureDialog(String path) {
		// The current dialog is dismissed even when the path is empty and no recording dialog
		// follows.
		dismissCurrentDialog();
		if (TextUtils.isEmpty(path)) {
			return;
		}
		mCurrentDialog = new AudioCaptureDialog(this, path);
		mCurrentDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private boolean mIsStop = false;
	private boolean mLoadingPending = false;

	@Override
	protected void onStop() {
		// handleMessage reads this to defer the completion message until onStart.
		mIsStop = true;
		super.onStop();
	}

	/**
	 * Returns null for an empty list or an index past the end. Negative indexes are not checked.
	 */
	public Marker getMarkerByIndex(int index) {
		if (mMarkers == null || mMarkers.size() <= 0) {
			return null;
		}
		if (index >= mMarkers.size()) {
			return null;
		}
		return mMarkers.get(index);
	}

	public void showField(View page, FieldItem fieldItem) {
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.showField(page, fieldItem);
		}
	}

	public void showActivityName(ActivityResource name) {
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.showActivityName(name);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		
		// Clicks less than 400 ms after the last accepted one are ignored. For example, with a
		// click at 1000 ms, one at 1300 ms is dropped and one at 1450 ms is handled.
		if (System.currentTimeMillis() - mClickTime < 400) {
			return;
		}
		
		mClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.iv_screen_bg:
			break;
		case R.id.iv_back:
			if (mOffLineReadFragment != null) {
				mOffLineReadFragment.resetCustomButtonIfNeeded();
			}
			resetState();
			finish();
			break;
		// Opens the system content picker for any video. The result comes back to onActivityResult
		// under LOCAL_MIDEA.
		case R.id.btn_video_local:
			showOperateAudioToast();
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				startActivityForResult(intent, LOCAL_MIDEA);
			} catch (ActivityNotFoundException e) {
				Log.e("EcnuTeacherBook",
						"Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}
			showAddVideoDisappearAni();
			break;
		// In-app video capture is started through the fragment, so request code 2 is delivered to
		// the fragment rather than to this activity's switch.
		case R.id.btn_video_actual:
			showOperateAudioToast();
			if (mOffLineReadFragment != null) {
				String path = getSaveMultimediaPath(mOffLineReadFragment
						.getCurrentImageIndex());
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent();
					intent.setClass(this, VideoCaptureActivity.class);
					intent.putExtra("path", path);
					mOffLineReadFragment.startActivityForResult(intent, 2);
				}
			}
			showAddVideoDisappearAni();
			break;
		case R.id.btn_video_cancel:
			showAddVideoDisappearAni();
			break;
		case R.id.btn_image_local:
			showOperateAudioToast();
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, LOCAL_PICTURE);
			} catch (ActivityNotFoundException e) {
				Log.e("EcnuTeacherBook",
						"Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}
			showAddImageDisappearAni();
			break;
		// Image capture gets two paths: the images folder and the book-name folder, matching the
		// two copies made in onActivityResult for picked images.
		case R.id.btn_image_actual:
			showOperateAudioToast();
			if (mOffLineReadFragment != null) {
				String path = getImageUgcPath();
				String sdPath = getNewImageUgcPath(mBook.getBookName());
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent();
					intent.setClass(this, ImageCaptureActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("newpath", sdPath);
					mOffLineReadFragment.startActivityForResult(intent, 1);
				}
			}
			showAddImageDisappearAni();
			break;
		case R.id.btn_image_cancel:
			showAddImageDisappearAni();
			break;
		}
	}

	/**
	 * 显示操作音频Toast
	 **/
	private void showOperateAudioToast() {
		OperateAudioToast.getInstance().showToast(getApplicationContext());
	}

	/**
	 * 隐藏操作音频Toast
	 **/
	private void hideOperateAudioToast() {
		OperateAudioToast.getInstance().hide();
	}

	/**
	 * 音频状态改变监听
	 * **/
	@Subscribe
	public void onAudioStateChanged(OttoEvent event) {
		// Starting audio starts the current button's animation; pausing or finishing stops audio
		// and resets the button.
		switch (event.getAudioState()) {
		// START_AUDIO switches the remembered audio button to its animation drawable. PAUSE_AUDIO
		// and FINISH_AUDIO restore it through stopAudio(true).
		case OperateAudioToast.START_AUDIO:
			playCurrentViewAnim();
			break;
		case OperateAudioToast.PAUSE_AUDIO:
		case OperateAudioToast.FINISH_AUDIO:
			stopAudio(true);
			break;
		}
	}

	/**
	 * 页码切换控制音频toast的显示与隐藏
	 * **/
	public void switchPageControlToast() {
		// The toast is shown when audio was started on a different page from the one now
		// displayed, and hidden when the reader is back on that page.
		if (OperateAudioToast.getInstance().getCurrentPageIndex() != mOffLineReadFragment
				.getCurrentImageIndex()) {
			showOperateAudioToast();
		} else {
			hideOperateAudioToast();
		}
	}

	@Override
	protected void onDestroy() {
		// Read time is recorded only after onResume has run at least once.
		if (mIntoTime != 0) {
			DataStatistics.getInstance(this).statisticsRead(mBook.getGUID(),
					mIntoTime);
			mIntoTime = 0;
		}
		// Teardown order: stop bus events first, then close the dialog, release the recorder, stop
		// audio, and drop the parsed data and photo list.
		OttoBus.getInstance().unregister(this);
		dismissCurrentDialog();
		releaseUGCRecord();
		resetState();
		clearArrays();
		clearPhotos();
		super.onDestroy();
	}

	private void clearArrays() {
		if (mResources != null) {
			mResources.clear();
		}
		if (mPageIndexs != null) {
			mPageIndexs.clear();
		}
		// Also clears the shared parser's state, which held this book's markers and resources.
		XMLParse.getInstance().clearAll();
	}

	@Override
	public void addView(final Button3D button3D) {
		if (button3D == null) {
			return;
		}
		ImageView imageView = new ImageView(this);
		imageView.setTag(button3D);
		Size mSize = new Size(mDefaultButtonSize, mDefaultButtonSize);
		// Built-in buttons take their bitmap from the resource map. For a NEW_BOOK, the size comes
		// from the bitmap's dimensions and the button's scale.
		if (!button3D.isCustom() && mResources != null) {
			String filePath = mResources.get(button3D.getImageID());
			if (!TextUtils.isEmpty(filePath)) {
				Bitmap bit = ARUtil.getInstance()
						.createUnchangedImage(filePath);
				if (bit != null) {
					imageView.setImageBitmap(bit);
					if (mBookModeType == MXRConstant.BOOK_MODE_TYPE.NEW_BOOK) {
						mSize = getButtonSizeForNewBook(new Size(
								bit.getWidth(), bit.getHeight()),
								button3D.getScale());
					}
				}
			}
			imageView.setPadding(mImagePadding, mImagePadding, mImagePadding,
					mImagePadding);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (button3D.isCustom()) {
			// Custom buttons use a drawable chosen by action type. Office and unknown types reuse
			// the audio drawable.
			switch (button3D.getActionType()) {
			case DE_ACTION_ACTIVITY_IMAGE:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_image);
				break;
			case DE_ACTION_ACTIVITY_VIDEO:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_video);
				break;
			case DE_ACTION_ACTIVITY_AUDIO:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			case DE_ACTION_ACTIVITY_WEBSITE:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_link);
				break;
			case DE_ACTION_ACTIVITY_OFFICE:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			case UN_KNOW:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			default:break;
			}
		} else {
			imageView.setBackgroundResource(R.drawable.select_btn_default_audio);
		}
		// Only custom buttons respond here, and their target URL is refreshed before the click is
		// dispatched.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - mClickTime < 400) {
					return;
				}
				mClickTime = System.currentTimeMillis();
				if (button3D.isCustom()) {
					initUgcPicPath(button3D);
					clickCustomButton3D(button3D, v);
				}
			}
		});

		if (mReadType == MXRConstant.READ_TYPE.OFFLINE
				&& mOffLineReadFragment != null) {
			mOffLineReadFragment.addView(button3D, imageView, mSize);
		}
	}

	private void initUgcPicPath(Button3D button3D) {
		// The preference file is named after the book GUID. eyeFlag defaults to 1, so local UGC
		// images are used unless it is set otherwise.
		sharedPreferences = getSharedPreferences(getGUID(), 0);
		eyeFlag = sharedPreferences.getInt("eyeFlag", 1);
		// 是否获取本地的ugc图片 1取本地，2取原图
		if (eyeFlag == 1) {
			String pathString = ARUtil.getInstance().getBookAbsolutePath(
					getGUID())
					+ MXRConstant.UGC_EDIT_NAME;
			if (!pathString.endsWith(File.separator)) {
				pathString = pathString + File.separator;
			}
			File file = new File(pathString);
			if (!file.exists() || !file.isDirectory()) {
				return;
			}
			// Each file name is cut at its last "_" and compared with the marker ID. For example,
			// "p3_42.jpg" becomes "p3.jpg" and matches marker "p3". When several files match, the
			// last one in listing order sets the URL.
			File[] fs = file.listFiles();
			for (File f : fs) {
				String fName = f.getName();
				fName = fName.substring(0, fName.lastIndexOf("_")) + ".jpg";
				if (fName.equals(button3D.getMarkerID() + ".jpg")) {
					button3D.setUrl(f.getAbsolutePath());
				}
			}
		} else {
			button3D.setUrl(ARUtil.getInstance().getBookAbsolutePath(getGUID())
					+ "/images/" + button3D.getMarkerID() + ".jpg");
		}
	}

	/*
	 * 根据图片尺寸和缩放比例计算新版书中按钮的尺寸
	 */
	private Size getButtonSizeForNewBook(Size size, Vector3D scale) {
		if (size == null || scale == null) {
			return null;
		}
		// Scale X drives width and scale Z drives height, each multiplied by mScaleFactor.
		int width = (int) (size.getWidth() * scale.getX() * mScaleFactor);
		int height = (int) (size.getHeight() * scale.getZ() * mScaleFactor);
		Size retSize = new Size();
		// Worked example with a default of 100: a width of 250 exceeds 200 and gives 200x200; a
		// width of 40 is under 50 and gives 50x50; 120x80 is kept. A zero in either dimension
		// falls back to 100x100.
		if (width != 0 && height != 0) {
			// 超出最大
			if ((width > mDefaultButtonSize && width > MAX_SCALE * mDefaultButtonSize)
					|| (height > mDefaultButtonSize && height > MAX_SCALE
							* mDefaultButtonSize)) {
				retSize.setWidth(MAX_SCALE * mDefaultButtonSize);
				retSize.setHeight(MAX_SCALE * mDefaultButtonSize);
			} else if ((width < mDefaultButtonSize && width < mDefaultButtonSize / 2)
					|| (height < mDefaultButtonSize && height < mDefaultButtonSize / 2)) {
				retSize.setWidth(mDefaultButtonSize / 2);
				retSize.setHeight(mDefaultButtonSize / 2);
			} else {
				retSize.setWidth(width);
				retSize.setHeight(height);
			}
		} else {
			retSize.setWidth(mDefaultButtonSize);
			retSize.setHeight(mDefaultButtonSize);
		}
		
		return retSize;
	}

	/**
	 * 恢复音频view状态
	 * **/
	public void resetCurrentAudioView() {
		if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null
				&& mCurrentAudioView.getTag() instanceof Button3D) {
			if (((Button3D) mCurrentAudioView.getTag()).isCustom()) {
				mCurrentAudioView
						.setBackgroundResource(R.drawable.select_btn_custom_audio);
			} else {
				mCurrentAudioView.setBackgroundResource(R.drawable.alpha);
				mCurrentAudioView.setPadding(mImagePadding, mImagePadding,
						mImagePadding, mImagePadding);
				mCurrentAudioView = null;
			}
		}
	}

	/*
	 * 保存正在播放音频的ImageView
	 */
	public void setCurrentAudioView(ImageView imageView) {
		mCurrentAudioView = imageView;
	}

	public View getCurrentAudioView() {
		return mCurrentAudioView;
	}

	
	/**
	 * Called through the bus when playback starts. It swaps in an animation drawable and starts it
	 * on whichever view setCurrentAudioView last stored.
	 */
	public void playCurrentViewAnim() {
		if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null
				&& mCurrentAudioView.getTag() instanceof Button3D) {
			if (((Button3D) mCurrentAudioView.getTag()).isCustom()) {
				mCurrentAudioView
						.setBackgroundResource(R.drawable.animation_custom_audio);
			} else {
				mCurrentAudioView
						.setBackgroundResource(R.drawable.animation_default_audio);
			}
			ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
		}
	}
	
	/**
	 * 播放自带音频
	 * 
	 * @param audio
	 */
	@Override
	public void playAudio(Audio audio) {
		// Book audio clears the UGC flag, which makes stopAudioWhenFling stop only the local
		// player. The page index is recorded so that switchPageControlToast can compare pages.
		mIsUGCAudio = false;
		OperateAudioToast.getInstance().setCurrentPageIndex(
				mOffLineReadFragment.getCurrentImageIndex());
		OperateAudioToast
				.getInstance()
				.playAudio(audio.getAudioID(),
						mResources.get(audio.getAudioID()), audio.isLoop());
		showOperateAudioToast();
	}

	
	/**
	 * Plays recorded or custom audio through the shared toast player, with looping off. Unlike
	 * book audio, it does not show the toast itself.
	 */
	public void playAudio(String path, String audioID) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(audioID)) {
			return;
		}
		mIsUGCAudio = true;
		OperateAudioToast.getInstance().setCurrentPageIndex(
				mOffLineReadFragment.getCurrentImageIndex());
		OperateAudioToast.getInstance().playAudio(audioID, path, false);
	}

	
	/**
	 * Plays a bundled raw resource once. If a player already exists, the request is ignored until
	 * completion or a stop releases it.
	 */
	public void playAudio(int resourceId) {
		if (mResourceMediaPlayer == null) {
			mResourceMediaPlayer = MediaPlayer.create(this, resourceId);
			mResourceMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							stopResourceAudio();
						}
					});
			try {
				mResourceMediaPlayer.setLooping(false);
				mResourceMediaPlayer.setVolume(1.0f, 1.0f);
				mResourceMediaPlayer.start();
			} catch (IllegalArgumentException e) {
			} catch (SecurityException e) {
			} catch (IllegalStateException e) {
			} catch (Exception e) {
				stopResourceAudio();
			}
		}
	}

	/**
	 * 停止音频播放
	 **/
	@Override
	public void stopAudio(boolean isChange) {
		// The button's look is restored only in offline mode, and only when the caller asks for
		// it. The local player is released in every case.
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE && isChange) {
			resetCurrentAudioView();
		}
		stopResourceAudio();
	}

	/**
	 * The player is pause-stopped, released and nulled, which lets playAudio(int) create a new
	 * one.
	 */
	private void stopResourceAudio() {
		if (mResourceMediaPlayer != null) {
			mResourceMediaPlayer.pause();
			mResourceMediaPlayer.stop();
			mResourceMediaPlayer.release();
			mResourceMediaPlayer = null;
		}
	}

	@Override
	public void showImage(Image2D image) {
		dismissCurrentDialog();
		resetState();
		// Built-in images resolve their file through the resource map. Custom images take a direct
		// path or a Button3D, with the book GUID passed along.
		mCurrentDialog = new ImageViewDialog(this,
				mResources.get(image.getImageID()), false, null);
		mCurrentDialog.show();
	}
	
	@Override
	public void hideImage(Image2D image) {
	
	}

	
	public void showImage(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return;
		}
		dismissCurrentDialog();
		mCurrentDialog = new ImageViewDialog(this, imagePath, false, getGUID());
		mCurrentDialog.show();
	}

	
	public void showImage(Button3D button3d) {
		if (button3d == null || TextUtils.isEmpty(button3d.getUrl())) {
			return;
		}
		dismissCurrentDialog();
		mCurrentDialog = new ImageViewDialog(this, button3d, false, getGUID());
		mCurrentDialog.show();
	}

	@Override
	public void showVideo(Video2D video) {
		dismissCurrentDialog();
		resetState();
		OperateAudioToast.getInstance().stopAudio();
		mCurrentDialog = new VideoViewDialog(this,
				mResources.get(video.getVideoID()));
		mCurrentDialog.show();
	}
	
	@Override
	public void hideVideo(Video2D video) {
		
	}
	
	
	/**
	 * The path is tried as given first, then relative to the book folder. Only when neither file
	 * exists does a not-found toast appear.
	 */
	public void showVideo(String path) {
		if (FileOperator.isFileExist(path)) {
			resetState();
			dismissCurrentDialog();
			OperateAudioToast.getInstance().stopAudio();
			mCurrentDialog = new VideoViewDialog(this, path);
			mCurrentDialog.show();
		} else if (FileOperator.isFileExist(mBookPath + path)) {
			resetState();
			dismissCurrentDialog();
			OperateAudioToast.getInstance().stopAudio();
			mCurrentDialog = new VideoViewDialog(this, mBookPath + path);
			mCurrentDialog.show();
		} else {
			showToastDialog(this.getString(R.string.vedio_file_not_found));
		}
	}

	@Override
	public void showWebsite(Website website) {
		String url = website.getLink();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		resetState();
		// A link with no "." is rejected with an error toast. That toast goes into mCurrentDialog
		// without the open dialog being dismissed first.
		if (url.indexOf(".") == -1) {
			mCurrentDialog = MethodUtil.getInstance().showToast(this,
					getString(R.string.url_error));
			return;
		}
		dismissCurrentDialog();
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		mCurrentDialog = new WebsiteViewDialog(this, url);
		mCurrentDialog.show();
	}
	
	@Override
	public void hideWebsite(Website website) {
		
	}

	
	public void showWebsite(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		resetState();
		if (path.indexOf(".") == -1) {
			mCurrentDialog = MethodUtil.getInstance().showToast(this,
					getString(R.string.url_error));
			return;
		}
		dismissCurrentDialog();
		if (!path.startsWith("http")) {
			path = "http://" + path;
		}
		mCurrentDialog = new WebsiteViewDialog(this, path);
		mCurrentDialog.show();
	}

	
	/**
	 * An empty office ID shows a not-found toast. Otherwise the ID is resolved through the
	 * resource map and handed to an external viewer.
	 */
	public void showOffice(Office office) {
		if (office != null) {
			resetState();
			dismissCurrentDialog();
			if (TextUtils.isEmpty(office.getOfficeID())) {
				showToastDialog(this.getString(R.string.file_not_found));
			} else {
				startOfficeThirdApp(mResources.get(office.getOfficeID()),
						office.getOfficeType());
			}
		}
	}

	///显示office
	public void showOffice(String path) {
		if (!TextUtils.isEmpty(path)) {
			resetState();
			dismissCurrentDialog();
			// Here the argument is used as a resource key, not as a file path. The office type is
			// inferred from the resolved file.
			String officeResource = mResources.get(path);
			startOfficeThirdApp(officeResource,
					ARUtil.getInstance().getOfficeType(officeResource));
		} else {
			showToastDialog(this.getString(R.string.file_not_found));
		}
	}

	/**
	 * 启动第三方应用打开office
	 * 
	 * @param path
	 * @param officeType
	 * */
	private void startOfficeThirdApp(String path,
			MXRConstant.OFFICE_TYPE officeType) {
		if (!TextUtils.isEmpty(path)) {
			// 调用系统office组件打开office类型所有文件
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(path);
			Uri contentUri = null;
			// From Android N, file URIs cannot be shared with other apps. So the file goes out
			// through this app's FileProvider authority, with read permission granted to the
			// receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				contentUri = FileProvider.getUriForFile(this,
						"com.syviria.ecnu.teacher.fileprovider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				contentUri = Uri.fromFile(file);
			}
			try {
				// The MIME type follows the office type, and UN_KNOW is opened as a Word document.
				// Other types leave the intent without data.
				switch (officeType) {
				case PPT:
					intent.setDataAndType(contentUri,
							"application/vnd.ms-powerpoint");
					break;
				case WORD:
				case UN_KNOW:
					intent.setDataAndType(contentUri, "application/msword");
					break;
				case PDF:
					intent.setDataAndType(contentUri, "application/pdf");
					break;
				default:
					break;
				}
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("EcnuTeacherBook",
						"startOfficeThirdApp ActivityNotFoundException error.");
				showToastDialog("请安装第三方应用打开office文档");
			}
		}
	}

	/**
	 * Returns the live list that loadPhotos fills, not a copy.
	 */
	public List<CustomBitmap> getPhotos() {
		return mPhotos;
	}

	/**
	 * Stops both players: the local resource player, with the button reset, and the toast's audio.
	 */
	public void resetState() {
		stopAudio(true);
		OperateAudioToast.getInstance().stopAudio();
	}

	/**
	 * 滑翻页时停止正在播放的音频
	 */
	public void stopAudioWhenFling() {
		// When UGC audio is playing, the full stopAudio(true) path runs. Otherwise only the local
		// resource player is released.
		if (mIsUGCAudio) {
			stopAudio(true);
		} else {
			stopResourceAudio();
		}
	}

	@SuppressLint("UseValueOf")
	public void loadPhotos() {
		String path = mBookPath + MXRConstant.MARKERS_NAME;
		mPhotos.clear();
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file != null) {
				File[] files = file.listFiles(new FileNameSelector());
				if (files != null && files.length > 0) {
					for (File f : files) {
						if (f == null) {
							continue;
						}
						String fileName = f.getName();
						// The base name is everything before the first dot. For example,
						// "p2.v1.jpg" yields "p2", which is then looked up as the marker ID.
						String[] ext = fileName.split("\\.");
						if (ext != null && ext.length > 0) {
							fileName = ext[0];
							int index = getMarkerIndexByID(fileName);
							if (index >= 0) {
								mPhotos.add(new CustomBitmap(index, fileName, 
										f.getAbsolutePath(), null));
							}
						}
					}
					// Sorting by marker index makes list positions follow the order of markers in
					// the XML, whatever order listFiles returned.
					Collections.sort(mPhotos, new Comparator<Object>() {

						@Override
						public int compare(Object lhs, Object rhs) {
							if (lhs instanceof CustomBitmap) {
								Integer l = new Integer(((CustomBitmap) lhs)
										.getMarkerIndex());
								Integer r = new Integer(((CustomBitmap) rhs)
										.getMarkerIndex());
								return l.compareTo(r);
							}
							return 0;
						}
					});
				} else {
					// When no image files are found, DOWNLOAD_ERROR is posted. LOADING_COMPLETED
					// below is posted after it in every case.
					sendMessage(DOWNLOAD_ERROR);
				}
			}
		}
		sendMessage(LOADING_COMPLETED);
	}
	
	@SuppressLint("UseValueOf")
	public List<CustomBitmap> loadOriginalPhotos() {
		String path = mBookPath + MXRConstant.MARKERS_NAME;
		mPhotos.clear();
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file != null) {
				File[] files = file.listFiles(new FileNameSelector());
				if (files != null && files.length > 0) {
					for (File f : files) {
						if (f == null) {
							continue;
						}
						String fileName = f.getName();
						String[] ext = fileName.split("\\.");
						if (ext != null && ext.length > 0) {
							fileName = ext[0];
							int index = getMarkerIndexByID(fileName);
							if (index >= 0) {
								mPhotos.add(new CustomBitmap(index, fileName, 
										f.getAbsolutePath(), null));
							}
						}
					}
					Collections.sort(mPhotos, new Comparator<Object>() {

						@Override
						public int compare(Object lhs, Object rhs) {
							if (lhs instanceof CustomBitmap) {
								Integer l = new Integer(((CustomBitmap) lhs)
										.getMarkerIndex());
								Integer r = new Integer(((CustomBitmap) rhs)
										.getMarkerIndex());
								return l.compareTo(r);
							}
							return 0;
						}
					});
				}
			}
		}
		return mPhotos;
	}

	/**
	 * Returns the position of the first marker whose path's last segment names markerID, or -1.
	 * Null entries still advance the index so positions match mMarkers. Paths without "/" never
	 * match.
	 */
	private int getMarkerIndexByID(String markerID) {
		if (mMarkers == null || TextUtils.isEmpty(markerID)) {
			return -1;
		}
		if (mMarkers.size() > 0) {
			int index = 0;
			for (Marker entry : mMarkers) {
				if (entry == null) {
					index++;
					continue;
				}
				String path = entry.getPath();
				// Only the part after the last "/" is compared. For example, "markers/p3.png"
				// gives "p3.png", which matches ID "p3".
				int lastIndex = path.lastIndexOf("/");
				if (lastIndex != -1) {
					path = path.substring(lastIndex + 1, path.length());
					if (path != null) {
						// The file name must equal the ID or the ID followed by an extension, so
						// "p1" does not match a marker file named "p10".
						if (path.equals(markerID) || path.startsWith(markerID + ".")) {
							return index;
						}
					}
				}
				index++;
			}
		}
		return -1;
	}

	/**
	 * Maps a page index in the sorted photo list to the base name of its marker file. That name
	 * keys the per-page multimedia folders and JSON files.
	 */
	public String getMarkerPageByIndex(int index) {
		if (mPhotos != null && mPhotos.size() > 0) {
			return ((CustomBitmap) mPhotos.get(index)).getName();
		}
		return null;
	}

	/**
	 * 校验文件后缀是否是支持的图片格式
	 * 
	 * @param filename
	 *            文件后缀
	 * @return 是否支持
	 */
	private boolean isPicSupport(String filename) {
		// The argument is an extension, not a whole file name. Matching ignores case, so "JPG" is
		// accepted.
		if (!TextUtils.isEmpty(filename)) {
			if (EXTENSION_SUFFIX != null && EXTENSION_SUFFIX.length > 0) {
				for (String entry : EXTENSION_SUFFIX) {
					if (!TextUtils.isEmpty(entry)) {
						if (filename.toLowerCase(Locale.US).equals(entry)) {
							return true;
						}
					}

				}
			}
		}
		return false;
	}

	/**
	 * Accepts files whose text after the last dot is a supported image extension. A name with no
	 * dot, such as "readme", is tested as a whole and rejected.
	 */
	private class FileNameSelector implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			String[] list = filename.split("\\.");
			if (list != null && list.length > 0) {
				String extension = list[list.length - 1];
				return isPicSupport(extension);
			}
			return false;
		}
	}

	@Override
	protected void onStart() {
		// mIsStop is cleared before the replay, so the re-sent message is handled rather than
		// deferred again.
		mIsStop = false;
		if (mLoadingPending) {
			mLoadingPending = false;
			sendMessage(LOADING_COMPLETED);
		}
		// isOrientation is true here, so offline reading locks the screen to landscape, applied
		// after a 100 ms delay on the root view.
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE && isOrientation()) {
			mRootView.postDelayed(new Runnable() {

				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}, 100);
		}
		super.onStart();
	}
	
	public boolean isOrientation() {
		return true;
	}

	/**
	 * 发送信息
	 * 
	 * @param message
	 */
	public void sendMessage(int message) {
		// Can be called from the loading thread. The message is queued to mHandler and runs on the
		// main thread.
		Message msg = new Message();
		msg.what = message;
		mHandler.sendMessage(msg);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * the main looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A completed load that arrives while the activity is stopped is replayed from
			// onStart; other messages are dropped.
			if (mIsStop) {
				if (msg != null && msg.what == LOADING_COMPLETED) {
					mLoadingPending = true;
				}
				return;
			}

			if (msg != null) {
				switch (msg.what) {
				case LOADING_COMPLETED:
					mRootView.setVisibility(View.VISIBLE);
					setTabSelection();
					break;
				// Shows the error toast for 5 seconds, then finishes the activity after 6 seconds.
				case DOWNLOAD_ERROR:
					dismissCurrentDialog();
					mCurrentDialog = MethodUtil.getInstance().showToast(
							MXRARActivity.this,
							MXRARActivity.this.getString(R.string.download_error),
							5000L);
					mRootView.postDelayed(new Runnable() {
						@Override
						public void run() {
							MXRARActivity.this.finish();
						}
					}, 6000);
					break;
				}
			}
		};
	};

	/**
	 * 添加视频按钮出现动画
	 */
	public void showAddVideoAppearAni() {
		// Shows the video-source panel over the dimmed background and slides it up from the
		// bottom. Every button on the panel hides it again.
		mParentVideoView.setVisibility(View.VISIBLE);
		mScreenBlack.setVisibility(View.VISIBLE);
		Animation mShowAction = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		mParentVideoView.startAnimation(mShowAction);
	}

	/**
	 * 添加视频按钮消失动画
	 */
	private void showAddVideoDisappearAni() {
		mParentVideoView.clearAnimation();
		mParentVideoView.setVisibility(View.GONE);
		mScreenBlack.setVisibility(View.GONE);
	}

	/**
	 * 添加图片按钮出现动画
	 */
	public void showAddImageAppearAni() {
		mParentImageView.setVisibility(View.VISIBLE);
		mScreenBlack.setVisibility(View.VISIBLE);
		Animation mShowAction = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		mParentImageView.startAnimation(mShowAction);
	}

	/**
	 * 添加图片按钮消失动画
	 */
	private void showAddImageDisappearAni() {
		mParentImageView.clearAnimation();
		mParentImageView.setVisibility(View.GONE);
		mScreenBlack.setVisibility(View.GONE);
	}

	/**
	 * 获取多媒体保存路径
	 * 
	 * @param index
	 *            :当前图片索引
	 */
	@SuppressLint("DefaultLocale")
	public String getSaveMultimediaPath(int index) {
		// Builds bookPath/multimedia/<page>/. It returns null when no photos are loaded, which
		// makes callers skip saving.
		String page = getMarkerPageByIndex(index);
		if (page != null) {
			return mBookPath + File.separator + "multimedia"
					+ File.separator + page + File.separator;
		}
		return null;
	}

	public String getImageUgcPath() {
		return mBookPath + "/images/";
	}

	public String getNewImageUgcPath(String bookName) {
		return mBookPath + File.separator + bookName + File.separator;
	}

	/**
	 * 获取json文件保存路径
	 * @param index 当前图片索引
	 * **/
	@SuppressLint("DefaultLocale")
	public String getJSONPath(int index) {
		String page = getMarkerPageByIndex(index);
		if (page != null) {
			// mCustomBtnPath is joined without a separator, so the JSON file name is appended
			// straight to that path.
			return mCustomBtnPath + page + ".json";
		}
		return null;
	}

	/**
	 * 添加自定义按钮
	 */
	public void addCustomButton(String path, int type) {
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.addCustomButton(path, type);
		}
	}

	/**
	 * 添加页面
	 */
	public void addPage(String path) {
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.addPage(path);
		}
	}

	/**
	 * @return the mBookGUID
	 */
	public String getGUID() {
		if (mBook == null) {
			return null;
		}
		return mBook.getGUID();
	}

	/**
	 * @return the mBookPath
	 */
	public String getBookPath() {
		return mBookPath;
	}

	/**
	 * 获取书名
	 * 
	 * @return
	 */
	public String getBookName() {
		return mBook.getBookName();
	}

	public void showToastDialog(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
		}
	}

	/**
	 * 设置音频类型
	 * 
	 * @param audioType
	 */
	public void setAudioType(MXRConstant.AUDIO_TYPE audioType) {
		mAudioType = audioType;
	}

	/**
	 * 点击自定义按钮事件
	 * 
	 * @param button3d
	 * @param v
	 * */
	public void clickCustomButton3D(Button3D button3d, View v) {
		// The previous audio button is reset first, so only the newly clicked one can show the
		// playing state. Audio clicks also remember this view for the bus animation.
		if (button3d == null || v == null) {
			return;
		}
		resetCurrentAudioView();
		switch (button3d.getActionType()) {
		case DE_ACTION_ACTIVITY_IMAGE:
			showImage(button3d);
			break;
		case DE_ACTION_ACTIVITY_VIDEO:
			showVideo(button3d.getUrl());
			break;
		case DE_ACTION_ACTIVITY_AUDIO:
			setCurrentAudioView((ImageView) v);
			setAudioType(MXRConstant.AUDIO_TYPE.CUSTOM);
			playAudio(button3d.getUrl(), button3d.getID());
			break;
		case DE_ACTION_ACTIVITY_WEBSITE:
			showWebsite(button3d.getUrl());
			break;
		default:break;
		}
	}

	/**
	 * 添加用户产生内容数量
	 */
	public void addUGCCount() {
		// Each change is saved straight away under the book GUID, so the stored count follows
		// every add and remove.
		mHasUGC++;
		MethodUtil.getInstance().saveUgcCount(this, getGUID(), mHasUGC);
	}

	/**
	 * 减少用户产生内容数量
	 */
	public void subUGCCount() {
		mHasUGC--;
		MethodUtil.getInstance().saveUgcCount(this, getGUID(), mHasUGC);
	}

	private MediaRecorder mMediaRecord = null;
	private boolean mIsUGCAudio = false;

	/**
	 * 开始录音
	 * 
	 * @param filePath
	 */
	public boolean startUGCRecord(String filePath) {
		// Returns true only when recording actually started. Any earlier recorder is released
		// first, so only one recorder is held at a time.
		boolean ret = false;
		if (TextUtils.isEmpty(filePath)) {
			return ret;
		}
		try {
			FileOperator.newFile(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		releaseUGCRecord();
		mMediaRecord = new MediaRecorder();
		// MediaRecorder requires the source, then the output format, then the output file and
		// encoder, all before prepare. Changing this order makes prepare or the setters throw.
		mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecord.setAudioEncodingBitRate(44100);
		mMediaRecord.setOutputFile(filePath);
		mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mMediaRecord.prepare();
			mMediaRecord.start();
			ret = true;
		} catch (IllegalStateException e) {
			Log.e("EcnuTeacherBook", "startUGCRecord IllegalStateException error");
		} catch (IOException e) {
			Log.e("EcnuTeacherBook", "startUGCRecord IOException error");
		}
		// A failed prepare or start still leaves a native recorder, so it is released here and the
		// field is cleared.
		if (!ret) {
			mMediaRecord.release();
			mMediaRecord = null;
		}
		return ret;
	}

	/**
	 * 停止录音
	 */
	public boolean stopUGCRecord() {
		boolean ret = false;
		if (mMediaRecord != null) {
			try {
				// stop throws RuntimeException when nothing valid was recorded. It is swallowed,
				// the recorder is released, and true is still returned because a recorder existed.
				try {
					mMediaRecord.stop();
				} finally {
					mMediaRecord.release();
				}
			} catch (RuntimeException e) {
				
			} finally {
				mMediaRecord = null;
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Works like stopUGCRecord without a return value. onDestroy and startUGCRecord call it so a
	 * recorder is never left holding the microphone.
	 */
	public void releaseUGCRecord() {
		if (mMediaRecord != null) {
			try {
				try {
					mMediaRecord.stop();
				} finally {
					mMediaRecord.release();
				}
			} catch (RuntimeException e) {
				
			} finally {
				mMediaRecord = null;
			}
		}
	}

	private SharedPreferences sharedPreferences;// 以书籍GUID命名的偏好设置
	private int eyeFlag;// 控制显示本地UGC图还是原图
}
