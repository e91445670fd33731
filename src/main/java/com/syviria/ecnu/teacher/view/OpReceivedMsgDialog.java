/*
 * Collect/delete menu for a received message. It is built on AlertDialog rather than Dialog, but
 * uses the same layout as the menu without back. Collect and delete call the owning
 * MessageReceivedFragment with the stored position and then dismiss; a tap on the outer layout
 * only dismisses.
 */
package com.syviria.ecnu.teacher.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;

public class OpReceivedMsgDialog extends AlertDialog implements View.OnClickListener {
    private Fragment mContext = null;
    private int mPosition;
    private LinearLayout mLinearLayout;

    public OpReceivedMsgDialog(Fragment context, int mPosition) {
        super(context.getActivity(), R.style.Model_Dialog_Transparent);
        mContext = context;
        // The window flags are set in the constructor so the title feature is requested before
        // onCreate sets the content view, which is the order requestWindowFeature requires.
        this.getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.mPosition = mPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.msg_no_back_op_layout);
        initView();
    }

    private void initView() {
        TextView collect = (TextView) findViewById(R.id.msg_op_collect);
        // 设置点击监听事件
        collect.setOnClickListener(this);
        TextView del = (TextView) findViewById(R.id.msg_op_delete);
        // 设置点击监听事件
        del.setOnClickListener(this);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_dialog_one);
        mLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == null)
            return;
        switch (view.getId()) {
        // The fragment must be a MessageReceivedFragment, or the cast throws ClassCastException.
        // The position passed on is the one given at construction.
        case R.id.msg_op_collect:
            // 调用收藏的方法
            ((MessageReceivedFragment) mContext).collecteMsg(mPosition);
            dismissDialog();
            break;
        case R.id.msg_op_delete:
            // 调用删除的方法
            ((MessageReceivedFragment) mContext).deleteMsg(mPosition);
            dismissDialog();
            break;
        case R.id.ll_dialog_one:
            dismissDialog();
        }
    }

    /**
     * The isShowing check makes a second click that arrives after dismissal do nothing.
     */
    private void dismissDialog() {
        if (this.isShowing())
            this.dismiss();
    }
}
