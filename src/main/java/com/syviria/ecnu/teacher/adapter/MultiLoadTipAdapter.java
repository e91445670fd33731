/*
 * Lists books as rows that show the title, a status text and an action button, reusing row views
 * through a ViewHolder stored in each view's tag. The download percent and load state choose the
 * button label, the status text and whether the button is enabled. The button's tag holds the row
 * position, so its click handler looks up the current book and, when the context is a
 * CaptureActivity, either starts a download (load state -1) or opens the book in AR by GUID.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.Book;

import java.util.List;
import java.util.Locale;

public class MultiLoadTipAdapter extends BaseAdapter {
    private Context mContext;
    private List<Book> mList;

    public MultiLoadTipAdapter(Context context, List<Book> tempArray) {
        mContext = context;
        mList = tempArray;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Book getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the tag, so the child views are looked up only when a
        // new row is inflated.
        Book book = mList.get(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.multiloadview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bookName = (TextView) convertView.findViewById(R.id.txt_bookname);
            viewHolder.bookInfo = (TextView) convertView.findViewById(R.id.txt_book_info);
            viewHolder.btnDownloadOrPlayAR = (Button) convertView.findViewById(R.id.btn_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Stops any animation left on a recycled button before it is reused for this book.
        viewHolder.btnDownloadOrPlayAR.clearAnimation();
        viewHolder.bookName.setText("《" + book.getBookName() + "》");
        // A finished download (100 percent) is checked before the load state, so it keeps the
        // button enabled whatever its state.
        if (book.getDownloadPercent() == 100) {
            viewHolder.btnDownloadOrPlayAR.setText(R.string.btn_downloaded);
            viewHolder.btnDownloadOrPlayAR.setEnabled(true);
            viewHolder.btnDownloadOrPlayAR.setAlpha(1.0f);
            viewHolder.bookInfo.setText(mContext.getResources().getString(R.string.state_downloaded));
        } else if (book.getLoadState() == -1) {
            viewHolder.btnDownloadOrPlayAR.setEnabled(true);
            viewHolder.btnDownloadOrPlayAR.setAlpha(1.0f);
            viewHolder.btnDownloadOrPlayAR.setText(R.string.btn_download);
            // Converts bytes to megabytes with two decimals using Locale.US so the decimal point
            // is a dot, and Float.valueOf then drops trailing zeros; for example, 5242880 bytes
            // gives "5.00", shown as "5.0M", and 1572864 bytes gives "1.5M".
            String downloadSize = String.format(Locale.US, "%.2f", (((double) book.getTotalSize()) / (1024 * 1024)));
            viewHolder.bookInfo.setText((Float.valueOf(downloadSize)) + "M");
        } else if (book.getLoadState() == 2) {
            // States 2, 1 and 0 (downloading, paused, waiting) disable the button and dim it to
            // half opacity; any other unfinished state leaves the recycled button's previous look
            // in place.
            viewHolder.btnDownloadOrPlayAR.setEnabled(false);
            viewHolder.btnDownloadOrPlayAR.setAlpha(0.5f);
            viewHolder.btnDownloadOrPlayAR.setText(R.string.state_downloading);
            viewHolder.bookInfo.setText(mContext.getResources().getString(R.string.state_downloading));
        } else if (book.getLoadState() == 1) {
            viewHolder.btnDownloadOrPlayAR.setEnabled(false);
            viewHolder.btnDownloadOrPlayAR.setAlpha(0.5f);
            viewHolder.btnDownloadOrPlayAR.setText(R.string.state_paused);
            viewHolder.bookInfo.setText(mContext.getResources().getString(R.string.state_paused));
        } else if (book.getLoadState() == 0) {
            viewHolder.btnDownloadOrPlayAR.setEnabled(false);
            viewHolder.btnDownloadOrPlayAR.setAlpha(0.5f);
            viewHolder.btnDownloadOrPlayAR.setText(R.string.state_waiting);
            viewHolder.bookInfo.setText(mContext.getResources().getString(R.string.state_waiting));
        }

        // The position is stored on the button so the click handler reads the row it belongs to at
        // click time.
        viewHolder.btnDownloadOrPlayAR.setTag(position);
        viewHolder.btnDownloadOrPlayAR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = Integer.valueOf(v.getTag().toString());
                Book item = getItem(index);
                // A book with state -1 is handed to the activity together with the list and the
                // pressed button; any other state opens the book by GUID.
                if (item.getLoadState() == -1) {
                    if (mContext instanceof CaptureActivity) {
                        ((CaptureActivity) mContext).downloadBook(mList, item, (Button) v);
                    }
                } else {
                    if (mContext instanceof CaptureActivity) {
                        String guid = item.getGUID();
                        ((CaptureActivity) mContext).goToARActivity(guid);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views of one row so that rebinding needs no findViewById calls.
     */
    private class ViewHolder {
        private TextView bookName;
        private Button btnDownloadOrPlayAR;
        private TextView bookInfo;

    }
}
