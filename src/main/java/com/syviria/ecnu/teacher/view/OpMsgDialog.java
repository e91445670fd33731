/*
 * Pops up a cancelable menu for one message in a list, with back, collect and delete entries. The
 * owning fragment and the row position are stored at construction. onClick passes collect and
 * delete to the fragment with that position and then dismisses. Back and taps on the outer layout
 * only dismiss.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;

public class OpMsgDialog extends Dialog implements View.OnClickListener {
    private Fragment mContext = null;
    private int mPosition;
    private LinearLayout mLinearLayout;

    public OpMsgDialog(Fragment context, int position, boolean isSend) {
        // The dialog is attached to the fragment's activity, so the fragment must already be
        // attached when this is built; otherwise getActivity() returns null.
        super(context.getActivity(), R.style.Model_Dialog_Transparent);

        mContext = context;
        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        mPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_op_layout);
        initView();
    }

    private void initView() {
        TextView back = (TextView) findViewById(R.id.msg_op_back);
        back.setOnClickListener(this);
        TextView collect = (TextView) findViewById(R.id.msg_op_collect);
        collect.setOnClickListener(this);
        TextView del = (TextView) findViewById(R.id.msg_op_delete);
        del.setOnClickListener(this);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_dialog_one);
        mLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == null)
            return;
        switch (view.getId()) {
        case R.id.msg_op_back:
            dismissDialog();
            break;
        // The fragment must be a MessageSendFragment, or this cast throws ClassCastException. The
        // fragment's method runs before the dialog is dismissed.
        case R.id.msg_op_collect:
            ((MessageSendFragment) mContext).collectMsg(mPosition);
            dismissDialog();
            break;
        case R.id.msg_op_delete:
            ((MessageSendFragment) mContext).deleteMsg(mPosition);
            dismissDialog();
            break;
        // The root layout takes clicks so that a tap on its empty area closes the dialog. This
        // works alongside setCanceledOnTouchOutside, which handles taps outside the window.
        case R.id.ll_dialog_one:
            dismissDialog();
            break;
        }
    }

    private void dismissDialog() {
        if (this.isShowing())
            this.dismiss();
    }
}
