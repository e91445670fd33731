/*
 * Shows a message passed in at construction, with a back button that closes the dialog. The back
 * key cancels it, but taps outside the window do not.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;

public class PasswordToFindAlertDialog extends Dialog implements View.OnClickListener {
    private Button mButtonBack = null;
    private TextView mTextViewMail = null;
    private String mContent = null;

    public PasswordToFindAlertDialog(Context context, String content) {
        super(context, R.style.Model_Dialog_Transparent);
        mContent = content;
        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_passwordtofind_alert);
        initView();
    }

    private void initView() {
        mButtonBack = (Button) findViewById(R.id.btn_passwordtofind_alert_back);
        mTextViewMail = (TextView) findViewById(R.id.tv1_passwordtofind_alert);

        mTextViewMail.setText(mContent);

        // LinkMovementMethod makes ClickableSpan ranges in the text respond to taps and lets the
        // text view scroll.
        mTextViewMail.setMovementMethod(LinkMovementMethod.getInstance());

        mButtonBack.setOnClickListener(this);
        mTextViewMail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here. The text view is also registered as a listener,
        // but its clicks match no case and do nothing.
        switch (v.getId()) {
        case R.id.btn_passwordtofind_alert_back:
            dismissDialog();
            break;
        }

    }

    private void dismissDialog() {
        if (this.isShowing())
            this.dismiss();
    }
}
