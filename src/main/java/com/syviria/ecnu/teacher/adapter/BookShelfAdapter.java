/*
 * Backs the bookshelf grid. Each cell shows the book's cover through Glide, or its name when it
 * has no cover path. A progress overlay stays until the download percent is 100, plus a UGC badge,
 * an update label and, in edit mode, a delete button. The adapter itself handles clicks on three
 * views and reads each position from the tag stored at bind time. Clicks are ignored within 1000
 * ms of the last accepted one. The cover either opens MXRARActivity with the book's guid or asks
 * the host to offer an update. The mask pauses or resumes the download through MXRDownloadManager.
 * The delete button either deletes at once or shows a dialog, depending on a session setting.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.view.CircleProgress;

import java.util.List;

public class BookShelfAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext = null;
    private List<Book> mBookList = null;
    private long mCurrentTime = 0;
    /**
     * One window shared by every clickable view in the grid.
     */
    private final int DURATION_TIME = 1000;
    /**
     * Read both when binding and when clicking. setIsEditState does not redraw, so the caller must
     * call notifyDataSetChanged to show or hide the delete buttons.
     */
    private boolean mIsEditState = false;

    public BookShelfAdapter(Context context, List<Book> bookList) {
        mContext = context;
        mBookList = bookList;
    }

    public void setIsEditState(boolean isEditState) {
        this.mIsEditState = isEditState;
    }

    @Override
    public int getCount() {
        return mBookList.size();
    }

    @Override
    public Book getItem(int position) {
        return position >= mBookList.size() ? null : mBookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_bookshelf_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mBookIcon = (ImageView) convertView.findViewById(R.id.iv_content);
            viewHolder.mDeleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.mBookName = (TextView) convertView.findViewById(R.id.tv_book_name);
            viewHolder.mBookState = (TextView) convertView.findViewById(R.id.tv_book_state);
            viewHolder.mBookMask = (ImageView) convertView.findViewById(R.id.iv_book_mask);
            viewHolder.mLoadProgressParent = convertView.findViewById(R.id.fl_circle_parent);
            viewHolder.mCircleProgress = (CircleProgress) convertView.findViewById(R.id.progressBar1);
            viewHolder.mLoadProgress = (TextView) convertView.findViewById(R.id.tv_progress);
            viewHolder.mHasUGC = (ImageView) convertView.findViewById(R.id.iv_has_ugc);
            viewHolder.mNeedUpdate = (ImageView) convertView.findViewById(R.id.iv_need_update);
            convertView.setTag(viewHolder);
        }

        if (mBookList == null || mBookList.size() <= position) {
            return convertView;
        }

        Book book = mBookList.get(position);

        // For a new view the holder was just stored, and for a recycled one it comes back from the
        // tag. Fetching it only after the guard means the early return skips this step.
        viewHolder = (ViewHolder) convertView.getTag();
        // Without a cover path the name is shown over a transparent background. Loading a null
        // model through Glide replaces any earlier request on this ImageView, so a recycled cell
        // does not keep another book's cover.
        if (TextUtils.isEmpty(book.getCoverImagePath())) {
            viewHolder.mBookName.setText(book.getBookName());
            viewHolder.mBookName.setVisibility(View.VISIBLE);
            viewHolder.mBookIcon.setBackgroundResource(R.drawable.alpha);
            Glide.with(mContext).load((String) null).into(viewHolder.mBookIcon);
        } else {
            viewHolder.mBookName.setVisibility(View.GONE);
            // The stored path goes through MethodUtil's encode before Glide loads it. The
            // placeholder shows until the image arrives.
            Glide.with(mContext).load(MethodUtil.getInstance().encode(book.getCoverImagePath()))
                    .placeholder(R.drawable.message_default).into(viewHolder.mBookIcon);
        }
        // The cover uses a keyed tag because Glide uses the plain tag of the ImageView it loads
        // into. The mask and delete views can use their plain tags.
        viewHolder.mBookIcon.setTag(R.id.tag_glide, position);
        viewHolder.mBookMask.setTag(position);
        viewHolder.mDeleteView.setTag(position);
        // Edit mode shows the delete button and hides the update icon.
        if (mIsEditState) {
            viewHolder.mDeleteView.setVisibility(View.VISIBLE);
            viewHolder.mDeleteView.setOnClickListener(this);
            viewHolder.mNeedUpdate.setVisibility(View.GONE);
        } else {
            viewHolder.mDeleteView.setVisibility(View.GONE);
            // Both branches hide the update icon, so it is hidden in every state. The update state
            // is shown through mBookState instead.
            if (book.isNeedUpdate()) {
                viewHolder.mNeedUpdate.setVisibility(View.GONE);
            } else {
                viewHolder.mNeedUpdate.setVisibility(View.GONE);
            }
        }

        // The percent is truncated to an int, so 99.9 becomes 99 and the cell stays in download
        // mode. Any value other than exactly 100 counts as not finished.
        int percent = (int) book.getDownloadPercent();
        if (percent != 100) {
            setViewStateInDownload(viewHolder, false);
            viewHolder.mBookName.setVisibility(View.GONE);
            viewHolder.mHasUGC.setVisibility(View.GONE);
            // States 2, 1 and anything else show as downloading, paused and waiting. onClick uses
            // the same codes.
            if (book.getLoadState() == 2) {
                viewHolder.mBookState.setText(mContext.getString(R.string.state_downloading));
            } else if (book.getLoadState() == 1) {
                viewHolder.mBookState.setText(mContext.getString(R.string.state_paused));
            } else {
                viewHolder.mBookState.setText(mContext.getString(R.string.state_waiting));
            }
            viewHolder.mCircleProgress.setMainProgress(percent);
            viewHolder.mLoadProgress.setText(percent + "%");
            // In download mode only the mask is given this listener. Tapping it pauses or resumes
            // the download.
            viewHolder.mBookMask.setOnClickListener(this);
        } else {
            // A finished book hides the overlay and makes the cover clickable to open it.
            setViewStateInDownload(viewHolder, true);
            viewHolder.mBookIcon.setOnClickListener(this);
            if (book.getHasUGC() > 0) {
                viewHolder.mHasUGC.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mHasUGC.setVisibility(View.GONE);
            }

            // setViewStateInDownload(true) has just hidden the state label, so it reappears only
            // for books that need an update, with a light red background.
            if (book.isNeedUpdate()) {
                viewHolder.mBookState.setVisibility(View.VISIBLE);
                viewHolder.mBookState.setText(mContext.getString(R.string.state_update));
                viewHolder.mBookState.setBackgroundColor(mContext.getResources().getColor(R.color.ligtht_red));
            }
        }

        return convertView;
    }

    /**
     * Clears the caller's own list, since it is held by reference. It does not notify, so the
     * caller must refresh the grid.
     */
    public void clearData() {
        if (mBookList != null) {
            mBookList.clear();
        }
    }

    /**
     * A flag of true means finished: the mask, state label and progress are hidden. False shows
     * them and resets the label background, undoing the red used for the update state.
     */
    private void setViewStateInDownload(ViewHolder viewHolder, boolean flag) {
        if (viewHolder == null) {
            return;
        }
        if (flag) {
            viewHolder.mBookMask.setVisibility(View.GONE);
            viewHolder.mBookState.setVisibility(View.GONE);
            viewHolder.mLoadProgressParent.setVisibility(View.GONE);
        } else {
            viewHolder.mBookMask.setVisibility(View.VISIBLE);
            viewHolder.mBookState.setVisibility(View.VISIBLE);
            viewHolder.mBookState.setBackgroundColor(mContext.getResources().getColor(R.color.book_state_bg));
            viewHolder.mLoadProgressParent.setVisibility(View.VISIBLE);
        }
    }

    private class ViewHolder {
        private ImageView mBookIcon;
        private ImageView mDeleteView;
        private TextView mBookName;
        private TextView mBookState;
        private ImageView mBookMask;
        private View mLoadProgressParent;
        private CircleProgress mCircleProgress;
        private ImageView mHasUGC;
        private ImageView mNeedUpdate;
        private TextView mLoadProgress;
    }

    @Override
    public void onClick(View v) {
        // Example: with the last accepted click at 5000 ms, a click at 5800 ms is dropped (800 <
        // 1000). The next click after 6000 ms is accepted.
        if (System.currentTimeMillis() - mCurrentTime < DURATION_TIME) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        if (v == null) {
            return;
        }
        int position = -1;
        switch (v.getId()) {
            case R.id.iv_content:
                if (mIsEditState) {
                    return;
                }

                if (v.getTag(R.id.tag_glide) == null) {
                    return;
                }
                // The position comes from the tag set at bind time. The size check below guards
                // against the list having shrunk since then.
                position = Integer.valueOf(v.getTag(R.id.tag_glide).toString());

                if (position >= mBookList.size()) {
                    return;
                }
                Book book = mBookList.get(position);
                if (book == null) {
                    return;
                }

                // Opening a book stamps its read time and saves it through MXRDBManager before
                // starting MXRARActivity with its guid. A book that needs an update shows the
                // host's update dialog instead.
                if (!book.isNeedUpdate()) {
                    book.setReadTime(System.currentTimeMillis());
                    MXRDBManager.getInstance(mContext).updateBook(book);
                    Intent intent = new Intent(mContext, MXRARActivity.class);
                    intent.putExtra("guid", book.getGUID());
                    mContext.startActivity(intent);
                } else {
                    if (mContext instanceof MainManageActivity) {
                        if (mBookList != null && mBookList.size() > position) {
                            ((MainManageActivity) mContext).showUpdateBookDialog(mBookList.get(position));
                        }
                    }
                }

                break;
            case R.id.iv_book_mask:
                if (v.getTag() == null) {
                    return;
                }
                position = Integer.valueOf(v.getTag().toString());
                Book book2 = mBookList.get(position);
                // States 0 (waiting) and 1 (paused) ask the download manager to resume or queue
                // the book when a network is available. State 2 (downloading) pauses it.
                switch (book2.getLoadState()) {
                    case 0:
                    case 1:
                        // A null from checkNetwork is treated as no connection and reported to the
                        // user with a toast.
                        if (ConnectServer.getInstance().checkNetwork(mContext) == null) {
                            if (mContext instanceof MainManageActivity) {
                                ((MainManageActivity) mContext).showToast(mContext.getString(R.string.network_error));
                            }
                        } else {
                            MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(book2.getGUID());
                        }
                        break;
                    case 2:
                        // The state is set to paused and the label updated at once, without a full
                        // redraw. The label is found through the mask's parent, so the layout must
                        // keep the mask and tv_book_state under the same parent.
                        book2.setLoadState(1);
                        TextView stateView = (TextView) ((View) v.getParent()).findViewById(R.id.tv_book_state);
                        stateView.setText(mContext.getString(R.string.state_paused));
                        MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(book2.getGUID());
                        break;
                    default:
                        break;
                }
                break;
            case R.id.iv_delete:
                if (v.getTag() == null) {
                    return;
                }
                position = Integer.valueOf(v.getTag().toString());
                if (mContext instanceof MainManageActivity) {
                    if (mBookList != null && mBookList.size() > position) {
                        // When the prompt session setting is true, the book is deleted without a
                        // dialog. The third argument is 1 if the saved-UGC session value is 1 and
                        // 0 otherwise. When it is false, a confirmation dialog is shown instead.
                        if (MethodUtil.getInstance().getPromptSession(mContext)) {
                            if (MethodUtil.getInstance().getIsSaveUGCSession(mContext) == 1) {
                                ((MainManageActivity) mContext).deleteBookByPosition(mBookList.get(position).getGUID(),
                                        position, 1);
                            } else {
                                ((MainManageActivity) mContext).deleteBookByPosition(mBookList.get(position).getGUID(),
                                        position, 0);
                            }
                        } else {
                            ((MainManageActivity) mContext).showDeleteBookDialog(mBookList.get(position), position);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
