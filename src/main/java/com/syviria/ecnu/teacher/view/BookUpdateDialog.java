/*
 * Asks the user to confirm that a book should be fetched again. The book constructor makes an
 * untitled dialog that back and outside taps cannot close. onCreate inflates the layout and puts
 * the book's name into the message. Confirm, when the host is MainManageActivity or
 * BookDetailActivity and a book was given, deletes the book's database record and queues it for
 * download again. Both buttons then dismiss.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.BookDetailActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;

import java.util.List;

public class BookUpdateDialog extends Dialog implements View.OnClickListener {

    /** summary: 上下文引用 */
    private Context mContext = null;

    private TextView mContentView = null;
    private Book mBook = null;

    /**
     * Leaves mBook null, so the message keeps the layout's own text.
     */
    public BookUpdateDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public BookUpdateDialog(Context context, Book book) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mBook = book;
        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        // requestWindowFeature must come before content is set; onCreate sets it later, so the
        // order holds.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_book_layout);
        initView();
    }

    private void initView() {
        View btnConfirm = findViewById(R.id.btn_confirm);
        View btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        mContentView = (TextView) findViewById(R.id.tv_content);
        // The message is replaced only when the book has a non-empty name.
        if (mBook != null && !TextUtils.isEmpty(mBook.getBookName())) {
            mContentView.setText(mContext.getString(R.string.book_need_update, mBook.getBookName()));
        }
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
            // Only these two hosts trigger the update. The theme-only constructor gives no book,
            // so confirm only dismisses.
            if (mContext instanceof MainManageActivity || mContext instanceof BookDetailActivity) {
                if (mBook != null) {
                    updateBook(mBook);
                }
            }
            dismissDialog();
            break;
        default:
            break;
        }
    }

    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void updateBook(Book book) {
        if (book == null) {
            return;
        }
        // Every stored record whose GUID matches is deleted and the book is queued with false.
        // With no match nothing happens, and duplicate GUIDs queue it once per record.
        List<Book> allBook = MXRDBManager.getInstance(mContext).getBooks();
        for (Book sBook : allBook) {
            if (book.getGUID().equals(sBook.getGUID())) {
                MXRDBManager.getInstance(mContext).deleteBook(book.getGUID());
                MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(book, false);
            }
        }

    }
}
