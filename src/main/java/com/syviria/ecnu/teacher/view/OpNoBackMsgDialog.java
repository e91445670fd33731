/*
 * Collect/delete menu for one message, without a back entry: its layout has only collect and
 * delete. A tap on the outer layout, the back key or an outside touch closes it. Both actions call
 * the owning fragment with the position stored at construction, then dismiss.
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

public class OpNoBackMsgDialog extends Dialog implements View.OnClickListener {
    private Fragment mContext = null;
    private int mPosition;
    private LinearLayout mLinearLayout;

    public OpNoBackMsgDialog(Fragment context, int position) {
        // getActivity() must be non-null here, so the fragment has to be attached before the
        // dialog is created.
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
        setContentView(R.layout.msg_no_back_op_layout);
        initView();
    }

    private void initView() {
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
        // The fragment must be a MessageSendFragment, or the cast throws ClassCastException. The
        // position is fixed at construction, so the fragment gets the row index as it was when the
        // dialog was created.
        case R.id.msg_op_collect:
            ((MessageSendFragment) mContext).collectMsg(mPosition);
            dismissDialog();
            break;
        case R.id.msg_op_delete:
            ((MessageSendFragment) mContext).deleteMsg(mPosition);
            dismissDialog();
            break;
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
