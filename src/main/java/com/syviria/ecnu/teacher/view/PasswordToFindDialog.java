/*
 * Takes an email address for password recovery, checks its format and asks the server on a
 * background thread. The result returns through mHandler, which passes either an error toast or a
 * follow-up alert to LoginActivity. A TextWatcher keeps confirm disabled and faded while the field
 * is empty, and shows a clear button otherwise. Clicks are debounced, and only the back button or
 * back key closes the dialog.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.LoginActivity;
import com.syviria.ecnu.teacher.model.User;
import com.syviria.ecnu.teacher.util.ConnectServer;

import java.util.regex.Pattern;

public class PasswordToFindDialog extends Dialog implements View.OnClickListener {
    private Context mContext = null;
    private Button mButtonConfirm = null;
    private Button mButtonBack = null;
    private Button mButtonDel = null;
    private Pattern mPattern = null;
    private EditText mEditTextMail = null;
    private long mCurrentTime = 0L;

    public PasswordToFindDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_passwordtofind);
        initView();
    }

    private void initView() {
        mButtonConfirm = (Button) findViewById(R.id.btn_passwordtofind_confirm);
        mButtonBack = (Button) findViewById(R.id.btn_passwordtofind_back);
        mEditTextMail = (EditText) findViewById(R.id.et_passwordtofind_mail);
        mButtonDel = (Button) findViewById(R.id.btn_tofindpassword_del);

        mButtonConfirm.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mButtonDel.setOnClickListener(this);

        mPattern = Pattern.compile(".+@.+\\.[a-z]+");

        mEditTextMail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state and alpha change together: enabled at 0.8 when the field has
                // text, disabled at 0.4 when it is empty.
                if (!TextUtils.isEmpty(s.toString())) {
                    mButtonConfirm.setEnabled(true);
                    mButtonConfirm.setAlpha(0.8f);
                    mButtonDel.setVisibility(View.VISIBLE);
                } else {
                    mButtonDel.setVisibility(View.GONE);
                    mButtonConfirm.setAlpha(0.4f);
                    mButtonConfirm.setEnabled(false);
                }

            }
        });

        // This copies the empty-field state, because the watcher has not fired yet when the dialog
        // first opens.
        mButtonConfirm.setEnabled(false);
        mButtonConfirm.setAlpha(0.4f);
    }

    @Override
    public void onClick(View v) {
        // ignore clicks that follow each other within 400 ms
        if ((System.currentTimeMillis() - mCurrentTime) < 400)
            return;
        // The time is recorded before the null check, so any click starts a new 400 ms window. The
        // first click always passes because mCurrentTime starts at 0.
        mCurrentTime = System.currentTimeMillis();
        if(v == null)
            return;
        switch (v.getId()) {
        case R.id.btn_passwordtofind_confirm:
            if (mPattern.matcher(mEditTextMail.getText().toString()).matches()) {
                // 获取数据
                if (ConnectServer.getInstance().checkNetwork(mContext) != null) {
                    // The request runs only when checkNetwork returns non-null. The lookup runs
                    // off the main thread and hands the User, possibly null, to mHandler, which
                    // then updates the UI.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            User user = ConnectServer.getInstance().findPassword(
                                    new String[] { mEditTextMail.getText().toString() });
                            Message msg = Message.obtain();
                            msg.obj = user;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }

            } else {
                if (mContext instanceof LoginActivity) {
                    ((LoginActivity) mContext).showToastDialog("邮箱格式不正确");
                }
                // Clearing the field also fires the watcher, which disables confirm until new text
                // is typed.
                mEditTextMail.setText("");
            }
            break;
        case R.id.btn_passwordtofind_back:
            dismissDialog();
            break;
        case R.id.btn_tofindpassword_del:
            mEditTextMail.setText("");
            // The setText("") call above has already made the watcher set this button to GONE and
            // disable confirm; this line then leaves the button INVISIBLE.
            mButtonDel.setVisibility(View.INVISIBLE);
            break;
        }
    }

    private void dismissDialog() {
        if (this.isShowing())
            this.dismiss();
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * dialog, and handleMessage runs there. A positive back code shows the server's error text;
     * zero or negative shows the success alert with the typed address. A null User shows nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                User user = (User) msg.obj;
                if (user != null) {
                    if (user.getUserBackCode() > 0) {
                        if(mContext instanceof LoginActivity)
                            ((LoginActivity) mContext).showToastDialog(user.getErrorMsg());
                    } else {
                        if(mContext instanceof LoginActivity)
                            ((LoginActivity) mContext).showPasswordToFindAlertDialog(mEditTextMail.getText()
                                    .toString());
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            dismissDialog();
        }
        return true;
    }

}
