/*
 * Shows a full-screen, non-cancelable dialog that plays a video onto a TextureView, taken from a
 * path parsed as a Uri or else from a raw resource ID. A MediaPlayer is built when the texture's
 * surface becomes available and released when it is destroyed, and the playback position is saved
 * in between so the next surface resumes there. A Handler message that re-posts itself every 100
 * ms moves the seek bar while playing. Dragging the bar pauses and seeks, and releasing it
 * resumes. Window focus, the start/pause button, the back button and a rotation button all act on
 * the shared MediaPlayer and on the mIsStart flag.
 */
package com.syviria.ecnu.teacher.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;

import java.io.IOException;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class VideoViewDialog extends Dialog implements View.OnClickListener, TextureView.SurfaceTextureListener{
	
	private Uri mUri = null;
	private TextureView mTextureView = null;
	private View mRootView = null;  //视频容器
	private String mPath = null;
	private Context mContext = null;
	private SeekBar mSeekbar = null; //进度条
	private ImageView mStartPauseView = null;
	/**
	 * Records whether the user wants playback running; regaining focus and releasing the seek bar
	 * resume only while this is true.
	 */
	private boolean mIsStart = true; //标记当前是否播放
	private Timer mTimer = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private boolean mIsRotation = false;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set when playback finishes; from then on focus changes leave the already released player
	 * alone.
	 */
	private boolean mIsCompleted = false;
	private final int INTERVAL_TIME = 100; //进度条刷新时间
	private final int ASSIGN_SEEKBAR = 1; //设置进度条标识
	/**
	 * Rotation applied on the next tap of the rotation button. It starts at 90, so the first tap
	 * turns the video sideways, and then it steps 90, 180, 270, 0.
	 */
	private int mCurrentDegrees = 90;
	private int mResID = -1;
	/**
	 * Position in ms saved when the surface is destroyed and sought to when the next player is
	 * built; 0 on first show.
	 */
	private int currentPosition = 0;
	private Surface mSurface = null;
	
	/**
	 * Each ASSIGN_SEEKBAR message maps the playback position onto the seek bar and posts the next
	 * one, forming a repeating loop that stops when the message is removed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg != null && msg.what == ASSIGN_SEEKBAR) {
				// Drops any queued duplicate so that only one refresh loop runs at a time.
				this.removeMessages(ASSIGN_SEEKBAR);
				if(mMediaPlayer == null) return;
				int currentTime = mMediaPlayer.getCurrentPosition();
				int totalTime = mMediaPlayer.getDuration();
				int seekbarMax = mSeekbar.getMax();
				// Multiplies before dividing to keep integer precision: at 30000 ms of 120000 ms
				// with max 100 this gives 25.
				mSeekbar.setProgress(currentTime * seekbarMax / totalTime);
				this.sendEmptyMessageDelayed(ASSIGN_SEEKBAR, INTERVAL_TIME);
			}
		}
		
	};
	
	// toggled by tapping the video
	private int seekbarIsShowing = 1;
	
	/**
	 * Sets only the context; path, resource ID and screen size stay at their defaults.
	 */
	public VideoViewDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	public VideoViewDialog(Context context, String path) {
		this(context, path, -1);
	}
	
	/**
	 * resId is used only when path is null or empty.
	 */
	public VideoViewDialog(Context context, String path, int resId) {
		super(context, R.style.Dialog_Transparent);
		mContext = context;
		mResID = resId;
		mPath = path;
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// Screen size is read once here; all later rotation and scaling math uses these stored
		// values.
		mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
		window.setWindowAnimations(R.style.Dialog_Transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_show_layout);
		mIsStart = true;
		initView();
	}

	private void initView() {
		// An empty path leaves mUri null, so the resource ID is used instead.
		if(!TextUtils.isEmpty(mPath)) {
			mUri = Uri.parse(mPath);
		}
		mRootView = findViewById(R.id.fl_rootview);
		mTextureView = (TextureView)findViewById(R.id.vv_content);
		mTextureView.setSurfaceTextureListener(this);
		mTextureView.setOnClickListener(this);
		View back = findViewById(R.id.iv_back);
		View rotation = findViewById(R.id.iv_rotation);
		back.setOnClickListener(this);
		rotation.setOnClickListener(this);
		mSeekbar = (SeekBar) findViewById(R.id.skb_video);
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Resumes only if the user had not paused with the button; onProgressChanged
				// paused it during the drag.
				if(mIsStart && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
					if(seekBar.getProgress() <= seekBar.getMax()) {
						mMediaPlayer.start();
						startTimer();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. Handler updates arrive with fromUser false, so they never
				// feed back into seekTo.
				if(fromUser) {
					if(null != mTextureView && mMediaPlayer != null) {
						if(mIsStart) {
							stopTimer();
							mMediaPlayer.pause();
						}
						setSeekbarProgress();
					} else {
						// With no player, the bar is held at zero.
						seekBar.setProgress(0);
					}
				}
			}
		});
		mStartPauseView = (ImageView)findViewById(R.id.iv_start_pause);
		mStartPauseView.setOnClickListener(this);
		mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);
	}
	
	private void stopTimer() {
		mHandler.removeMessages(ASSIGN_SEEKBAR);
	}
	
	private void startTimer() {
		// Clears any pending message first so that repeated calls never start parallel loops.
		stopTimer();
		mHandler.sendEmptyMessageDelayed(ASSIGN_SEEKBAR, INTERVAL_TIME);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// After completion the player is already released, so focus changes are ignored.
		if(!mIsCompleted) {
			if(hasFocus) {
				// && binds tighter than ||, so this returns when there is no source at all or no
				// player yet.
				if(mUri == null && mResID < 0 || mMediaPlayer == null) {
					return;
				}
				if(mIsStart) {
					if(!mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
					}
					startTimer();
				}
			} else {
				// Losing focus pauses the player but leaves mIsStart unchanged, so regaining focus
				// resumes unless the user had paused.
				if(mMediaPlayer != null) {
					mMediaPlayer.pause();
					stopTimer();
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		if(v == null) return;
		int id = v.getId();
		switch (id) {
		case R.id.iv_start_pause:
			if(mMediaPlayer == null) return;
			// The icon shows the action the next tap will take, and mIsStart records the user's
			// choice for the focus and seek handlers.
			if(mMediaPlayer.isPlaying()) {
				mStartPauseView.setBackgroundResource(R.drawable.select_btn_continue);
				mMediaPlayer.pause();
				mHandler.removeMessages(ASSIGN_SEEKBAR);
				mIsStart = false;
			} else {
				mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);
				mMediaPlayer.start();
				mHandler.sendEmptyMessageDelayed(ASSIGN_SEEKBAR, INTERVAL_TIME);
				mIsStart = true;
			}
			break;
		case R.id.vv_content:
			if(seekbarIsShowing == 1) {
				seekbarIsShowing = 0;
			} else {
				seekbarIsShowing = 1;
			}
			break;
		case R.id.iv_back:
			dismissDialog();
			break;
		case R.id.iv_rotation:
			// Example for 90 on a 1080x1920 screen: the root becomes 1920x1080 and is shifted by
			// -420 in X and +420 in Y. Rotating about its default centre pivot then lets it cover
			// the portrait screen.
			switch (mCurrentDegrees) {
			case 0:
				mRootView.setLayoutParams(new LayoutParams(mScreenWidth, mScreenHeight));
				mRootView.setTranslationX(0);
				mRootView.setTranslationY(0);
				mRootView.setRotation(0);
				if(mTextureView != null && mMediaPlayer != null) {
					// Upright orientations fit the video against the unswapped screen axes.
					LayoutParams params = getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), false);
					mTextureView.setLayoutParams(params);
				}
				break;
				
			case 90:
				mRootView.setLayoutParams(new LayoutParams(mScreenHeight, mScreenWidth));
				mRootView.setTranslationX(-(mScreenHeight - mScreenWidth) / 2);
				mRootView.setTranslationY((mScreenHeight - mScreenWidth) / 2);
				mRootView.setRotation(90);
				if(mTextureView != null && mMediaPlayer != null) {
					LayoutParams params = getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), true);
					mTextureView.setLayoutParams(params);
				}
				break;
				
			case 180:
				mRootView.setLayoutParams(new LayoutParams(mScreenWidth, mScreenHeight));
				mRootView.setTranslationX(0);
				mRootView.setTranslationY(0);
				mRootView.setRotation(180);
				if(mTextureView != null && mMediaPlayer != null) {
					LayoutParams params = getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), false);
					mTextureView.setLayoutParams(params);
				}
				break;
				
			case 270:
				mRootView.setLayoutParams(new LayoutParams(mScreenHeight, mScreenWidth));
				mRootView.setTranslationX(-(mScreenHeight - mScreenWidth) / 2);
				mRootView.setTranslationY((mScreenHeight - mScreenWidth) / 2);
				mRootView.setRotation(270);
				if(mTextureView != null && mMediaPlayer != null) {
					LayoutParams params = getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), true);
					mTextureView.setLayoutParams(params);
				}
				break;
				
			default:
				break;
			}
			// Advances only after applying the current angle, so the stored value is always the
			// next rotation.
			mCurrentDegrees = (mCurrentDegrees + 90) % 360;
			break;
		}
	}
	
	/**
	 * Inverse of the handler's mapping: progress 25 of 100 on a 120000 ms video seeks to 30000 ms.
	 */
	private void setSeekbarProgress() {
		int position = mSeekbar.getProgress();
		int duration = mMediaPlayer.getDuration();
		int allposition = mSeekbar.getMax();
		int activePosition = position * duration / allposition;
		mMediaPlayer.seekTo(activePosition);
	}
	
	/**
	 * Resets the host activity, stops the refresh loop, releases the player and closes the dialog;
	 * the player is nulled so other callbacks skip it.
	 */
	private void dismissDialog() {
		if(mContext instanceof MXRARActivity) {
			((MXRARActivity) mContext).resetState();
		}
		stopTimer();
		if(mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(isShowing()) {
			this.dismiss();
		}
	}
	
	/**
	 * Same teardown as dismissDialog but without dismissing, so the dialog stays open after
	 * playback ends.
	 */
	private void videoComplete() {
		if(mContext instanceof MXRARActivity) {
			((MXRARActivity) mContext).resetState();
		}
		stopTimer();
		if(mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// Kept in a field so onSurfaceTextureDestroyed can release it.
		mSurface = new Surface(surface);
		try {
			if(mUri != null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(mContext, mUri);
				mMediaPlayer.setSurface(mSurface);
				mMediaPlayer.prepare();
			} else if(mResID > 0) {
				// MediaPlayer.create returns an already prepared player, so no prepare call is
				// needed on this branch.
				mMediaPlayer = MediaPlayer.create(mContext, mResID);
				mMediaPlayer.setSurface(mSurface);
			}
			mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);
			mMediaPlayer.start();
			// Jumps back to the position saved by the last surface teardown.
			mMediaPlayer.seekTo(currentPosition);
			mIsStart = true;
			if(mTextureView != null) {
				LayoutParams params = getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), false);
				mTextureView.setLayoutParams(params);
			}
			startTimer();
			// Returning false from onError makes MediaPlayer then call the completion listener,
			// which releases the player.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
					mMediaPlayer.reset();
					return false;
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Set before teardown so later focus changes skip the released player.
					mIsCompleted = true;
					videoComplete();
				}
			});
			
			
		} catch (IllegalArgumentException e) {
			Log.e("EcnuTeacherBook", "VideoViewDialog onSurfaceTextureAvailable error.");
		} catch (SecurityException e) {
			Log.e("EcnuTeacherBook", "VideoViewDialog onSurfaceTextureAvailable error.");
		} catch (IllegalStateException e) {
			Log.e("EcnuTeacherBook", "VideoViewDialog onSurfaceTextureAvailable error.");
		} catch (IOException e) {
			Log.e("EcnuTeacherBook", "VideoViewDialog onSurfaceTextureAvailable error.");
			// On an IOException the half-built player is released and cleared.
			if(mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// remember the position so playback resumes there when the surface returns
		if(mMediaPlayer != null) {
			currentPosition = mMediaPlayer.getCurrentPosition();
			stopTimer();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
	
	/**
	 * Fits the video inside the screen while keeping its aspect ratio, with the screen axes
	 * swapped when rotated. The smaller scale wins. Example on 1080x1920 with a 1280x720 video,
	 * upright: 0.84 < 2.67 gives full width and height 607. Rotated: both scales are 1.5, so the
	 * else branch gives width 1920 and full height.
	 */
	private LayoutParams getLayoutParams(int videoW, int videoH, boolean isRotation) {
		float scale1 = 0f;
		float scale2 = 0f;
		if(!isRotation) {
			scale1 = (float) mScreenWidth / videoW;
			scale2 = (float) mScreenHeight / videoH;
		} else {
			scale1 = (float) mScreenHeight / videoW;
			scale2 = (float) mScreenWidth / videoH;
		}
		LayoutParams params = null;
		if(scale1 < scale2) {
			params  = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(videoH * scale1));
			params.gravity = Gravity.CENTER;
		} else {
			params  = new LayoutParams((int)(videoW * scale2), LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
		}
		
		return params;
	}
}
