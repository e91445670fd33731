/*
 * Teacher-side screen for finding books, either by a text search against the server or by opening
 * the QR scanner. A search button click hides the keyboard and starts SearchTask. SearchTask shows
 * a progress dialog, fetches the list on a worker thread into mListItems, then fills the ListView
 * or shows a nothing-found notice. Tapping a row looks the book up in mListItems by position and
 * opens the book detail screen with that book's fields. Only one dialog is tracked in
 * mCurrentDialog, and it is closed on back and in onDestroy.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.adapter.SearchAdapter;
import com.syviria.ecnu.teacher.model.StoreBook;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.DataStatistics;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 教师端扫描教材界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditText = null;                      // 搜索查询文本框
    private String mBookName = null;                        // 要搜索的相应的书目名称
    private Button mBtnSearch = null;                        // 查找按钮
    private Button mBtnQRScan = null;                        // 二维码扫描按钮
    private Button mCancelButton = null;           			 // 取消按钮
    private ListView mListView = null;                            // 静态扫描到书籍的列表
    /**
     * Written by SearchTask on its worker thread and read on the UI thread by the row click
     * listener; row positions line up only because the adapter is built from this same list.
     */
    private List<StoreBook> mListItems = null;
    private ImageView mImgBack;
    /**
     * Holds whichever dialog is currently shown, first the "searching" notice and then possibly
     * the nothing-found one, so it can be dismissed from any exit path.
     */
    private Dialog mCurrentDialog = null;
    private InputMethodManager mImm;
    private String mPressID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_layout);
        initView();
        setListener();
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.et_searchtext_search);
        mBtnSearch = (Button) findViewById(R.id.btn_search_book);
        mListView = (ListView) findViewById(R.id.scan_list);
        mBtnQRScan = (Button) findViewById(R.id.btn_qr_scan);
        mImgBack = (ImageView) findViewById(R.id.iv_back);
        mCancelButton = (Button) findViewById(R.id.ib_searchtext_delete);
    }

    private void setListener() {
    	mImgBack.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the list directly: with 3 results, tapping the third row gives position
                // 2 and mListItems.get(2).
                StoreBook book = mListItems.get(position);
                if (book != null) {
                    goBookDetailActivity(book);
                }
            }
        });
        mBtnQRScan.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the search button enabled exactly when the box holds at least one
                // character.
                mBtnSearch.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_qr_scan:
            DataStatistics.getInstance(this).goToScan();
            startActivity(new Intent(this, CaptureActivity.class));
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
            break;
        case R.id.btn_search_book:
            // The text is read on the UI thread before the task starts, because doInBackground
            // reads mBookName from the worker thread.
            mBookName = mEditText.getText().toString();
            if (mImm == null) {
                mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            new SearchTask().execute();
            break;
        case R.id.ib_searchtext_delete:	 
        	// Clearing the text also disables the search button, until something is typed again.
        	mBtnSearch.setEnabled(false);
        	mEditText.setText("");
        	break;
        case R.id.iv_back:
        	// Closing the dialog before finish keeps a showing dialog from being left attached to
        	// a closing window.
        	if (mCurrentDialog != null) {
                if (mCurrentDialog.isShowing()) {
                    mCurrentDialog.dismiss();
                }
                mCurrentDialog = null;
            }
            if (mImm == null) {
                mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	finish();
        	break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // A search still running when the screen closes could leave its progress dialog open, so
        // it is dismissed before the activity is torn down.
        dismissCurrentDialog();
        super.onDestroy();
    }

    private void dismissCurrentDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    private class SearchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Saved in the shared field so that onPostExecute, back or onDestroy can close it.
            mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(SearchActivity.this, getString(R.string.searching));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result goes into the field rather than the task's return value; onPostExecute
            // reads it from there.
            mListItems = ConnectServer.getInstance().searchBooks(mBookName, mPressID);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress dialog is closed first, even if the screen is finishing, so it never
            // outlives the search.
            dismissCurrentDialog();
            // Nothing more is shown once the user has left the screen.
            if (isFinishing()) {
                return;
            }
            // A null reply and an empty list are both handled as "nothing found".
            if (mListItems == null || mListItems.size() <= 0) {
            	// Only a list that already has an adapter is cleared. For example, a search that
            	// showed 5 books followed by one that finds nothing swaps in an empty adapter, so
            	// the old rows cannot be tapped.
            	if(mListView != null && mListView.getAdapter() != null){
            		@SuppressWarnings("unchecked")
					SearchAdapter adapter = new SearchAdapter(SearchActivity.this, new ArrayList<StoreBook>());
            		mListView.setAdapter(adapter);
            	}
            	// Kept in mCurrentDialog so that onDestroy or the back icon can close this notice
            	// too.
            	mCurrentDialog = MethodUtil.getInstance().showToast(SearchActivity.this, getString(R.string.sorry_search_nothing));
            } else {
                mListView.setAdapter(new SearchAdapter(SearchActivity.this, mListItems));
            }
        }
    }

    /**
     * Copies individual fields into intent extras, so the detail screen receives plain values
     * rather than the StoreBook object.
     */
    private void goBookDetailActivity(StoreBook book) {
        if (book != null) {
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("bookIconPath", book.getBookIconPath());
            intent.putExtra("bookGUID", book.getGUID());
            intent.putExtra("bookName", book.getBookName());
            intent.putExtra("bookSize", book.getBookSize());
            intent.putExtra("bookThemeName", book.getThemeName());
            intent.putExtra("bookGradeName", book.getGradeName());
            intent.putExtra("bookDesc", book.getBookDesc());
            startActivity(intent);
        }
    }

}
