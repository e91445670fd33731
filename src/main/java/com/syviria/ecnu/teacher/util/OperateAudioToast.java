/*
 * Plays one audio clip at a time through a single shared MediaPlayer and shows a bottom overlay
 * window with play/pause, close, a collapsible seek bar and elapsed and total time labels.
 * playAudio starts a new clip, or toggles pause and resume when a player already exists, and
 * stopAudio releases the player, hides the overlay and clears the id. While playing, a 100 ms
 * Timer sends messages to a Handler, which moves the seek bar and the elapsed-time label on the
 * Handler's thread rather than the Timer's. Changes made through playAudio and stopAudio are
 * broadcast as START_AUDIO, PAUSE_AUDIO and FINISH_AUDIO events on OttoBus.
 */
package com.syviria.ecnu.teacher.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.OttoEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放音频的定制toast
 */
public class OperateAudioToast {

	private static OperateAudioToast sOperateAudioToast;

	/**
	 * Playback state codes carried by OttoEvent when posted on OttoBus.
	 */
	public static final int IDLE_AUDIO = 0;
	public static final int START_AUDIO = 1;
	public static final int PAUSE_AUDIO = 2;
	public static final int FINISH_AUDIO = 3;

	private int currentPageIndex;

	/**
	 * Slide-in animation length in milliseconds.
	 */
	private final int TOASE_ANI_TIME = 500;

	private WindowManager mWindowManager;

	private View mView;

	/**
	 * Guards the WindowManager calls so mView is never added twice or removed while detached.
	 */
	private boolean isShown = false;

	private ImageView close;
	private ImageView pauseStart;// 开始暂停
	private ImageView hideSeekbar;

	private SeekBar seekbar;

	private LinearLayout oat_seek_bar;

	private TextView currentTime;// 当前时长
	private TextView endTime;// 结束时长

	private MediaPlayer mediaPlayer;

	private String currentAudioID;

	private String bookName;

