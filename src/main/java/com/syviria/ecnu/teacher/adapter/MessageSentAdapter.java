/*
 * Binds the teacher's sent messages to rows. Each row is either a plain sending banner or a full
 * row with an importance marker, thumbnail, title, date, a count from getMyUp, an unread-count
 * line and three action buttons. The choice between the two rests only on the length of the
 * message ID. Whether a message asks for feedback decides if its unread count shows and if the
 * check-unread button is enabled; that setting is also copied into a field that needFeedBack reads
 * back. The collect, delete and check-unread buttons forward the view and position to one optional
 * listener.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.IItemBtnClickListener;
import com.syviria.ecnu.teacher.model.MyMessage;

import java.util.List;

public class MessageSentAdapter extends BaseAdapter {

	private IItemBtnClickListener mItemBtnClickListener = null;
	private Context mContext = null;
	private List<MyMessage> mMyMessages = null;
	/**
	 * Overwritten by each bind of a full row, so it holds the feedback setting of the most
	 * recently bound full row rather than that of any chosen message.
	 */
	private boolean mFlag = false;

	public MessageSentAdapter(Context context, List<MyMessage> mList) {
		this.mContext = context;
		this.mMyMessages = mList;
	}
	
	public void setOnItemBtnClickListener(IItemBtnClickListener listener) {
		mItemBtnClickListener = listener;
	}

	@Override
	public int getCount() {
		if (mMyMessages != null) {
			return mMyMessages.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_send_item, null);
			holder = new ViewHolder();
			holder.mMyMessageImportantView = (ImageView) convertView.findViewById(R.id.img_msg_sent_isimportant);
			holder.mMyTitleView = (TextView) convertView.findViewById(R.id.tv_msg_sent_title);
			holder.mMyMessageTrumbView = (ImageView) convertView.findViewById(R.id.img_sent_msg_received);
			holder.mMyMessageDateView = (TextView) convertView.findViewById(R.id.tv_msg_received_time);
			holder.mMyMessagePeople = (TextView) convertView.findViewById(R.id.tv_msg_received_people);
			holder.mMyUp = (TextView) convertView.findViewById(R.id.tv_msg_praise);
			holder.imgBtnCollectView = (ImageButton) convertView.findViewById(R.id.imgbtn_collect);
			holder.imgBtnDeleteView = (ImageButton) convertView.findViewById(R.id.imgbtn_delete);
			holder.imgBtnCheckUnreadView = (ImageButton) convertView.findViewById(R.id.imgbtn_check_unread);
			holder.linearLayoutSending = (RelativeLayout) convertView.findViewById(R.id.ll_sending_msg);
			holder.sendingTextView = (TextView) convertView.findViewById(R.id.tv_sending_msg);
			holder.sendingImageView = (ImageView) convertView.findViewById(R.id.img_sending_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An ID longer than 7 characters selects the sending banner: an 8-character ID shows the
		// banner with the message title, while a 7-character ID takes the full-row branch. The
		// banner is made non-clickable.
		if (mMyMessages.get(position).getMyMessageID().length() > 7) {
			holder.linearLayoutSending.setVisibility(View.VISIBLE);
			holder.sendingTextView.setText(mMyMessages.get(position).getMyMessageTitle());
			holder.linearLayoutSending.setClickable(false);
		} else {
			holder.linearLayoutSending.setVisibility(View.GONE);
			
			// Only the exact string "1" shows the marker; any other value hides it with INVISIBLE,
			// which keeps its space.
			if (mMyMessages.get(position).getMyIsimportant().equals("1")) {
				holder.mMyMessageImportantView.setVisibility(View.VISIBLE);
			} else {
				holder.mMyMessageImportantView.setVisibility(View.INVISIBLE);
			}
			
			if (mMyMessages.get(position).getMyNeedFeedBack().equals("1")) {
				mFlag = true;
			} else {
				mFlag = false;
			}
			
			// The unread line shows only when the count is nonzero and feedback is requested. For
			// example, 3 unread with feedback "1" shows the unread_num format string filled with 3
			// and rendered as HTML, while 3 unread with feedback "0" hides the line.
			if (mMyMessages.get(position).getUnreadNum() != 0 
					&& mMyMessages.get(position).getMyNeedFeedBack().equals("1")) {
				holder.mMyMessagePeople.setVisibility(View.VISIBLE);
				holder.mMyMessagePeople.setText(Html.fromHtml(String.format(mContext.getString(R.string.unread_num), mMyMessages.get(position).getUnreadNum())));
			} else {
				holder.mMyMessagePeople.setVisibility(View.GONE);
			}
			
			// Only "0" disables the check-unread button and gives it the gray icon and background;
			// any other value, including one that is neither "0" nor "1", enables it in green.
			if (mMyMessages.get(position).getMyNeedFeedBack().equals("0")) {
				holder.imgBtnCheckUnreadView.setEnabled(false);
				holder.imgBtnCheckUnreadView.setImageResource(R.drawable.icon_check_unread_gray);
				holder.imgBtnCheckUnreadView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_msg));
			} else {
				holder.imgBtnCheckUnreadView.setEnabled(true);
				holder.imgBtnCheckUnreadView.setImageResource(R.drawable.icon_check_unread);
				holder.imgBtnCheckUnreadView.setBackgroundColor(mContext.getResources().getColor(R.color.green));
			}
			
			holder.mMyTitleView.setText(mMyMessages.get(position).getMyMessageTitle());
			holder.mMyUp.setText(mMyMessages.get(position).getMyUp());
			holder.mMyMessageDateView.setText(mMyMessages.get(position).getMyCreateTime());
			// The thumbnail path is loaded as given. An empty path still issues a Glide load of a
			// fixed string onto this view, replacing any earlier request for the recycled row,
			// with the default image as placeholder.
			if (!TextUtils.isEmpty(mMyMessages.get(position).getMessageThumbImg())) {
				Glide.with(mContext)
					.load(mMyMessages.get(position).getMessageThumbImg())
					.placeholder(R.drawable.message_default)
					.into(holder.mMyMessageTrumbView);
			} else {
				Glide.with(mContext)
					.load("www.baidu.com")
					.placeholder(R.drawable.message_default)
					.into(holder.mMyMessageTrumbView);
			}
			
			// The three button listeners are rebound only in the full-row branch, each capturing
			// the current position; the listener tells the buttons apart by the view passed to it.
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
			
			holder.imgBtnCheckUnreadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemBtnClickListener != null)
						mItemBtnClickListener.onItemBtnClickListener(v, position);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Returns the field set during binding, so the answer depends on which full row the list bound
	 * last.
	 */
	public boolean needFeedBack() {
		return mFlag;
	}
	
	public class ViewHolder {
		public ImageView mMyMessageImportantView;
		public TextView mMyTitleView;
		public ImageView mMyMessageTrumbView;
		public TextView mMyMessageDateView;
		public TextView mMyMessagePeople;
		public TextView mMyUp;
		public TextView mMyDown;
		public ImageButton imgBtnCollectView;
		public ImageButton imgBtnDeleteView;
		public ImageButton imgBtnCheckUnreadView;
		public RelativeLayout linearLayoutSending;
		public TextView sendingTextView;
		public ImageView sendingImageView;
	}
}
