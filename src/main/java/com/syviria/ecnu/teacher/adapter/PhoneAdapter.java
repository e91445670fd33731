/*
 * Binds ParentDetail entries to rows showing a name and a phone number, reusing inflated rows
 * through a ViewHolder kept in the view tag.
 */
package com.syviria.ecnu.teacher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.UnReadActivity;
import com.syviria.ecnu.teacher.model.ParentDetail;

import java.util.List;

/**
 * 未读家长的电话/短信选择框：一行一个家长（姓名和电话），行号与列表下标一一对应。
 */
public class PhoneAdapter extends BaseAdapter {

	/**
	 * Used only to obtain a LayoutInflater.
	 */
	private UnReadActivity mContext = null;
	private List<ParentDetail> mList = null;

	public PhoneAdapter(UnReadActivity context, List<ParentDetail> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent with attachToRoot false, so the row's XML layout params
			// apply without the row being added twice.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_list_item, parent, false);
			holder = new ViewHolder();
			holder.mNameView = (TextView) convertView.findViewById(R.id.tv_parent_name);
			holder.mPhoneView = (TextView) convertView.findViewById(R.id.tv_parent_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ParentDetail detail = mList.get(position);
		holder.mNameView.setText(detail.getmParentName());
		holder.mPhoneView.setText(detail.getmParentPhone());
		return convertView;
	}

	private class ViewHolder {
		TextView mNameView;
		TextView mPhoneView;
	}
}
