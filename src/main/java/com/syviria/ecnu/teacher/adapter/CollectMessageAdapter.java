/*
 * Fills one list row per collected message. Each inflated row holds two sub-layouts, and the row
 * shows exactly one of them: the ll_sent_msg block when the message type is "2", and the
 * ll_received_msg block otherwise. Child views are cached in a ViewHolder kept in the row's tag.
 * Images load through the FinalBitmap obtained from the application, which is configured to show
 * message_default when a load fails. Each row's delete button passes its view and position to the
 * IItemBtnClickListener set through setOnItemBtnClickListener, if one is set.
 */
package com.syviria.ecnu.teacher.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.CollectMessage;
import com.syviria.ecnu.teacher.model.IItemBtnClickListener;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CollectMessageAdapter extends BaseAdapter {
	private IItemBtnClickListener mItemBtnClickListener = null;
	private	Context mContext = null;
	private List<CollectMessage> mCollectMessages = null;
	private FinalBitmap mFinalBitmap = null;
	/**
	 * The context's application context must be an MXRApplication, or the cast throws. The
	 * load-fail image is configured on the FinalBitmap instance returned by the application,
	 * before any row is bound.
	 */
	public CollectMessageAdapter(Context mContext, List<CollectMessage> mCollectMessages ){	
		this.mContext = mContext;
		this.mCollectMessages = mCollectMessages;
		this.mFinalBitmap = ((MXRApplication)mContext.getApplicationContext()).getFinalBitmap();
		this.mFinalBitmap.configLoadfailImage(R.drawable.message_default);
		
		
	}
	/**
	 * The listener may be left null; delete taps are then ignored.
	 */
	public void setOnItemBtnClickListener(IItemBtnClickListener mItemBtnClickListener) {
		this.mItemBtnClickListener = mItemBtnClickListener;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view has no position to ask getView for.
		if(mCollectMessages!=null)
			return mCollectMessages.size();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and all its child views are looked up once; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_collection_item, null);
			holder.mLLSentMsgView = (LinearLayout)convertView.findViewById(R.id.ll_sent_msg);
			holder.mMyMessageImportantView = (ImageView) convertView.findViewById(R.id.img_msg_sent_isimportant);
			holder.mMyTitleView = (TextView)convertView.findViewById(R.id.tv_msg_sent_title);
			holder.mMyMessageTrumbView = (ImageView)convertView.findViewById(R.id.img_sent_msg_received);	
			holder.mMyMessageDateView = (TextView)convertView.findViewById(R.id.tv_msg_sent_received_time);
			holder.mMyMessagePeople = (TextView)convertView.findViewById(R.id.tv_msg_unread_people);
			holder.mMyUp = (TextView)convertView.findViewById(R.id.tv_msg_praise);
			holder.mLLReceivedMsgView = (LinearLayout)convertView.findViewById(R.id.ll_received_msg);
			holder.mMessageImportantView = (ImageView) convertView.findViewById(R.id.img_msg_isimportant);
			holder.mTitleView = (TextView)convertView.findViewById(R.id.tv_msg_received_title);
			holder.mMessageView = (ImageView)convertView.findViewById(R.id.img_msg_received);	
			holder.mMessageDateView = (TextView)convertView.findViewById(R.id.tv_msg_received_time);
			holder.mMessagePeople = (TextView)convertView.findViewById(R.id.tv_msg_received_people);
			holder.imgBtnDeleteView =(ImageButton) convertView.findViewById(R.id.imgbtn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getCollectMsgType must not be null, because equals is called on it. Only "2" selects the
		// ll_sent_msg block; any other value, such as "1" or "3", takes the else branch. GONE on
		// the other block means it takes no space in the row.
		if(mCollectMessages.get(position).getCollectMsgType().equals("2")){
			holder.mLLSentMsgView.setVisibility(View.VISIBLE);
			holder.mLLReceivedMsgView.setVisibility(View.GONE);
			// Only "1" shows the important icon. INVISIBLE keeps the icon's space, so the title
			// keeps the same position in every row.
			if(mCollectMessages.get(position).getCollectIsimportant().equals("1")) {
				holder.mMyMessageImportantView.setVisibility(View.VISIBLE);
			}else {
				holder.mMyMessageImportantView.setVisibility(View.INVISIBLE);
			}
			// The unread line is shown only when the count is nonzero and feedback is "1". For
			// example, 3 unread with feedback "0" stays hidden, and 0 unread with feedback "1"
			// also stays hidden.
			if(mCollectMessages.get(position).getCollectMsgUnreadNum()==0 || !mCollectMessages.get(position).getCollectNeedFeedBack().equals("1")) {
				holder.mMyMessagePeople.setVisibility(View.GONE);
			}else {
				holder.mMyMessagePeople.setVisibility(View.VISIBLE);
			}
			// The text is filled even while the line is hidden. The unread_num string is formatted
			// with the int count and then parsed as HTML, so it may carry markup.
			holder.mMyMessagePeople.setText(Html.fromHtml(String.format(mContext.getString(R.string.unread_num),mCollectMessages.get(position).getCollectMsgUnreadNum())));
			holder.mMyTitleView.setText(mCollectMessages.get(position).getCollectMessageTitle());
			holder.mMyUp.setText(mCollectMessages.get(position).getCollectUp());
			holder.mMyMessageDateView.setText(mCollectMessages.get(position).getCollectCreateTime());
			// A null or empty thumbnail still results in a display call, using a fixed string
			// instead of a path. This way the image view is always given a new load when a row is
			// rebound.
			if(!TextUtils.isEmpty(mCollectMessages.get(position).getMessageThumbImg())){
				mFinalBitmap.display(holder.mMyMessageTrumbView, mCollectMessages.get(position).getMessageThumbImg());	
			}else {
				mFinalBitmap.display(holder.mMyMessageTrumbView, "www.baidu.com");	
			}
			
		}else {
			holder.mLLReceivedMsgView.setVisibility(View.VISIBLE);
			holder.mLLSentMsgView.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(mCollectMessages.get(position).getMessageThumbImg())) {
				// Unlike the type "2" branch, this branch passes the thumbnail path through
				// MethodUtil.encode before loading it.
				mFinalBitmap.display(holder.mMessageView, MethodUtil.getInstance().encode(mCollectMessages.get(position).getMessageThumbImg()));
			}else {
				mFinalBitmap.display(holder.mMessageView, "www.baidu.com");
			}
			holder.mTitleView.setText(mCollectMessages.get(position).getCollectMessageTitle());
		
			holder.mMessageDateView.setText(mCollectMessages.get(position).getCollectCreateTime());
			holder.mMessagePeople.setText(mCollectMessages.get(position).getCollectCreateName());
			if(mCollectMessages.get(position).getCollectIsimportant().equals("1")) {
				holder.mMessageImportantView.setVisibility(View.VISIBLE);
			}else
			{
				holder.mMessageImportantView.setVisibility(View.INVISIBLE);
			}
		}
		// Rows alternate backgrounds by position parity. Positions 0, 2 and 4 get color_msg_one;
		// positions 1, 3 and 5 get color_msg_two.
		if(position%2==0){
			convertView.setBackgroundResource(R.color.color_msg_one);
		}else
		{
			convertView.setBackgroundResource(R.color.color_msg_two);
		}
		// A new listener is attached on every bind and captures this call's final position. A
		// recycled row therefore reports its current position, not the one it had when it was
		// inflated.
		holder.imgBtnDeleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mItemBtnClickListener!=null){
					mItemBtnClickListener.onItemBtnClickListener(v,position);
				}
				
			}
		});
       
		return convertView;
	}
	/**
	 * Holds the child views of one row. It is created once per inflated row and retrieved through
	 * the row's tag.
	 */
	public class ViewHolder {
		public LinearLayout mLLSentMsgView;
		public TextView mMyTitleView;
		public ImageView mMyMessageTrumbView;
		public TextView mMyUp;
		public TextView mMyDown;
		public TextView mMyMessageDateView;
		public TextView mMyMessagePeople;
		public ImageView mMyMessageImportantView;
		public ImageView mDetetView;
		public TextView mMessageDateView;
		public TextView mMessagePeople;
		public LinearLayout mLLReceivedMsgView;
		public ImageView mMessageView;
		public TextView mTitleView;
		public ImageView mMessageImportantView;
		public ImageButton imgBtnDeleteView;
		
	}
}
