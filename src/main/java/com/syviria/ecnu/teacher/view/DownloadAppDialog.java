/*
 * Holds a URL and asks whether to download an app from it, in an untitled dialog that back and
 * outside taps cannot close. Confirm hands the URL to MainManageActivity.responseDownloadApp when
 * that activity is the host. Both buttons then dismiss.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;

public class DownloadAppDialog extends Dialog implements View.OnClickListener {

    /** summary: 上下文引用 */
    private Context mContext = null;
    private String mURL = null;

    /**
     * Leaves mURL null, so a confirm from a dialog built this way passes null to the activity.
     */
    public DownloadAppDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    
    public DownloadAppDialog(Context context, String url) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mURL = url;
        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_app_layout);
        initView();
    }

    private void initView() {
        View btnConfirm = findViewById(R.id.btn_confirm);
        View btnCancel = findViewById(R.id.btn_cancel);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_cancel:
            dismissDialog();
            break;
        case R.id.btn_confirm:
            // Any other host gets nothing from confirm; the dialog just closes.
            if (mContext instanceof MainManageActivity) {
                ((MainManageActivity) mContext).responseDownloadApp(mURL);
            }
            dismissDialog();
            break;
        default:
            break;
        }
    }

    /**
     * Dismisses only while shown, so the call is harmless if the dialog has already closed.
     */
    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
