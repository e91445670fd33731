/*
 * Shows a fixed message as its title in a dialog that cannot be cancelled by back or an outside
 * touch. It exposes its confirm and cancel views so the caller can attach listeners, since it sets
 * none of its own.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;

public class BookDownloadDialog extends Dialog {
    private String mMessage = null;
    private View mConfirmView = null;
    private View mCancelView = null;

    public BookDownloadDialog(Context context, int theme) {
        super(context, theme);
    }

    public BookDownloadDialog(Context context, String message) {
        super(context, R.style.Model_Dialog_Transparent);
        mMessage = message;

        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_book_download_layout);
        initView();
    }

    private void initView() {
        mConfirmView = findViewById(R.id.btn_confirm);
        mCancelView = findViewById(R.id.btn_cancel);

        TextView messageView = (TextView) findViewById(R.id.tv_title);
        // The message is applied in onCreate, so it must be passed to the constructor; there is no
        // setter.
        messageView.setText(mMessage);
    }

    /**
     * Returns null until onCreate has run on the first show(), so callers must attach listeners
     * after showing.
     */
    public View getConfirmView() {
        return mConfirmView;
    }

    public View getCancelView() {
        return mCancelView;
    }
}
