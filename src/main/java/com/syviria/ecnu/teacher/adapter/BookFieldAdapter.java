/*
 * Backs a grid of field items. Enabled items show white text on green when selected and black on
 * white otherwise. Disabled items are gray and cannot be selected. A tap on an enabled item is
 * ignored within 400 ms of the last accepted tap anywhere in the grid. Otherwise it passes the
 * tapped view and the item to MXRARActivity.showField, then moves the selection and refreshes the
 * grid so the old and new cells swap colours.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.model.FieldItem;

import java.util.List;

public class BookFieldAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<FieldItem> mFieldList = null;
    /**
     * Shared by every cell's listener, so the 400 ms window applies across the whole grid.
     */
    private long mCurrentTime = 0l;
    /**
     * Starts at -1, so no field is selected until the first tap.
     */
    private int mCurrentPosition = -1;

    public BookFieldAdapter(Context context, List<FieldItem> list) {
        mContext = context;
        mFieldList = list;
    }

    @Override
    public int getCount() {
        return mFieldList.size();
    }

    @Override
    public FieldItem getItem(int position) {
        return position >= mFieldList.size() ? null : mFieldList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_book_field_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mField = (TextView) convertView.findViewById(R.id.tv_field);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mFieldList == null || mFieldList.size() <= position) {
            return convertView;
        }

        final FieldItem filedItem = mFieldList.get(position);

        viewHolder.mField.setText(filedItem.getValue());
        // Text and background are set in every branch because a recycled view keeps the colours of
        // its previous item.
        if (filedItem.isEnabled()) {
            if (mCurrentPosition == position) {
                viewHolder.mField.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.mField.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            } else {
                viewHolder.mField.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.mField.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            // Re-enabling is needed because a recycled view may have been disabled by the else
            // branch below.
            viewHolder.mField.setEnabled(true);
            // The listener goes on the TextView rather than the cell, so disabling that TextView
            // is what blocks taps.
            viewHolder.mField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: after an accepted tap at 2000 ms, a tap at 2350 ms is ignored and
                    // mCurrentTime stays at 2000.
                    if (System.currentTimeMillis() - mCurrentTime < 400) {
                        return;
                    }
                    mCurrentTime = System.currentTimeMillis();
                    if (view == null) {
                        return;
                    }

                    if (mContext instanceof MXRARActivity) {
                        ((MXRARActivity) mContext).showField(view, filedItem);
                    }

                    // Refreshes only when the selection changes. A repeated tap still calls
                    // showField.
                    if (mCurrentPosition != position) {
                        mCurrentPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            // A listener left over from an earlier enabled binding stays attached, but a disabled
            // view does not deliver clicks to it.
            viewHolder.mField.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.mField.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.mField.setEnabled(false);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView mField;
    }
}
