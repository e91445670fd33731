/*
 * Login screen. If the local database already records a logged-in user, it jumps straight to the
 * manage screen; otherwise it keeps the login button disabled until both fields hold text, which
 * two text watchers track as bits in mCount. Pressing login sends the credentials to the server on
 * a worker thread, and mHandler takes the reply on the main thread, stores the user, account and
 * tokens, and opens the manage screen. Two dialog slots are kept: mCurrentDialog for the progress
 * and password-recovery dialogs, and mToastDialog for toasts.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.User;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.PreferenceKit;
import com.syviria.ecnu.teacher.view.PasswordToFindAlertDialog;
import com.syviria.ecnu.teacher.view.PasswordToFindDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Button mButtonDel1 = null;
	private Button mButtonDel2 = null;
	private EditText mAccount = null;
	private EditText mPassword = null;
	private TextView mTextViewFrogetPassword = null;
	private Button mButtonLogin = null;
	/**
	 * Bit mask of filled fields: bit 1 (LOGIN_ACCOUNT) for the account and bit 2 (LOGIN_PASSWORD)
	 * for the password; the login button is enabled only when it equals 3.
	 */
	private int mCount = 0;
	private final int LOGIN_ACCOUNT = 1;
	private final int LOGIN_PASSWORD = 2;
	private final int REGISTER_ENABLED = 3;

	// dialog
	private Dialog mCurrentDialog = null;
	private Dialog mToastDialog = null;
	/**
	 * Time of the last accepted click; onClick drops any click that comes within 400 ms of it.
	 */
	private long mCurrentTime = 0;
	private LinearLayout mLinearLayoutLogin = null;
	/**
	 * Account saved by the last successful login; initView reads it to prefill the account field.
	 */
	private String acountStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		// A positive stored login user ID means a session already exists, so the form is never
		// built; the dismiss calls in onDestroy check for null, so they do nothing in that case.
		if (MXRDBManager.getInstance(this).getLoginUserID() > 0) {
			goManageActivity();
			finish();
		} else {
			initView();
			setListener();
		}
	}

	private void initView() {
		mLinearLayoutLogin = (LinearLayout) findViewById(R.id.login_layout);
		mAccount = (EditText) findViewById(R.id.et_login_account);
		mPassword = (EditText) findViewById(R.id.et_login_password);
		mButtonDel1 = (Button) findViewById(R.id.btn_del1);
		mButtonDel2 = (Button) findViewById(R.id.btn_del2);
		mButtonLogin = (Button) findViewById(R.id.btn_login);
		mTextViewFrogetPassword = (TextView) findViewById(R.id.tv_forget_password);
		mTextViewFrogetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		mTextViewFrogetPassword.getPaint().setAntiAlias(true);//抗锯齿
		// Starts disabled and dimmed; the text watchers enable it once both fields have text.
		mButtonLogin.setEnabled(false);
		mButtonLogin.setAlpha(0.4f);
		// The prefill happens before setListener attaches the text watchers, so no watcher sees
		// it; onTextChanged accounts for it by checking acountStr.
		acountStr = PreferenceKit.getString(this, "user_account");
		if (!TextUtils.isEmpty(acountStr))
			mAccount.setText(acountStr);
	}

	private void setListener() {
		mButtonDel1.setOnClickListener(this);
		mButtonDel2.setOnClickListener(this);
		mTextViewFrogetPassword.setOnClickListener(this);
		mButtonLogin.setOnClickListener(this);
		mAccount.addTextChangedListener(new TextChangedListener(LOGIN_ACCOUNT));
		mPassword.addTextChangedListener(new TextChangedListener(LOGIN_PASSWORD));
		mAccount.setOnFocusChangeListener(this);
		mPassword.setOnFocusChangeListener(this);
		mLinearLayoutLogin.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		dismissToastDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Debounce for every view: a second tap inside 400 ms, such as a double tap on login, is
		// ignored, so only one login thread starts.
		if (System.currentTimeMillis() - mCurrentTime < 400)
			return;

		mCurrentTime = System.currentTimeMillis();

		if (v == null)
			return;

		String[] accountAndPassword;
		switch (v.getId()) {
		case R.id.btn_del1:
			setDelButtonGone(mAccount, mButtonDel1);
			break;

		case R.id.btn_del2:
			setDelButtonGone(mPassword, mButtonDel2);
			break;

		case R.id.btn_login:
			accountAndPassword = new String[] {
					mAccount.getText().toString(),
					mPassword.getText().toString() };
			userLogin(accountAndPassword);
			break;

		case R.id.tv_forget_password:
			showPasswordToFindDialog();
			break;

		// Tapping the background hides the soft keyboard.
		case R.id.login_layout:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
	}

	private void showPasswordToFindDialog() {
		dismissDialog();
		mCurrentDialog = new PasswordToFindDialog(LoginActivity.this);
		mCurrentDialog.show();
	}

	public void showPasswordToFindAlertDialog(String account) {
		dismissDialog();
		mCurrentDialog = new PasswordToFindAlertDialog(this, account);
		mCurrentDialog.show();
	}

	/**
	 * Toasts go to mToastDialog rather than mCurrentDialog, so a toast can stay up while the
	 * progress dialog is replaced or dismissed.
	 */
	public void showToastDialog(String msg) {
		if (!TextUtils.isEmpty(msg))
			mToastDialog = MethodUtil.getInstance().showToast(
					LoginActivity.this, msg);
	}

	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing())
			mCurrentDialog.dismiss();
	}

	/**
	 * Replaces any dialog in mCurrentDialog; userLogin uses it for the progress message, which
	 * mHandler dismisses when the reply comes.
	 */
	private void showToastDialogNoSleep(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(
					LoginActivity.this, msg);
		}
	}

	public void dismissToastDialog() {
		if (mToastDialog != null && mToastDialog.isShowing())
			mToastDialog.dismiss();
	}

	/**
	 * Receives the User posted by the login thread. A null user is shown as a network failure, and
	 * a positive back code shows the server's error message. A reply that arrives after the user
	 * has left the screen is dropped.
	 */
	private Handler mHandler = new Handler() {
		// The handler is created with the activity on the main thread, so this runs on the UI
		// thread and can touch the views.
		public void handleMessage(Message msg) {
			if (msg == null || isFinishing())
				return;
			User user = (User) msg.obj;
			dismissDialog();
			dismissToastDialog();
			if (user != null) {
				if (user.getUserBackCode() > 0) {
					dismissDialog();
					showToastDialog(user.getErrorMsg());
				} else {
					dismissDialog();
					showToastDialog(getString(R.string.login_succeed_message));
					// The account and password are read from the fields at reply time and stored
					// with the user; the account is also saved under "user_account" so the next
					// login screen is prefilled.
					user.setLogin(true);
					user.setAccount(mAccount.getText().toString());
					user.setPsw(mPassword.getText().toString());
					MXRDBManager.getInstance(LoginActivity.this).saveUser(user);
					PreferenceKit.putString(LoginActivity.this, "user_account",
							mAccount.getText().toString());
					goManageActivity();
					// Tokens come back in a map keyed "newToken" and "oldToken"; both are handed
					// to MethodUtil to keep.
					HashMap<String, String> HashMap = user.getTokens();
					MethodUtil.getInstance().saveUserTokens(
							LoginActivity.this, HashMap.get("newToken"),
							HashMap.get("oldToken"));
					// Finishing removes the login screen, so pressing back on the manage screen
					// does not return here.
					finish();
				}
			} else
				showToastDialog("网络异常");
		};
	};

	private void userLogin(final String[] accountAndPassword) {
		// A null result from checkNetwork stops the login before any thread starts and only shows
		// the network error toast.
		if (ConnectServer.getInstance().checkNetwork(this) != null) {
			showToastDialogNoSleep(getString(R.string.logining_message));
			new Thread(new Runnable() {
				public void run() {
					// The server call blocks, so it runs off the UI thread; its User, or null, is
					// passed back through mHandler.
					User user = ConnectServer.getInstance().uploadUserLoginInfo(
							accountAndPassword);
					Message msg = Message.obtain();
					msg.obj = user;
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			showToastDialog(getString(R.string.network_error));
		}
	}

	private void goManageActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainManageActivity.class);
		startActivity(intent);
	}

	/**
	 * One watcher per field; mType says which bit of mCount it owns.
	 */
	class TextChangedListener implements TextWatcher {
		private int mType = 0;

		public TextChangedListener(int type) {
			mType = type;
		}

		public void afterTextChanged(Editable s) {
			// Example: typing an account gives mCount 1, then typing a password gives 3 and the
			// button turns on at alpha 0.8; clearing the password drops it back to 1 and disables
			// the button.
			if (mCount == 3) {
				mButtonLogin.setEnabled(true);
				mButtonLogin.setAlpha(0.8f);
			} else {
				mButtonLogin.setEnabled(false);
				mButtonLogin.setAlpha(0.4f);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// While a saved account exists, the account bit is set again on every change to either
			// field.
			if (!TextUtils.isEmpty(acountStr))
				mCount |= LOGIN_ACCOUNT;
			switch (mType) {
			case LOGIN_ACCOUNT:
				if (!TextUtils.isEmpty(s)) {
					mButtonDel1.setVisibility(View.VISIBLE);
					mCount |= LOGIN_ACCOUNT;
				} else {
					mButtonDel1.setVisibility(View.GONE);
					// The bit is subtracted only if it is set, so repeated empty events cannot
					// push mCount below zero or clear the other bit.
					if ((mCount & LOGIN_ACCOUNT) == LOGIN_ACCOUNT)
						mCount -= LOGIN_ACCOUNT;
				}
				break;

			case LOGIN_PASSWORD:
				if (!TextUtils.isEmpty(s)) {
					mButtonDel2.setVisibility(View.VISIBLE);
					mCount |= LOGIN_PASSWORD;
				} else {
					mButtonDel2.setVisibility(View.GONE);
					if ((mCount & LOGIN_PASSWORD) == LOGIN_PASSWORD)
						mCount -= LOGIN_PASSWORD;
				}
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_login_account:
			setDelButtonStatus(hasFocus, mAccount.getText().toString(),
					mButtonDel1);
			break;

		case R.id.et_login_password:
			setDelButtonStatus(hasFocus, mPassword.getText().toString(),
					mButtonDel2);
			break;
		}
	}

	/**
	 * The clear button shows only for a focused field that has text.
	 */
	private void setDelButtonStatus(boolean isFocus, String text, Button button) {
		if (isFocus && !TextUtils.isEmpty(text))
			button.setVisibility(View.VISIBLE);
		else
			button.setVisibility(View.GONE);
	}

	private void setDelButtonGone(EditText et, Button button) {
		// Setting empty text fires the watcher, which clears this field's bit in mCount and so
		// disables the login button.
		et.setText("");
		button.setVisibility(View.GONE);
	}
}
