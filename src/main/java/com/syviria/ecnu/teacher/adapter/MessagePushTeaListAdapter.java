/*
 * Backs a list of teachers, each shown as a check box labelled with the teacher's name, whose
 * checked state mirrors the teacher's own flag and writes back to it. Toggling a box updates that
 * flag and reports to a single listener held in a static field shared by every instance, saying
 * either that all teachers are now flagged or that a selection was cleared. The list passed in is
 * kept by reference, so getTeachersList returns the same objects whose flags the rows edit.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.Teacher;

import java.util.ArrayList;
import java.util.List;

public class MessagePushTeaListAdapter extends BaseAdapter {

	public static final String FRAGMENT_TAG_MESSAGE_PUSH = "FRAGMENT_TAG_MESSAGE_PUSH";
	
	private Context mContext = null;
	private List<Teacher> mTList = new ArrayList<Teacher>();
	/**
	 * Static, so registering replaces the listener for every adapter instance; it must be
	 * registered before the user toggles any box, because the row callback calls it without a null
	 * check.
	 */
	public static SelectedAllListener mISelectAllListener;
	
	public MessagePushTeaListAdapter(Context context, List<Teacher> list) {
		this.mContext = context;
		this.mTList = list;
	}
	
	public static void registerSelectedAllListener(SelectedAllListener listener) {
		mISelectAllListener = listener;
	}

	@Override
	public int getCount() {
		if (mTList != null) {
			return mTList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.student_gridview_item, null);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_teacher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Drop the listener of a recycled row so restoring the state does not touch its old position
		holder.mCheckBox.setOnCheckedChangeListener(null);
		if (mTList.get(position).isMflag()) {
			holder.mCheckBox.setChecked(true);
		} else {
			holder.mCheckBox.setChecked(false);
		}
		holder.mCheckBox.setText(mTList.get(position).getTeacherName());
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// On check, flag this teacher, then scan the whole list for any teacher still
				// unflagged; SelectedAll is called only when none remain. For example, with three
				// teachers of whom two are flagged, checking the third leaves no unflagged entry,
				// so it fires.
				if (isChecked) {
					mTList.get(position).setMflag(true);
					boolean flag = false;
					for (int i=0; i<mTList.size(); i++) {
						if (!mTList.get(i).isMflag()) {
							flag = true;
						}
					}
					if (!flag) {
						mISelectAllListener.SelectedAll();
					}
				} else {
					// On uncheck, cancelSelectedAll fires before the flag is cleared, on every
					// uncheck whether or not all teachers were selected.
					mISelectAllListener.cancelSelectedAll();
					mTList.get(position).setMflag(false);
				}
			}
		});
		return convertView;
	}

	public List<Teacher> getTeachersList() {
		return mTList;
	}
	
	public class ViewHolder {
		public CheckBox mCheckBox;
	}
	
	public interface SelectedAllListener {
		public void SelectedAll();
		public void cancelSelectedAll();
	}
}
