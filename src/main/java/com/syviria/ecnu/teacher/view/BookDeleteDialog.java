/*
 * Asks whether to delete a book held by the host MainManageActivity, acting on the Book and list
 * position given at construction. The checkbox writes its state to MethodUtil's prompt setting
 * each time it toggles. The confirm button calls deleteBookByPosition with flag 1. The cancel
 * button calls it with flag 0, then clears the book's local added pages and resets its UGC count.
 * On either button, when the prompt setting is true, the same flag is first stored with
 * setIsSaveUGCSession. Every handled click ends with dismissDialog.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.util.AddPageUtil;
import com.syviria.ecnu.teacher.util.MethodUtil;

public class BookDeleteDialog extends Dialog implements View.OnClickListener {
    private Context mContext = null;
    private TextView mContentView = null ;
    private Book mBook = null;
    /**
     * List index passed unchanged to deleteBookByPosition alongside the book's GUID.
     */
    private int mPosition = 0;
    private CheckBox mCheckBox;


    public BookDeleteDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Unlike the other dialogs here, this one is cancelable by back or an outside touch; closing
     * it that way skips onClick, so nothing is deleted or stored.
     */
    public BookDeleteDialog(Context context, Book b, int position) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mBook = b;
        mPosition = position;

        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_book_layout);
        initView();
        initListener();
    }

    private void initListener() {
        // The setting is written on every toggle, so ticking and then unticking leaves false
        // stored before either button is pressed.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MethodUtil.getInstance().setPromptSession(true, mContext);
                } else {
                    MethodUtil.getInstance().setPromptSession(false, mContext);
                }
            }
        });
    }

    private void initView() {
        View confirmBtn = findViewById(R.id.btn_confirm);
        View cancelBtn = findViewById(R.id.btn_cancel);
        mCheckBox = (CheckBox) findViewById(R.id.cb_not_prompt);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        mContentView = (TextView) findViewById(R.id.tv_content);

        // btn_cancel_del has no case in onClick, so it falls to default and only closes the
        // dialog.
        View mBtnCancelDelete = findViewById(R.id.btn_cancel_del);
        mBtnCancelDelete.setOnClickListener(this);
    }

        @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Both branches act only when the host is a MainManageActivity and a Book was
                // supplied; otherwise the click just dismisses.
                if ((mContext instanceof MainManageActivity) && (mBook != null)) {
                    // 检测用户是否选择保存绘本
                    if (MethodUtil.getInstance().getPromptSession(mContext)) {
                        MethodUtil.getInstance().setIsSaveUGCSession(1, mContext);
                    }
                    // 选择删除绘本，删除本地绘本文件
                    ((MainManageActivity) mContext).deleteBookByPosition(mBook.getGUID(), mPosition, 1);
                }
                break;
            case R.id.btn_cancel:
                if ((mContext instanceof MainManageActivity) && (mBook != null)) {
                    // 检测用户是否选择保存绘本
                    if (MethodUtil.getInstance().getPromptSession(mContext)) {
                        MethodUtil.getInstance().setIsSaveUGCSession(0, mContext);
                    }
                    // 选择不删除绘本，删除服务器对用绘本数据
                    ((MainManageActivity) mContext).deleteBookByPosition(mBook.getGUID(), mPosition, 0);
                    // 清空本地ugc素材
                    AddPageUtil.clearAddPages(mContext, mBook.getGUID());
                    // 清空mUgcCount值
                    MethodUtil.getInstance().saveUgcCount(mContext, mBook.getGUID(), 0);
                }
                break;
            default:
                break;
        }
        // Reached after every case, so any wired button closes the dialog whether or not a
        // deletion ran.
        dismissDialog();
    }

    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
