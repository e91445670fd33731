/*
 * Feedback screen: a TextWatcher caps the input at 250 characters by restoring the previous text
 * when an edit overflows, and a counter shows the current length. Tapping commit checks the
 * minimum length and the network, then sends the text on a background thread through
 * ConnectServer.feedBack. The result returns through mHandler, which shows a toast dialog and, on
 * success, closes the screen two seconds later. mIsStop makes the handler drop results that arrive
 * while the activity is stopped.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditInput = null;
	/**
	 * Last accepted text: saved before each edit and after each edit within the cap, so it is both
	 * what gets restored on overflow and what gets submitted.
	 */
	private String mContent = "";
	private TextView mTextLength = null;
	/**
	 * Written by the worker thread and read by mHandler once the FEEDBACK message arrives.
	 */
	private boolean mCallBack = false;
	/**
	 * Re-entry guard, because setText inside onTextChanged fires the watcher again; while set,
	 * beforeTextChanged leaves mContent alone and onTextChanged does not reset the text a second
	 * time.
	 */
	private boolean mEditOutBound = false;
	private Dialog mCurrentDialog = null;
	private final int MIN_SIZE_LENGTH = 3;
	private final int MAX_SIZE_LENGTH = 250;
	private final int FEEDBACK = 1;
	/**
	 * Time of the last accepted click, used for the 400 ms debounce in onClick.
	 */
	private long mCurrentTime = 0;
	private boolean mIsStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		initView();
		setListener();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		mEditInput = (EditText) findViewById(R.id.et_idea);
		mTextLength = (TextView) findViewById(R.id.tv_text_length);
		findViewById(R.id.iv_commit).setOnClickListener(this);
	}

	private void setListener() {
		mEditInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: with 250 characters typed, pasting 10 more gives length 260, so the
				// text is reset to the saved 250-character mContent and the cursor is moved to its
				// end.
				if (s.length() > MAX_SIZE_LENGTH && !mEditOutBound) {
					mEditOutBound = true;
					mEditInput.setText(mContent);
					mEditInput.setSelection(mContent.length());
					mEditOutBound = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!mEditOutBound) {
					mContent = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Overflowing edits skip the counter update; the restoring setText triggers this
				// method again with the restored text, and that call updates the counter.
				if (s.length() <= MAX_SIZE_LENGTH) {
					mContent = s.toString();
					if (TextUtils.isEmpty(mContent)) {
						mTextLength.setText(0 + "/" + MAX_SIZE_LENGTH);
					} else {
						mTextLength.setText(mContent.length() + "/"
								+ MAX_SIZE_LENGTH);
					}
				}
			}

		});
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
	protected void onStart() {
		mIsStop = false;
		super.onStart();
	}

	@Override
	protected void onStop() {
		mIsStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Clicks within 400 ms of the last accepted one are ignored, so a double tap cannot start
		// two submissions.
		if (System.currentTimeMillis() - mCurrentTime < 400) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_commit:
			// At least 3 characters are required, e.g. "ok" (2 characters) shows the
			// minimum-length message instead of sending.
			if (TextUtils.isEmpty(mContent)
					|| mContent.length() < MIN_SIZE_LENGTH) {
				showToastDialog(getString(R.string.min_size_length_message));
			} else {
				ConnectServer cServer = ConnectServer.getInstance();
				// A null result from checkNetwork is treated as no connection.
				if (cServer.checkNetwork(this) == null) {
					showToastDialog(getString(R.string.network_error));
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Newlines are encoded as "#n" before sending; this also rewrites
							// mContent itself.
							mContent = mContent.replace("\n", "#n");
							mCallBack = ConnectServer.getInstance().feedBack(
									mContent);
							// Passes the result to mHandler, which was created on the main thread,
							// so the toast dialog is shown from there.
							mHandler.sendEmptyMessage(FEEDBACK);
						}
					}).start();
				}
			}
			break;
		default:
			break;
		}
	}

	private void showToastDialog(String message) {
		if (!TextUtils.isEmpty(message)) {
			// Dismisses any earlier dialog first, so only one is tracked and onDestroy can close
			// it.
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
		}
	}

	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive after onStop are dropped, so no dialog appears over a stopped
			// screen; that result is not shown later.
			if (mIsStop) {
				return;
			}
			switch (msg.what) {
			case FEEDBACK:
				if (mCallBack) {
					showToastDialog(getString(R.string.commit_success));
					// On success the screen closes 2000 ms later, which leaves the success toast
					// visible for that time.
					mEditInput.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 2000);
				} else {
					showToastDialog(getString(R.string.commit_failed));
				}
				break;
			default:
				break;
			}
		};
	};

}
