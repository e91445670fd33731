/*
 * Binds a list of received messages to rows showing a thumbnail, title, creation date and creator
 * name, along with an importance marker and a read state. Rows are reused through a ViewHolder
 * kept in the view tag, so every visual property is set on each bind, in both branches, to clear
 * what the row's previous message left. The collect and delete buttons forward the tapped view and
 * the row position to one optional listener, which must tell the two buttons apart by the view.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.IItemBtnClickListener;
import com.syviria.ecnu.teacher.model.Message;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.List;

public class MessageReceivedAdapter extends BaseAdapter {

	/**
	 * Optional; the button callbacks skip it while it is null.
	 */
	private IItemBtnClickListener mItemBtnClickListener = null;
	private Context mContext = null;
	private List<Message> mList = null;
	
	public MessageReceivedAdapter(Context context, List<Message> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setOnItemBtnClickListener(IItemBtnClickListener listener) {
		mItemBtnClickListener = listener;
	}
	
	@Override
	public int getCount() {
		if (mList != null) {
			return mList.size();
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
		// Inflate and look up the children only for a new row; a recycled row brings its holder
		// back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_received_item, null);
			holder = new ViewHolder();
			holder.mMessageImportantView = (ImageView) convertView.findViewById(R.id.img_msg_isimportant);
			holder.mTitleView = (TextView) convertView.findViewById(R.id.tv_msg_received_title);
			holder.mMessageView = (ImageView) convertView.findViewById(R.id.img_msg_received);
			holder.mMessageDateView = (TextView) convertView.findViewById(R.id.tv_msg_received_time);
			holder.mMessagePeople = (TextView) convertView.findViewById(R.id.tv_msg_received_people);
			holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_msg);
			holder.imgBtnCollectView = (ImageButton) convertView.findViewById(R.id.imgbtn_collect);
			holder.imgBtnDeleteView = (ImageButton) convertView.findViewById(R.id.imgbtn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A non-empty thumbnail path is passed through MethodUtil's encode before loading.
		// Otherwise a fixed string is loaded, so a Glide request is still made on this view and
		// replaces any request left from the row's earlier message, with the default image as
		// placeholder.
		if (!TextUtils.isEmpty(mList.get(position).getMessageThumbImg())) {
			Glide.with(mContext)
				.load(MethodUtil.getInstance().encode(mList.get(position).getMessageThumbImg()))
				.placeholder(R.drawable.message_default)
				.into(holder.mMessageView);
		} else {
			Glide.with(mContext)
				.load("www.baidu.com")
				.placeholder(R.drawable.message_default)
				.into(holder.mMessageView);
		}
		holder.mTitleView.setText(mList.get(position).getMessageTitle());
		holder.mMessageDateView.setText(mList.get(position).getCreateDate());
		holder.mMessagePeople.setText(mList.get(position).getCreaterName());
		// Even positions get color_msg_one and odd positions get color_msg_two, so positions 0 and
		// 2 share a shade and position 1 differs.
		if (position%2 == 0) {
			holder.mLinearLayout.setBackgroundResource(R.color.color_msg_one);
		} else {
			holder.mLinearLayout.setBackgroundResource(R.color.color_msg_two);
		}
		// Only the value 1 marks a message important; INVISIBLE rather than GONE keeps the
		// marker's space in the layout.
		if (1 == mList.get(position).getIsimportant()) {
			holder.mMessageImportantView.setVisibility(View.VISIBLE);
		} else {
			holder.mMessageImportantView.setVisibility(View.INVISIBLE);
		}
		// A hasread value of 1 paints all three text views in color_hasread; any other value
		// resets them to black.
		if (1 == mList.get(position).getHasread()) {
			holder.mTitleView.setTextColor(convertView.getResources().getColor(R.color.color_hasread));
			holder.mMessageDateView.setTextColor(convertView.getResources().getColor(R.color.color_hasread));
			holder.mMessagePeople.setTextColor(convertView.getResources().getColor(R.color.color_hasread));
		} else {
			holder.mTitleView.setTextColor(convertView.getResources().getColor(R.color.black));
			holder.mMessageDateView.setTextColor(convertView.getResources().getColor(R.color.black));
			holder.mMessagePeople.setTextColor(convertView.getResources().getColor(R.color.black));
		}
		
		// The listeners are set on every bind so that the captured position follows the row's
		// current message after recycling.
		holder.imgBtnCollectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemBtnClickListener != null)
					mItemBtnClickListener.onItemBtnClickListener(v, position);
			}
		});
		holder.imgBtnDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemBtnClickListener != null)
					mItemBtnClickListener.onItemBtnClickListener(v, position);
			}
		});
		
		
		return convertView;
	}
	
	public class ViewHolder {
		public LinearLayout mLinearLayout;
		public ImageView mMessageImportantView;
		public TextView mTitleView;
		public ImageView mMessageView;
		public TextView mMessageDateView;
		public TextView mMessagePeople;
		public ImageButton imgBtnCollectView;
		public ImageButton imgBtnDeleteView;
		public ImageView mDetetView;
	}
}