	/**
	 * Whether playback is meant to be running; the timer task skips updates while it is false, and
	 * the seek bar listener uses it to decide whether to pause during a drag and resume
	 * afterwards.
	 */
	private boolean mIsStart = true;
	private Timer mTimer = null;
	/**
	 * Used as both the first delay and the repeat period of the Timer, in milliseconds.
	 */
	private final int INTERVAL_TIME = 100;
	private final int ASSIGN_SEEK_BAR = 1;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the instance, so
	 * progress updates sent from the Timer thread are applied there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null == msg)
				return;
			switch (msg.what) {
				case ASSIGN_SEEK_BAR:
					if(mediaPlayer == null)
						return;
					int current = mediaPlayer.getCurrentPosition();
					int total = mediaPlayer.getDuration();
					if (seekbar != null) {
						int max = seekbar.getMax();
						// Scales elapsed time into bar units, e.g. max 100, position 30000 ms of
						// 120000 ms gives 100 * 30000 / 120000 = 25.
						seekbar.setProgress(max * current / total);
					}
					if (currentTime != null) {
						currentTime.setText(TimerFormatter.formatterTime(mediaPlayer.getCurrentPosition()));
					}
					break;
			}
		}
	};

	public OperateAudioToast() {
	}

	/**
	 * Lazy singleton without locking, so callers are expected to use it from one thread.
	 */
	public static OperateAudioToast getInstance() {
		if (sOperateAudioToast == null) {
			sOperateAudioToast = new OperateAudioToast();
		}

		return sOperateAudioToast;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	/**
	 * 显示定制toast，只有audio在播放的时候才显示
	 * 
	 * @param context
	 */
	public void showToast(Context context) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			show(context);
		}
	}

	/**
	 * A non-empty id that differs from the current one stops the old clip first, so a fresh player
	 * is built; the same id, or an empty id, with a live player toggles pause and resume instead,
	 * and audioPath and isLooping are then not used.
	 */
	public void playAudio(String id, String audioPath, boolean isLooping) {
		if (!TextUtils.isEmpty(id)) {
			if (!id.equals(currentAudioID)) {
				stopAudio();
			}
		}

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			// Completion, which MediaPlayer does not report while looping, tears everything down
			// the same way the close button does.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			try {
				mediaPlayer.setDataSource(audioPath);
				mediaPlayer.setLooping(isLooping);
				mediaPlayer.setVolume(0.8f, 0.8f);
				// prepare() loads the source synchronously, blocking the calling thread until it
				// is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();
				startTimer();
				mIsStart = true;

				if (pauseStart != null) {
					pauseStart.setImageResource(R.drawable.icon_stop_highlight);
				}

				// Recorded only after a successful start.
				currentAudioID = id;

				// 播放音频
				OttoBus.getInstance().post(new OttoEvent(START_AUDIO));
			} catch (IOException e) {
				// The half-built player is released and nulled so the next call tries to create
				// one again.
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} else {
			// Toggle path: the Timer keeps running while paused, but its ticks do nothing because
			// mIsStart is false.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mIsStart = false;

				if (pauseStart != null) {
					pauseStart.setImageResource(R.drawable.icon_play_highlight);
				}
				// 暂停音频
				OttoBus.getInstance().post(new OttoEvent(PAUSE_AUDIO));
			} else {
				mediaPlayer.start();
				mIsStart = true;

				if (pauseStart != null) {
					pauseStart.setImageResource(R.drawable.icon_stop_highlight);
				}
				// 播放音频
				OttoBus.getInstance().post(new OttoEvent(START_AUDIO));
			}
		}
	}
	/**
	 * The Timer is stopped before the player is released so no tick reads a released player;
	 * FINISH_AUDIO is posted and the overlay hidden even when no player existed.
	 */
	public void stopAudio() {
		stopTimer();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			mIsStart = false;
		}
		currentAudioID = null;
		hide();
		// 停止音频
		OttoBus.getInstance().post(new OttoEvent(FINISH_AUDIO));
	}
	public String getCurrentAudioID() {
		return currentAudioID;
	}

	/**
	 * Requires a live mediaPlayer because the end-time label reads its duration; the view is
	 * inflated once and reused, while its listeners are set again on each show.
	 */
	public void show(final Context context) {
		if (isShown) {
			return;
		}
		isShown = true;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.BOTTOM;
		// 透明度
		params.format = -3;
		// API level O and later require TYPE_APPLICATION_OVERLAY for overlay windows; earlier
		// levels use TYPE_SYSTEM_ALERT, and both need the overlay permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		// FLAG_NOT_FOCUSABLE sends key input to the window behind while the overlay still takes
		// touches.
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.operate_audio_toast, null);
		}
		seekbar = (SeekBar) mView.findViewById(R.id.oat_skb_video);
		pauseStart = (ImageView) mView.findViewById(R.id.oat_start_pause);
		close = (ImageView) mView.findViewById(R.id.oat_close);
		hideSeekbar = (ImageView) mView.findViewById(R.id.oat_hideSeekBar);
		oat_seek_bar = (LinearLayout) mView.findViewById(R.id.oat_seek_bar);
		currentTime = (TextView) mView.findViewById(R.id.oat_current_time);
		currentTime.setText("00:00");
		endTime = (TextView) mView.findViewById(R.id.oat_end_time);
		endTime.setText(TimerFormatter.formatterTime(mediaPlayer.getDuration()));
		mWindowManager.addView(mView, params);
		// Slides the seek bar down from one view height above its place to its resting position.
		ObjectAnimator oa = ObjectAnimator.ofFloat(seekbar, "translationY", -mView.getHeight(), 0);
		oa.setDuration(TOASE_ANI_TIME);
		oa.start();

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopAudio();
			}
		});
		// Toggles the player directly; unlike playAudio, this path posts no OttoBus event.
		pauseStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mIsStart = false;
						pauseStart.setImageResource(R.drawable.icon_play_highlight);
					} else {
						mediaPlayer.start();
						mIsStart = true;

						pauseStart.setImageResource(R.drawable.icon_stop_highlight);
					}
				}
			}
		});

		// Collapses or expands the seek bar row and swaps the toggle's arrow background to match.
		hideSeekbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(oat_seek_bar.getVisibility() == View.VISIBLE){
					oat_seek_bar.setVisibility(View.GONE);
					hideSeekbar.setBackgroundResource(R.drawable.drop_up);
				} else {
					oat_seek_bar.setVisibility(View.VISIBLE);
					hideSeekbar.setBackgroundResource(R.drawable.drop_down);
				}
				
			}
		});


		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// After a drag, playback and the Timer resume only if playback was meant to be
				// running, so a clip paused beforehand stays paused at its new position.
				if (!mIsStart || null == mediaPlayer)
					return;
				if (!mediaPlayer.isPlaying() && seekBar.getProgress() <= seekBar.getMax()) {
					mediaPlayer.start();
					startTimer();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each user-driven change pauses playback and the Timer, then seeks to the new
				// spot; with no player the bar snaps back to 0.
				if (fromUser) {
					if (null != mediaPlayer) {
						if (mIsStart) {
							stopTimer();
							mediaPlayer.pause();
						}

						setSeekbarProgress();
					} else {
						seekBar.setProgress(0);
					}

				}
			}
		});

	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Cancelling first keeps a single tick source; the Timer runs its task on its own background
	 * thread.
	 */
	private void startTimer() {
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mIsStart) {
					mHandler.sendEmptyMessage(ASSIGN_SEEK_BAR);
				}
			}
		}, INTERVAL_TIME, INTERVAL_TIME);
	}

	// 设置进度条
	private void setSeekbarProgress() {
		int progress = seekbar.getProgress();
		int total = mediaPlayer.getDuration();
		int max = seekbar.getMax();
		// Maps bar units back to milliseconds, e.g. progress 25 of max 100 on a 120000 ms clip
		// seeks to 30000.
		mediaPlayer.seekTo(total * progress / max);
	}

	/**
	 * Only detaches when attached; otherwise it does nothing.
	 */
	public void hide() {
		if (mWindowManager != null && mView != null && isShown) {
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}
	public static class TimerFormatter {
		/**
		 * Turns milliseconds into mm:ss, dropping the part below one second, e.g. 125900 gives 125
		 * s and "02:05"; minutes do not wrap at 60, so 3725000 gives "62:05".
		 */
		public static String formatterTime(int timelong) {
			int seconds = timelong / 1000;
			return String.format("%02d:%02d", seconds / 60, seconds % 60);
		}
	}
}
