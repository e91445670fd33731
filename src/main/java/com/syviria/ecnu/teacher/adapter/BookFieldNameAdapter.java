/*
 * Backs a grid of activity resources shown by name. The cell whose name equals the activity name
 * given at construction is drawn green, and all others black. A tap passes the resource to
 * MXRARActivity.showActivityName, ignoring taps within 400 ms of the last accepted one. Nothing in
 * the adapter changes the stored name, so the highlight stays fixed unless a new adapter is built.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.model.ActivityResource;

import java.util.List;

public class BookFieldNameAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<ActivityResource> mFieldList = null;
    private long mCurrentTime = 0l;
    /**
     * Name that decides the highlight. If it is null or empty, no cell is highlighted.
     */
    private String mActivityName = null;

    public BookFieldNameAdapter(Context context, List<ActivityResource> list, String activityName) {
        mContext = context;
        mFieldList = list;
        mActivityName = activityName;
    }

    @Override
    public int getCount() {
        return mFieldList.size();
    }

    @Override
    public ActivityResource getItem(int position) {
        return position >= mFieldList.size() ? null : mFieldList.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_book_field_name_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mField = (TextView) convertView.findViewById(R.id.tv_field);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mFieldList == null || mFieldList.size() <= position) {
            return convertView;
        }

        final ActivityResource activityResource = mFieldList.get(position);
        // Rebinding replaces the listener, so a recycled view always reports its current resource.
        viewHolder.mField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: after an accepted tap at 500 ms, a tap at 800 ms is dropped (300 <
                // 400).
                if (System.currentTimeMillis() - mCurrentTime < 400) {
                    return;
                }
                mCurrentTime = System.currentTimeMillis();
                if (view == null) {
                    return;
                }

                if (mContext instanceof MXRARActivity) {
                    ((MXRARActivity) mContext).showActivityName(activityResource);
                }
            }
        });

        viewHolder.mField.setText(activityResource.getName());
        // TextUtils.isEmpty also covers null, so equals is never called on null. The match is
        // exact and case-sensitive, and every resource with the same name is highlighted.
        if (TextUtils.isEmpty(mActivityName) || !mActivityName.equals(activityResource.getName())) {
            viewHolder.mField.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            viewHolder.mField.setTextColor(mContext.getResources().getColor(R.color.green));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView mField;
    }
}
