/*
 * Shows one row per UnreadParents entry with the student's name plus a parent label, and two
 * buttons to call or text a parent. getView recycles rows through a ViewHolder and attaches fresh
 * click listeners on every bind. With several parent contacts, each button asks the hosting
 * UnReadActivity to show a chooser dialog; with a single contact, it starts the phone or SMS app
 * directly.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.UnReadActivity;
import com.syviria.ecnu.teacher.model.ParentDetail;
import com.syviria.ecnu.teacher.model.UnreadParents;

import java.util.List;

public class UnReadListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<UnreadParents> mList = null;


	public UnReadListAdapter(Context context, List<UnreadParents> list) {
		this.mContext = context;
		this.mList = list;
	}

	public class ViewHolder {
		public TextView mTextView;
		public ImageView mImageView;
		public ImageView mImageView2;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown instead of throwing.
		if(mList != null)
		return mList.size();
		else 
			return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.unread_list_item, null);

			holder = new ViewHolder();
			holder.mTextView = (TextView) view.findViewById(R.id.tv_unread_name);
			holder.mImageView = (ImageView) view.findViewById(R.id.img_call_phone);
			holder.mImageView2 = (ImageView) view.findViewById(R.id.img_send_msg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String text_parent = mContext.getResources().getString(R.string.parent);
		// The label is the student name followed by the localized R.string.parent text, with no
		// separator added.
		holder.mTextView.setText(mList.get(position).getmStudentName()+text_parent);
		System.out.println(mList.get(position).getmParentDetails());
		// Listeners are replaced on each bind and capture the final position, so a recycled row's
		// buttons act on the entry it currently shows.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With more than one contact, mContext must be an UnReadActivity, because the cast
				// hands it the list for its dialog; otherwise the first contact's phone is used.
				if(mList.get(position).getmParentDetails().size() > 1 ){
					((UnReadActivity)mContext).showPhoneDialog(mList.get(position).getmParentDetails());
				}else{
					// ACTION_CALL places the call at once instead of opening the dialer, and it
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:"+((ParentDetail) mList.get(position).getmParentDetails().get(0)).getmParentPhone()));
				mContext.startActivity(intent);
				}
			
			}
		});
		
		holder.mImageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mList.get(position).getmParentDetails().size() > 1 ){
					((UnReadActivity)mContext).showSendMsgDialog(mList.get(position).getmParentDetails());
				}else{
					// The smsto: URI opens a messaging app addressed to that number rather than
					// sending anything itself.
					Uri uri = Uri.parse("smsto:"+((ParentDetail) mList.get(position).getmParentDetails().get(0)).getmParentPhone());  
				    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
				    mContext.startActivity(intent); 
				}
			}
		});
		
		return view;
	}

}
