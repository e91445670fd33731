/*
 * Shows one picture book's details, taken from intent extras, and drives its download through a
 * shared download manager. onCreate reads the extras, builds the views, then looks up the book's
 * stored record to choose a BOOK_STATE_TYPE and the matching button or progress ring. onClick
 * branches on that state to start, pause, resume, update or open the book. Download callbacks
 * re-read the record, update mBook and mBookStateType, and push view changes to the main thread
 * through mHandler or runOnUiThread. One dialog at a time is tracked in mCurrentDialog, and most
 * show helpers dismiss the previous one first.
 */
package com.syviria.ecnu.teacher.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.constant.MXRConstant.BOOK_STATE_TYPE;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.DownloadInterface;
import com.syviria.ecnu.teacher.model.IDownloadListener;
import com.syviria.ecnu.teacher.model.LoadInfor;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.DataStatistics;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.view.BookDownloadDialog;
import com.syviria.ecnu.teacher.view.BookUpdateDialog;
import com.syviria.ecnu.teacher.view.CircleProgress;
import com.syviria.ecnu.teacher.view.ImageViewDialog;
import com.syviria.ecnu.teacher.view.NoWifiDownloadDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Passes itself as the DownloadInterface to NoWifiDownloadDialog, so that dialog's confirm comes
 * back through clickConfirmButton.
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener,IDownloadListener,DownloadInterface{

	private Button mDownloadPauseButton = null;
	private FrameLayout mCircleProgressParentView = null;
	private CircleProgress mCircleProgressBar = null;

	private TextView mProgressView = null;
	/**
	 * Starts as UN_KNOW. onClick treats UN_KNOW like NO_DATA, so a stored load state that
	 * setDownloadState does not recognise still leads to the fresh-download flow.
	 */
	private BOOK_STATE_TYPE mBookStateType = BOOK_STATE_TYPE.UN_KNOW;
	/**
	 * Written by the download callbacks and read by mHandler. The handler draws whatever value is
	 * current when the message is handled, not when it was sent.
	 */
	private int mDownloadingPercent = 0;

	private String mIconPath = null;
	private String mBookGUID = null;
	private String mBookName = null;
	/**
	 * Byte count from the bookSize extra. It stays 0 when the extra is not a parsable digit
	 * string.
	 */
	private long mBookSize = 0L;
	private String mBookThemeName = null;
	private String mBookGradeName = null;
	private String mBookDesc = null;

	private String mBookCreateTime = null;
	private Bitmap mBitmap = null;
	/**
	 * Time of the last accepted click, used for the 400 ms debounce in onClick.
	 */
	private long mClickTime = 0;
	private Dialog mCurrentDialog = null;

	/**
	 * Filled in later by the background load started in getShareBitmap.
	 */
	private Bitmap mShareBitmap = null;
	/**
	 * Stored record for mBookGUID, or null when none exists. Both setDownloadState and
	 * onUpdateQueueView replace it.
	 */
	private Book mBook = null;

	/**
	 * 处理进度监听消息
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The handler is built with the no-argument constructor while the activity is being
			// created, so it runs on the main thread. That makes it the route callbacks use to
			// touch views.
			switch (msg.what)
			{
				// 刷新下载进度
				case MXRConstant.DOWNLOADING_CALL_BACK:
				{
					mCircleProgressBar.setMainProgress(mDownloadingPercent);
					mProgressView.setText(mDownloadingPercent + "%");
					break;
				}

				// 下载完成
				case MXRConstant.DOWNLOADIN_OK:
					// mBookStateType was already set to DOWNLOADED by onUpdateQueueView before
					// this message was sent. Only the views change here.
					mCircleProgressParentView.setVisibility(View.GONE);
					mDownloadPauseButton.setVisibility(View.VISIBLE);
					mDownloadPauseButton.setText(getString(R.string.btn_downloaded));
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail_layout);

		// Registered under the class name, the same key onDestroy uses to unregister.
		MXRDownloadManager.getInstance(this).registerDownloadListener(BookDetailActivity.class.getName(), BookDetailActivity.this);

		Intent intent = getIntent();
		if (intent != null)
		{
			mIconPath = intent.getStringExtra("bookIconPath");
			mBookGUID = intent.getStringExtra("bookGUID");
			mBookName = intent.getStringExtra("bookName");
			mBookDesc = intent.getStringExtra("bookDesc");
			mBookCreateTime = intent.getStringExtra("bookCreateTime");

			String tempString = intent.getStringExtra("bookSize");
			// isDigitsOnly rejects signs and decimal points. An empty string passes it but makes
			// parseInt throw, and so does a digit string too large for int, such as "3000000000".
			// Both are caught, leaving mBookSize at 0.
			if (TextUtils.isDigitsOnly(tempString))
			{
				try {
					mBookSize = Integer.parseInt(tempString);
				} catch (NumberFormatException e) {
					// 大小无法解析时保持为0
				}
			}

			mBookThemeName = intent.getStringExtra("bookThemeName");
			mBookGradeName = intent.getStringExtra("bookGradeName");
		}

		// initView must run first, because setDownloadState writes to the button and progress
		// views that initView looks up.
		initView();
		setDownloadState();
	}

	private void initView()
	{
		ImageView illustration = (ImageView) findViewById(R.id.iv_book_cover);
		illustration.setOnClickListener(this);
		Glide.with(this).load(mIconPath).into(illustration);

		//设置绘本名称
		TextView tvName = (TextView) findViewById(R.id.tv_book_name);
		if(!TextUtils.isEmpty(mBookName)){
			tvName.setText(mBookName);
		}

		//设置绘本文件大小
		TextView tvBookSize = (TextView) findViewById(R.id.tv_size);
		// Converts bytes to megabytes. For example, 5,242,880 bytes / 1,048,576 displays as
		// "5.00MB".
		Double bookSize = (double) (mBookSize / Math.pow(1024, 2));
		tvBookSize.setText(String.format("%.2f", bookSize) + "MB");

		//设置主题
		TextView tvThemeName = (TextView) findViewById(R.id.tv_theme_name);
		if(!TextUtils.isEmpty(mBookThemeName)){
			tvThemeName.setText(mBookThemeName);
		}
		//设置年级
		TextView tvGradeName = (TextView) findViewById(R.id.tv_grade_name);
		if(!TextUtils.isEmpty(mBookGradeName)){
			tvGradeName.setText(mBookGradeName);
		}

		mDownloadPauseButton = (Button) findViewById(R.id.btn_download_pause);
		mDownloadPauseButton.setOnClickListener(this);

		TextView bookContentTextView = (TextView) findViewById(R.id.tv_book_contents);
		if (!TextUtils.isEmpty(mBookDesc))
		{
			// Trims the description and strips "#n" markers before placing it in the
			// book_content_message format.
			bookContentTextView.setText(getString(R.string.book_content_message,mBookDesc.trim().replaceAll("#n","")));

		}

		mCircleProgressParentView = (FrameLayout) findViewById(R.id.fl_progress_parent);
		mCircleProgressParentView.setOnClickListener(this);
		mCircleProgressBar = (CircleProgress) findViewById(R.id.pb_bookdetail);
		mProgressView = (TextView) findViewById(R.id.tv_progress);

		// 返回
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private void setDownloadState()
	{
		// Chooses the state. A percent of 100 or more gives NEED_UPDATE or DOWNLOADED, depending
		// on isNeedUpdate. Otherwise load state 0 gives WAIT, 2 gives DOWNLOADING with the ring
		// shown, and 1 gives PAUSE. Any other value keeps UN_KNOW and the layout's default button.
		// A missing record gives NO_DATA.
		mBook = MXRDBManager.getInstance(this).getBook(mBookGUID);
		if (mBook != null)
		{
			if(mBook.getDownloadPercent()>=100){
				if(mBook.isNeedUpdate()){
					mBookStateType = BOOK_STATE_TYPE.NEED_UPDATE;
					mDownloadPauseButton.setVisibility(View.VISIBLE);
					mDownloadPauseButton.setText(getString(R.string.btn_need_update));
				}else{
					mBookStateType = BOOK_STATE_TYPE.DOWNLOADED;
					mDownloadPauseButton.setVisibility(View.VISIBLE);
					mDownloadPauseButton.setText(getString(R.string.btn_downloaded));
				}

			}else{
				// 判断绘本状态：0 等待，2 下载中，1 暂停
				if (mBook.getLoadState() == 0)
				{
					mBookStateType = BOOK_STATE_TYPE.WAIT;
					mDownloadPauseButton.setVisibility(View.VISIBLE);
					mDownloadPauseButton.setText(getString(R.string.btn_wait));
				}else if(mBook.getLoadState() == 2){
					mCircleProgressParentView.setVisibility(View.VISIBLE);
					mBookStateType = BOOK_STATE_TYPE.DOWNLOADING;
					mDownloadPauseButton.setVisibility(View.GONE);
					// The cast truncates the percent, so 42.9 shows as 42.
					int processPercent = (int)mBook.getDownloadPercent();
					mCircleProgressBar.setMainProgress(processPercent);
					mProgressView.setText(processPercent + "%");
				}else if(mBook.getLoadState() == 1){
					mBookStateType = BOOK_STATE_TYPE.PAUSE;
					mDownloadPauseButton.setVisibility(View.VISIBLE);
					mDownloadPauseButton.setText(getString(R.string.btn_pause));
				}
			}
		}
		else
		{
			mBookStateType = BOOK_STATE_TYPE.NO_DATA;
			mDownloadPauseButton.setVisibility(View.VISIBLE);
			mDownloadPauseButton.setText(getString(R.string.btn_download));
		}
	}

	@Override
	public void onClick(View view) {
		// Rejected clicks do not move mClickTime. Clicks at 0, 300 and 600 ms therefore accept the
		// first and third.
		if ((System.currentTimeMillis() - mClickTime) < 400)
		{
			return;
		}
		mClickTime = System.currentTimeMillis();
		switch (view.getId())
		{
			case R.id.btn_download_pause:
			case R.id.fl_progress_parent:
			{
				switch (mBookStateType)
				{
					case NO_DATA:
					case UN_KNOW:
					{
						// Both values are in MB. When storage is not mounted,
						// getTotalExternalMemorySize returns -1, which is at most any book size,
						// so the space toast appears.
						Double freeSpace = getTotalExternalMemorySize();
						Double bookSize = (double) (mBookSize / Math.pow(1024, 2));
						DataStatistics.getInstance(this).pressDownload();

						// With no network, a toast appears. On a non-Wi-Fi network, the no-Wi-Fi
						// dialog appears and confirms through clickConfirmButton. Only on Wi-Fi is
						// free space checked, and then the confirm dialog opens. Its buttons route
						// back here as btn_cancel and btn_confirm.
						NetworkInfo activeInfo = ConnectServer.getInstance().checkNetwork(BookDetailActivity.this);
						if (activeInfo == null)
						{
							mCurrentDialog = MethodUtil.getInstance().showToast(BookDetailActivity.this, getString(R.string.network_error));
						}
						else if (activeInfo.getType() != ConnectivityManager.TYPE_WIFI)
						{
							showNoWifiDownloadDialog();
						}else if(freeSpace<=bookSize){
							mCurrentDialog = MethodUtil.getInstance().showToast(BookDetailActivity.this, getString(R.string.space_not_enough));
						}
						else{
							// 显示下载的对话框
							String bookSize1 =  String.format("%.2f", (double) (mBookSize / Math.pow(1024, 2)));
							showBookDownloadDialog(getString(R.string.confrim_download_book_message,mBookName,bookSize1));
						}
						break;
					}
					case DOWNLOADED:
					{
						if (mBook != null)
						{// 更新阅读时间
							// Records the read time before opening MXRARActivity for this GUID.
							mBook.setReadTime(System.currentTimeMillis());
							MXRDBManager.getInstance(this).updateBook(mBook);
						}

						Intent intent = new Intent(BookDetailActivity.this, MXRARActivity.class);
						intent.putExtra("guid", mBookGUID);
						startActivity(intent);
						break;
					}
					case DOWNLOADING:
					{// 下载-> 暂停
						if(mBookGUID!=null){
							// The view switches to paused before the manager is told. A later
							// onUpdateQueueView re-reads the stored state and redraws to match.
							mCircleProgressParentView.setVisibility(View.INVISIBLE);
							mBookStateType = BOOK_STATE_TYPE.PAUSE;
							mDownloadPauseButton.setVisibility(View.VISIBLE);
							mDownloadPauseButton.setText(getString(R.string.btn_pause));

							MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mBookGUID);
						}
						break;
					}
					case NEED_UPDATE:
					{// 需要更新
						showUpdateBookDialog(mBook);
						break;
					}

					case PAUSE:
					case WAIT:
					{// 暂停-> 下载，等待-> 下载
						// Resuming checks only free space, not the network type.
						Double freeSpace = getTotalExternalMemorySize();
						Double bookSize = (double) (mBookSize / Math.pow(1024, 2));
						if(freeSpace<=bookSize){
							mCurrentDialog = MethodUtil.getInstance().showToast(BookDetailActivity.this, getString(R.string.space_not_enough));
						}else if(mBookGUID!=null){
							mCircleProgressParentView.setVisibility(View.VISIBLE);
							mBookStateType = BOOK_STATE_TYPE.DOWNLOADING;
							mDownloadPauseButton.setVisibility(View.GONE);
							// The ring restarts from the last stored percent until the next
							// progress callback.
							int processPercent = (int)mBook.getDownloadPercent();
							mCircleProgressBar.setMainProgress(processPercent);
							mProgressView.setText(processPercent + "%");
							MXRDownloadManager.getInstance(this).ctrlPauseOrWaitToDownload(mBookGUID);
						}
						break;
					}
					default:
						break;
				}
				break;
			}

			case R.id.iv_book_cover:
			{
				showImageDialog();
				break;
			}

			case R.id.btn_cancel:
			{// 取消
				dismissCurrentDialog();
				break;
			}

			case R.id.btn_confirm:
			{// 确认
				// The dialog is dismissed first, then the network is checked again at confirm
				// time. Wi-Fi queues the download, and any other network shows the no-Wi-Fi dialog
				// instead.
				dismissCurrentDialog();
				NetworkInfo activeInfo = ConnectServer.getInstance().checkNetwork(BookDetailActivity.this);
				if (activeInfo == null)
				{
					showToastDialog(getString(R.string.network_error));
				}
				else if (activeInfo.getType() != ConnectivityManager.TYPE_WIFI)
				{
					showNoWifiDownloadDialog();
				}
				else
				{
					addDownloadItemIfNeeded();
				}
				break;
			}

			case R.id.iv_back:
			{// 返回
				finish();
				break;
			}
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops the manager from calling back into a destroyed activity.
		MXRDownloadManager.getInstance(this).unregisterDownloadListener(BookDetailActivity.class.getName());

		dismissCurrentDialog();
		if (mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	private void showImageDialog()
	{
		dismissCurrentDialog();
		if (!TextUtils.isEmpty(mIconPath))
		{
			mCurrentDialog = new ImageViewDialog(this, mIconPath);
			mCurrentDialog.show();
		}
	}

	private void showToastDialog(String text)
	{
		if (!TextUtils.isEmpty(text))
		{
			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(BookDetailActivity.this,text);
		}

	}

	private void dismissCurrentDialog()
	{
		if (mCurrentDialog != null)
		{
			if (mCurrentDialog.isShowing())
			{
				mCurrentDialog.dismiss();
			}
		}
		// The field is cleared even when the dialog was already hidden, so the next show starts
		// fresh.
		mCurrentDialog = null;
	}

	public Bitmap getShareBitmap ()
	{
		// Returns at once with the cached value. The first call with an icon path starts the load
		// and returns null. Later calls get the 500×500 centre-cropped bitmap once Glide's
		// blocking get() has finished on the worker thread.
		if (mShareBitmap == null && !TextUtils.isEmpty(mIconPath))
		{
			// 先对图片地址编码，再在后台线程加载成图片
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						mShareBitmap = Glide.
								with(BookDetailActivity.this)
								.load(MethodUtil.getInstance().encode(mIconPath))
								.asBitmap()
								.centerCrop()
								.into(500, 500)
								.get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}


				}
			}).start();
		}
		return mShareBitmap;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void clickCancelButton()
	{

	}

	@Override
	public void clickConfirmButton()
	{
		// Queues the book only in NO_DATA. In any other state the no-Wi-Fi confirm does nothing.
		if (mBookStateType == BOOK_STATE_TYPE.NO_DATA)
		{
			addDownloadItemIfNeeded();
		}
	}

	private void addDownloadItemIfNeeded()
	{


		// Builds a new Book from the intent values, with the grade name stored in ExtStr1.
		// ctrlAddItemToFlow hands it to the manager, whose queue changes then reach
		// onUpdateQueueView.
		Book book = new Book();
		book.setGUID(mBookGUID);
		book.setBookName(mBookName);
		book.setTotalSize(mBookSize);
		book.setCreateTime(mBookCreateTime);
		book.setExtStr1(mBookGradeName);

		MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book,false);

	}


	private void showNoWifiDownloadDialog()
	{
		dismissCurrentDialog();
		mCurrentDialog = new NoWifiDownloadDialog(this,this);
		mCurrentDialog.show();
	}

	private void showBookDownloadDialog(String text)
	{
		dismissCurrentDialog();
		// After show, the dialog's cancel and confirm views get this activity as their listener,
		// landing in onClick's btn_cancel and btn_confirm cases.
		if (!TextUtils.isEmpty(text)) {
			mCurrentDialog = new BookDownloadDialog(this, text);
			mCurrentDialog.show();
			((BookDownloadDialog)mCurrentDialog).getCancelView().setOnClickListener(this);
			((BookDownloadDialog)mCurrentDialog).getConfirmView().setOnClickListener(this);
		}
	}

	public void showUpdateBookDialog(Book book)
	{
		dismissCurrentDialog();
		if (book != null)
		{
			mCurrentDialog = new BookUpdateDialog(this, book);
			mCurrentDialog.show();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public double getTotalExternalMemorySize()
	{
		if (isSDCardEnable())
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSizeLong();
			long availCount = sf.getAvailableBlocksLong();
			// Available bytes divided by 1,048,576 gives megabytes. For example, 4096-byte blocks
			// × 262,144 available equals 1024.0 MB. The long getters need API 18, as the
			// annotation marks.
			return (double) (blockSize * availCount)/ (double)(1024 * 1024);// 返回mb
		}
		else
		{
			return -1;
		}

	}


	public boolean isSDCardEnable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	public void onDownLoading(LoadInfor loadInfor) {
		if(loadInfor!=null){
			// Percent = cached bytes × 100 / loadInfor.getBookSize(). For example, 2,621,440 of
			// 5,242,880 gives 50. When the cached value is 0, nothing is sent.
			long downloadProcess = MXRDownloadManager.getInstance(this).getCachedProgressData(mBookGUID);
			if(downloadProcess!=0){
				mDownloadingPercent =  (int) ((float)downloadProcess*100/loadInfor.getBookSize());

				mHandler.sendEmptyMessage(MXRConstant.DOWNLOADING_CALL_BACK);
			}
		}

	}

	@Override
	public void onDownloadSuccessful(LoadInfor loadInfor) {
	}


	@Override
	public void onUpdateQueueView() {
		// Re-reads the record on each queue change and maps load state 2, 1, 0 and 3 to
		// DOWNLOADING, PAUSE, WAIT and DOWNLOADED. Any other value changes nothing.
		mBook = MXRDBManager.getInstance(this).getBook(mBookGUID);
		if (mBook != null)
		{
			// 判断绘本状态：2 下载中，1 暂停，0 等待，3 下载完成
			if(mBook.getLoadState() == 2){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mCircleProgressParentView.setVisibility(View.VISIBLE);
						mBookStateType = BOOK_STATE_TYPE.DOWNLOADING;
						mDownloadPauseButton.setVisibility(View.GONE);

						int processPercent = (int)mBook.getDownloadPercent();
						mCircleProgressBar.setMainProgress(processPercent);
						mProgressView.setText(processPercent + "%");
					}
				});
				// Progress is taken from the manager's cached byte count over the stored total
				// size. For example, 1,048,576 of 4,194,304 gives 25.
				long downloadProcess = MXRDownloadManager.getInstance(this).getCachedProgressData(mBook.getGUID());
				// This stores the percent on mBook and in mDownloadingPercent, which
				// DOWNLOADING_CALL_BACK redraws from.
				mBook.setDownloadPercent(downloadProcess * 100.0F / mBook.getTotalSize());
				mDownloadingPercent = (int) mBook.getDownloadPercent();
				mHandler.sendEmptyMessage(MXRConstant.DOWNLOADING_CALL_BACK);
			}else if(mBook.getLoadState() == 1){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBookStateType = BOOK_STATE_TYPE.PAUSE;
						mCircleProgressParentView.setVisibility(View.GONE);
						mDownloadPauseButton.setVisibility(View.VISIBLE);
						mDownloadPauseButton.setText(getString(R.string.btn_pause));
					}
				});
			}else if(mBook.getLoadState() == 0){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBookStateType = BOOK_STATE_TYPE.WAIT;
						mCircleProgressParentView.setVisibility(View.GONE);
						mDownloadPauseButton.setVisibility(View.VISIBLE);
						mDownloadPauseButton.setText(getString(R.string.btn_wait));
					}
				});

			}
			else if(mBook.getLoadState() == 3){
				// The state is set here on the calling thread, while the views change only when
				// the handler processes DOWNLOADIN_OK on the main thread.
				mBookStateType = BOOK_STATE_TYPE.DOWNLOADED;
				//下载完成更新UI
				mHandler.sendEmptyMessage(MXRConstant.DOWNLOADIN_OK);

			}
		}

	}
}
