/*
 * Checkbox list of students in which each checkbox writes its state into the Student's checked
 * flag. It also drives one static SelectedSAllListener: checking a box when no student remains
 * unchecked fires SelectedSAll, and unchecking any box fires cancelSelectedSAll. The listener is
 * shared by every instance and set through registerSelectedAllListener. It must be registered
 * before the user toggles a box.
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
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.Student;

import java.util.List;

/**
 * 新列表界面通讯录选择数据
 */
public class MessagePushListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Student> mSList = null;
	
	/**
	 * Static, so the last registration applies to every adapter instance.
	 */
	public static SelectedSAllListener mISelectSAllListener = null;
	public MessagePushListAdapter(Context mContext, List<Student> mSList){	
		this.mContext = mContext;
		this.mSList = mSList;
	}
	public static void registerSelectedAllListener(SelectedSAllListener mISelectSAllListener){
		MessagePushListAdapter.mISelectSAllListener = mISelectSAllListener;
	}
	
	@Override
	public int getCount() {
		if(mSList!=null)
			return mSList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A row is inflated only when none is recycled. Its checkbox and name view are cached
			// in a ViewHolder.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.student_new_gridview_item, null);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.cb_teacher);
			holder.mTextView = (TextView)convertView.findViewById(R.id.tv_new_stu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The old listener is cleared before setChecked, so restoring a recycled row's state does
		// not fire the previous row's listener and flip another student's flag.
		holder.mCheckBox.setOnCheckedChangeListener(null);
		if(mSList.get(position).isChecked()) {
			holder.mCheckBox.setChecked(true);
		}else {
			holder.mCheckBox.setChecked(false);
		}
		holder.mTextView.setText(mSList.get(position).getStudentName());
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					mSList.get(position).setIsChecked(true);
					boolean haveNoChecked = false;
					// Every student is scanned after each check. For example, with three students
					// of whom two are already checked, checking the third leaves none unchecked,
					// and SelectedSAll fires.
					for(int i=0;i<mSList.size();i++) {
						if(!mSList.get(i).isChecked())
							haveNoChecked = true;
					}
					if(!haveNoChecked) {
						mISelectSAllListener.SelectedSAll();
					}
				}else {
					// cancelSelectedSAll fires before this student's flag is cleared.
					mISelectSAllListener.cancelSelectedSAll();
					mSList.get(position).setIsChecked(false);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Returns the same list the adapter edits, so the caller sees the current checked flags.
	 */
	public List<Student> getStudentsList() {
		return mSList;
	}
	public class ViewHolder{
		public CheckBox mCheckBox;
		public TextView mTextView;
	}
	
	public  interface SelectedSAllListener{
		public void SelectedSAll();
		public void cancelSelectedSAll();
	}
}
