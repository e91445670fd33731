/*
 * Shows a customer service message taken from a string resource in an untitled dialog that back
 * and outside taps cannot close. When the host is MainManageActivity, confirm copies a fixed
 * string to the clipboard as plain text. Both buttons then dismiss the dialog.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;

public class ContactCustomerServiceDialog extends Dialog implements View.OnClickListener {

    /** summary: 上下文引用 */
    private Context mContext = null;
    private TextView mContentView = null;

    public ContactCustomerServiceDialog(Context context, int theme) {
        // Unlike the other constructor, this one keeps the dialog's title, cancel and animation
        // settings as they are.
        super(context, theme);
        mContext = context;
    }
    
    public ContactCustomerServiceDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_customer_service_layout);
        initView();
    }

    private void initView() {
        View btnConfirm = findViewById(R.id.btn_confirm);
        View btnCancel = findViewById(R.id.btn_cancel);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        mContentView = (TextView) findViewById(R.id.tv_content);

            // Relies on mContext, which both constructors set.
            mContentView.setText(mContext.getString(R.string.add_customer_service_qq));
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
            // With any other host, confirm copies nothing and only dismisses.
            if (mContext instanceof MainManageActivity) {
                // 复制客服QQ号到剪贴板
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces whatever was on the primary clipboard; "Label" is the clip's
                // description, not its content.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", "123456789"));
            }
            dismissDialog();
            break;
        default:
            break;
        }
    }

    /**
     * Guards dismiss so a button pressed after the dialog has closed does nothing.
     */
    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
