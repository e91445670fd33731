/*
 * Shows the books stored in the local database as a grid, built from downloaded, downloading,
 * paused and waiting books, and keeps their download progress current. onCreateView inflates the
 * view, registers the fragment as a download listener, resumes unfinished downloads and shows a
 * guide on first use. onResume then rebuilds the list in initData, which posts message 1001 so the
 * handler installs a new adapter. Download callbacks update percentages and post a redraw, but
 * onDownLoading acts only while mResume is true. mResume turns true once the adapter is installed
 * and false on pause or hide. The edit button toggles mIsEditState, which notifyDataSetChanged
 * pushes into the adapter.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.adapter.BookShelfAdapter;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.IDownloadListener;
import com.syviria.ecnu.teacher.model.LoadInfor;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.HighLight;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class BookShelfFragment extends Fragment implements View.OnClickListener, IDownloadListener {
    /** 书架GridView . */
    private GridView mGridView = null;

    /** 上次点击时间. */
    private long mCurrentTime = 0;

    /** 书籍列表. */
    private List<Book> mBookList = null;

    /** 下载列队. */
    private List<LoadInfor> mLoadInfors = null;

    /** summary:使用本地BookShelfAdapter */
    private BookShelfAdapter mBookShelfAdapter = null;

    /** summary:当前是否处于编辑状态 */
    private boolean mIsEditState = false;

    /** summary:编辑按钮 */
    private Button mEditView = null;

    /**
     * Set to true in onCreateView when a view is built; nothing in this class sets it back to
     * false.
     */
    public static boolean sIsCreated = false;

    /** summary:是否该Fragment可见(简单说就是picker翻过去是否可见) */
    private boolean mResume = false;

    /** summary:该fragment依住的MainManageActivity实例 */
    private MainManageActivity mContext = null;

    /**
     * Created with the default constructor, so messages run on the looper of the thread that
     * constructed the fragment; every list rebuild and redraw is funnelled through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Every message is dropped while mContext.isExist() returns true.
            if (mContext.isExist()) {
                return;
            }
            switch (msg.what) {
                case 1001: // 初始化数据
                    // A new adapter is built on the list produced by the latest initData, and the
                    // current edit state is applied before it is attached.
                    mBookShelfAdapter = new BookShelfAdapter(mContext, mBookList);
                    mBookShelfAdapter.setIsEditState(mIsEditState);
                    mGridView.setAdapter(mBookShelfAdapter);
                    // summary:当前fragment可见
                    mResume = true;
                    break;
                case 1003: // 重新加载书架
                    if (msg.obj == null) {
                        return;
                    }
                    break;
                case MXRConstant.DOWNLOADING_CALL_BACK: // 刷新下载进度
                    if (mBookShelfAdapter != null)
                        mBookShelfAdapter.notifyDataSetChanged();
                default:
                    break;
            }
        }

    };

    private LinearLayout guideView = null;
    private HighLight highLight;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity is not a MainManageActivity.
        mContext = (MainManageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is made, and listener registration, download resumption, the
        // guide and sIsCreated are all skipped.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        initView(view);
        // Registered under the class name; onDestroyView unregisters with the same key, so the two
        // calls must stay in step.
        MXRDownloadManager.getInstance(mContext).registerDownloadListener(BookShelfFragment.class.getName(), this);
        loadDownloadInfo();
        showFunctionGuide();
        sIsCreated = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so books added or removed while the fragment was away
        // appear.
        initData();
    }

    /**
     * 初始化
     * 
     * @param view
     *            View
     */
    private void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.gv_bookshelf);
        mEditView = (Button) view.findViewById(R.id.iv_edit);
        guideView = (LinearLayout) view.findViewById(R.id.ll_continer);
        mEditView.setOnClickListener(this);
    }

    private void showFunctionGuide() {
        SharedPreferences sp = getActivity().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        // A missing key counts as first use; the flag is written false before the guide appears,
        // so the guide is offered only once, even if it is never finished.
        boolean isFirst = sp.getBoolean("isFirstInBookShelf", true);
        if (isFirst) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirstInBookShelf", false);
            editor.commit();

            // Waits for a layout pass so mEditView has a size and position to highlight; the
            // listener removes itself so the guide is shown once.
            mEditView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    mEditView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showGuideOne();
                }
            });
        }

    }

    private void showGuideOne() {
        // 生成引导高光
        highLight = new HighLight(getActivity()).anchor(getActivity().findViewById(R.id.bookshelf_container))
                .setIntercept(true).setShadow(false).setIsNeedBorder(false).setBroderLineType(HighLight.BorderLineType.DASH_LINE)
                .addHighLight(mEditView, R.layout.bookshelf_guide_one, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // Margins scale with the highlight's left edge: a rectF.left of 500 gives
                        // right and top margins of 50.
                        marginInfo.rightMargin = rectF.left / 10.0f;
                        marginInfo.topMargin = rectF.left / 10.0f;
                    }

                }).addHighLight(guideView, R.layout.bookshelf_guide_two, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // The second tip starts halfway to the container's left edge and just
                        // below it: rectF.left 200 gives a left margin of 100.
                        marginInfo.leftMargin = rectF.left / 2.f;
                        marginInfo.topMargin = rectF.bottom;
                    }

                });

        highLight.show();

    }

    /**
     * 从数据库中读取正在下载的内容并再下载队列中下载.
     */
    private void loadDownloadInfo() {
        mLoadInfors = MXRDBManager.getInstance(mContext).getDownloadInfo();
        // If the network check returns null, a toast is shown and the stored items are left
        // unqueued. Otherwise the current download flow is closed and every stored item is added
        // back.
        if (mLoadInfors != null && mLoadInfors.size() > 0) {
            if (ConnectServer.getInstance().checkNetwork(mContext) == null) {
                mContext.showToast(getString(R.string.network_error));
            } else {
                // 重新恢复下载
                MXRDownloadManager.getInstance(mContext).closeDownloadFlow();
                MXRDownloadManager.getInstance(mContext).ctrlAddItemsToFlow(mLoadInfors);
            }
        }
    }

    /**
     * 读取数据.
     */
    public void initData() {
        // 防止有重复的数据
        mBookList = new ArrayList<Book>();
        // 已经下载完成的书籍
        List<Book> books = MXRDBManager.getInstance(mContext).getDownloadedBooks();
        // Lists are appended in the order downloaded, downloading, paused, waiting, which is the
        // order the grid shows; null or empty results are skipped.
        if (books != null && books.size() > 0) {
            mBookList.addAll(books);
        }
        // 正在下载的书籍
        books = MXRDBManager.getInstance(mContext).getDownloadingBooks();
        if (books != null && books.size() > 0) {
            mBookList.addAll(books);
        }
        // 暂停的书籍
        books = MXRDBManager.getInstance(mContext).getPauseBooks();
        if (books != null && books.size() > 0) {
            mBookList.addAll(books);
        }
        // 等待下载的书籍
        books = MXRDBManager.getInstance(mContext).getWaitBooks();
        if (books != null && books.size() > 0) {
            mBookList.addAll(books);
        }
        // 需要显示书籍是否有笔记
        for (Book book : mBookList) {
            // 查询该图书里的笔记
            book.setHasUGC(MethodUtil.getInstance().getUgcCount(mContext, book.getGUID()));
            // Books at exactly 100 keep their stored percent. Others get cached bytes × 100 /
            // total size: 2,500,000 of 10,000,000 gives 25.0.
            if (book.getDownloadPercent() == 100.0f) {
                continue;
            }
            float percent;
            percent = MXRDownloadManager.getInstance(mContext).getCachedProgressData(book.getGUID()) * 100.f / book.getTotalSize();
            book.setDownloadPercent(percent);
        }
        // The adapter is installed through the handler rather than here, so mResume turns true
        // only after the list exists.
        mHandler.sendEmptyMessage(1001);
    }

    /**
     * 从书架中删除这本书籍.
     * @param index
     *            索引
     */
    public void deleteBookByPosition(int index) {
        // Only an index below the current size is acted on; removing the last book also leaves
        // edit mode and restores the button text.
        if (mBookList != null && mBookList.size() > index) {
            mBookList.remove(index);
            if (mBookList == null || mBookList.size() == 0) {
                mIsEditState = false;
                mEditView.setText(getString(R.string.editor));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // summary:当前fragment不可见
        mResume = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // summary:当前fragment不可见
            mResume = false;
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(BookShelfFragment.class.getName());
        // The download manager is released together with unregistering, when the view goes away.
        MXRDownloadManager.getInstance(mContext).release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mBookList != null) {
            mBookList.clear();
            mBookList = null;
        }
        mBookShelfAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onUpdateQueueView() {
        // Download callbacks may arrive off the main thread, so the rebuild runs on the UI thread;
        // false keeps the current edit state.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                refreshDataAndView(false);
            }
        });
    }

    @Override
    public void onDownloadSuccessful(LoadInfor infor) {
    }

    @Override
    public void onDownLoading(LoadInfor infor) {
        // mResume is true only after initData has built mBookList, so the loop below never runs on
        // an unbuilt list.
        if (!mResume) {
            return;
        }
        if (infor != null) {
            int percent;
            // The percent is truncated to an int: 3,333 cached of 10,000 gives 33.
            percent = (int) (MXRDownloadManager.getInstance(mContext).getCachedProgressData(infor.getBookGUID()) * 100.f / infor.getBookSize());
            for (Book book : mBookList) {
                // Only the first book with the matching GUID is updated; the loop stops after it.
                if (book.getGUID().equals(infor.getBookGUID())) {
                    book.setDownloadPercent(percent);
                    // 下载中
                    book.setLoadState(2);
                    // When the list entry has no cover path, it is filled from the database copy
                    // of the same book.
                    if (TextUtils.isEmpty(book.getCoverImagePath())) {
                        Book oldBook = MXRDBManager.getInstance(mContext).getBook(book.getGUID());
                        if (oldBook != null) {
                            book.setCoverImagePath(oldBook.getCoverImagePath());
                        }
                    }
                    mHandler.sendEmptyMessage(MXRConstant.DOWNLOADING_CALL_BACK);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps within 400 ms of the last accepted tap are ignored: accepted at 1000, a tap at 1300
        // is dropped. Only accepted taps move mCurrentTime.
        if (System.currentTimeMillis() - mCurrentTime < 400) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_edit:
                // Entering edit mode needs at least one book, but leaving it is always allowed.
                if ((mBookList == null || mBookList.size() == 0) && !mIsEditState) {
                    return;
                }
                if (mIsEditState) {
                    mIsEditState = false;
                    mEditView.setText(getString(R.string.editor));
                    notifyDataSetChanged();
                } else {
                    mIsEditState = true;
                    mEditView.setText(getString(R.string.cancel_message));
                    notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 负责通知Adapter刷新数据
     */
    private void notifyDataSetChanged() {
        // Before the first adapter exists this does nothing; the state is still applied when
        // message 1001 builds the adapter.
        if (mBookShelfAdapter != null) {
            mBookShelfAdapter.setIsEditState(mIsEditState);
            mBookShelfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * summary:清除状态
     */
    public void resetState() {
        if (mIsEditState) {
            mIsEditState = false;
            mEditView.setText(getString(R.string.editor));
            notifyDataSetChanged();
        }
    }

    /**
     * 重新读取数据并刷新书架
     * 
     * @param isRefreshDownload
     *            boolean  是否重置编辑状态
     */
    public void refreshDataAndView(boolean isRefreshDownload) {
        // The adapter stays null until message 1001 is handled, so edit toggles in between reach
        // no adapter until then.
        if (mBookShelfAdapter != null)
            mBookShelfAdapter.clearData();
        mBookShelfAdapter = null;
        if (isRefreshDownload) {
            mIsEditState = false;
            mEditView.setText(getString(R.string.editor));
        }
        initData();
    }

    /**
     * 清除引导高光
     */
    public void clearHeightLight() {
        // highLight is null when the guide was never shown, so this is a no-op then.
        if (highLight != null) {
            highLight.remove();
        }
    }
}
