package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.activity.MessagePushContentActivity;
import com.syviria.ecnu.teacher.activity.UnReadActivity;
import com.syviria.ecnu.teacher.adapter.MessageSentAdapter;
import com.syviria.ecnu.teacher.model.CollectMessage;
import com.syviria.ecnu.teacher.model.IItemBtnClickListener;
import com.syviria.ecnu.teacher.model.ISentMsgListener;
import com.syviria.ecnu.teacher.model.MyMessage;
import com.syviria.ecnu.teacher.model.SendingArgs;
import com.syviria.ecnu.teacher.model.SendingMsg;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDBManager.Tables;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 二级页面消息_已发
 */
public class MessageSendFragment extends Fragment implements IItemBtnClickListener,PullToRefreshView.OnHeaderRefreshListener,ISentMsgListener{
	
	private PullToRefreshView mPullLinearLayout;
	private SwipeListView mSwipeListView;
	private MessageSentAdapter mMySendMessageAdapter;
	private Context mContext;
	private List<MyMessage> mList;
	private String mUserID = "104";
	private Dialog mCurrentDialog;
	private List<SendingMsg> mSendingMsgs;
	private LinearLayout mLinearLayout;
	private boolean mIsSending = false;
	private List<MyMessage> sList=new ArrayList<MyMessage>();
	
	/**
	 * Fragments need a public no-argument constructor so the system can recreate them. State must
	 * therefore be set here or in lifecycle methods, not passed in.
	 */
	public MessageSendFragment(){
		mPullLinearLayout = null;
		mSwipeListView = null;
		mMySendMessageAdapter = null;
		mUserID = "104";
		mSendingMsgs = null;
		mIsSending = false;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a MainManageActivity; any other host throws
		// ClassCastException here, before the superclass call.
		mContext = (MainManageActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		Log.i("发消息", ((MXRApplication)((Activity)mContext).getApplication()).getSendMsg()+"");
		// The application flag marks a message queued for sending. It is cleared at once, so each
		// queued message is sent once even if onResume runs again.
		if(((MXRApplication)((Activity)mContext).getApplication()).getSendMsg()) {
			mIsSending = true;
			mLinearLayout.setVisibility(View.GONE);
			((MXRApplication)((Activity)mContext).getApplication()).setSendMsg(false);
			final SendingArgs sArgs = ((MXRApplication)((Activity)mContext).getApplication()).getSendingArgs();
			// The id is the current time down to the second, written with no separator between the
			// date and the time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddhh:mm:ss");
			Date date = new Date();
			String msgId = sdf.format(date);
			SendingMsg sMsg = new SendingMsg(msgId, sArgs.getTitle());
			MXRDBManager.getInstance(mContext).saveSendingMessage(sMsg);
			List<MyMessage> list = MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE,mUserID);
			mSendingMsgs = MXRDBManager.getInstance(mContext).selectSendingMessage(Tables.TABLE_SENDING_MSG);
			// Each queued row is inserted at index 0 in turn, so the order is reversed: queued
			// rows A, B come out as B, A, then the stored messages. Only the id and title are
			// filled in; the other fields stay empty until the server list replaces these rows.
			for(int i = 0;i < mSendingMsgs.size();i++) {
				String titleString = mSendingMsgs.get(i).getSendingMsgTitle();
				String id = mSendingMsgs.get(i).getSendingMsgID();
				MyMessage sMyMessage = new MyMessage(id, titleString, "", "", "", "", "", "", "", "");
				list.add(0,sMyMessage);
			}
			mList = list;
			mMySendMessageAdapter = new MessageSentAdapter(mContext, list);
			mMySendMessageAdapter.setOnItemBtnClickListener(MessageSendFragment.this);
			mSwipeListView.setAdapter(mMySendMessageAdapter);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					boolean success = ConnectServer.getInstance().sendMessage(mUserID, sArgs.getTeacherID(), 
							sArgs.getStudentID(), sArgs.getTitle(), sArgs.getIsimportant(), sArgs.getIsread(),
							"1", formatContent(sArgs.getContent()), "2", sArgs.getPicture());
					if(success) {
						((MXRApplication)((Activity)mContext).getApplication()).setSendingArgs(null);
						// Both outcomes clear the sending args and drop the last queued row, which
						// is taken to be the one saved above. Success re-syncs from the server;
						// failure reloads the local table.
						MXRDBManager.getInstance(mContext).deleteSendingMessage(new String[]{mSendingMsgs.get(mSendingMsgs.size() - 1).getSendingMsgID()});
						getSendDataFromServer();
					}
					else {
						((MXRApplication)((Activity)mContext).getApplication()).setSendingArgs(null);
						MXRDBManager.getInstance(mContext).deleteSendingMessage(new String[]{mSendingMsgs.get(mSendingMsgs.size() - 1).getSendingMsgID()});
						mHandler.obtainMessage(SEND_FAIL, MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID)).sendToTarget();
					}
				}
			}).start();
		}
		super.onResume();
	}
	
	private String formatContent(String content) {
		String pattern = "(?is)(http://[/\\.\\w]+\\.jpg)";
		String replace = "<img src='$1'/>";
		content = content.replaceAll(pattern, replace);
		String pattern2 = "(?is)(?<!')(http://[/\\.\\w]+)";
		String replace2 = "<a href='$1'><font color=blue>$1</font></a>";
		content = content.replaceAll(pattern2, replace2);
		return content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_message_send, container,
				false);
		initView(view);
		// Registers for the send result callbacks onSentMsg and onSentMsgFail.
		MessageSelectPeopleFragment.registerISentMsgListener(this);
		setListener();
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Open swipe rows are closed when the page is hidden or stopped, so they are not still
		// open when it is shown again.
		if (hidden && mSwipeListView != null) {
			mSwipeListView.closeOpenedItems();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(mSwipeListView != null){
			mSwipeListView.closeOpenedItems();
		}
	}

	private void initView(View view) {
		// 下拉刷新控件
		
		mPullLinearLayout=(PullToRefreshView) view.findViewById(R.id.ll_send);
		mPullLinearLayout.setScrollSensitive(25);
		// 滑动条目控件
		mSwipeListView=(SwipeListView) view.findViewById(R.id.msg_send_listview);
		mLinearLayout=(LinearLayout) view.findViewById(R.id.ll_no_msg);
		
		// 设置滑动条目要显示的按钮
		initSwipListView();
		
		// 获取登陆用户id
		mUserID=MXRDBManager.getInstance(mContext).getLoginUserID()+"";
		if(MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID)==null||
				MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID).size()==0){
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		// While a send is pending, the initial loads are skipped. onResume, which runs after
		// onCreateView, builds the list with the queued rows instead.
		if(!((MXRApplication)((Activity)mContext).getApplication()).getSendMsg())
		{
			getDataFromLocalHost();	// 从本地获取数据
			getDataFromServer();	// 从网络获取数据
		}
		
	}
	
	public void initSwipListView()
	{
		mSwipeListView.setSwipeMode(3);
		mSwipeListView.setSwipeActionLeft(0);
		mSwipeListView.setSwipeActionRight(0);
		mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
		float backBtnWidth = getResources().getDimension(R.dimen.msg_back_btn_w);
		float padding = getResources().getDimension(R.dimen.padding_msg_list);
		float screenWidth = MethodUtil.getInstance().getScreenPixelW(mContext);
		// Leaves room for three buttons and two paddings when a row is swiped open. For example,
		// screen 1080, button 150 and padding 20 give 1080 - (450 + 40) = 590.
		float left = screenWidth - ((backBtnWidth * 3) + 2 * padding);
		mSwipeListView.setOffsetLeft(left);
		mSwipeListView.setOffsetRight(0);
		mSwipeListView.setAnimationTime(200);
	}
	
	private void setListener() {
		mPullLinearLayout.setOnHeaderRefreshListener(this);
		mSwipeListView.setSwipeListViewListener(new SwipListListener());
	}

	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}
	
	private class SwipListListener extends SwipeBaseListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			System.out.println();
			String url = "";
			MyMessage msg = mList.get(position);
			url = msg.getMyMessageUrl();
			String name = MXRDBManager.getInstance(mContext).getLoginUserName();
			int type = MXRDBManager.getInstance(mContext).getLoginAccountType();
			url = ConnectServer.getInstance().getFinalUrl(url, mUserID, type+"",name);
			startActivity(new Intent(mContext,
					MessagePushContentActivity.class).putExtra(
					"MessageUrl", url));
		}
	}
	
	public void refreashData() {
		getDataFromServer();
	}
	
	private static final int SHOW_LIST = 104;
	private static final int DELETE_MSG = 1;
	private static final int SENDING = 2002;
	private static final int SEND_SUC = 2001;
	private static final int SEND_FAIL = 2003;
	/**
	 * 获取本地数据
	 */
	private void getDataFromLocalHost(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<MyMessage> list = MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID);
				if(list!=null){
					mHandler.obtainMessage(SHOW_LIST, list).sendToTarget();
				}
			}
		}).start();
	}
	
	public void collectMsg(int position) {
		
		// 根据messageid先查询到数据库，然后得到数据
		String MSGid=mList.get(position).getMyMessageID();
		List<MyMessage> msgs=MXRDBManager.getInstance(mContext).selectMyMessagesForCollection(Tables.TABLE_SEND_MESSAGE, Integer.parseInt(MSGid));
		
		List<CollectMessage> collect=new ArrayList<CollectMessage>();
		CollectMessage cM=new CollectMessage();
		cM.setCollectCreateName(msgs.get(0).getMyMessageCreatePeople());
		cM.setCollectCreateTime(msgs.get(0).getMyCreateTime());
		cM.setCollectCreateType(msgs.get(0).getMyMessageCreateType());
		cM.setCollectIsimportant(msgs.get(0).getMyIsimportant());
		cM.setCollectMessageID(msgs.get(0).getMyMessageID());
		cM.setCollectUp(msgs.get(0).getMyUp());
		cM.setCollectMessageTitle(msgs.get(0).getMyMessageTitle());
		cM.setCollectMessageUrl(msgs.get(0).getMyMessageUrl());
		cM.setMessageThumbImg(msgs.get(0).getMessageThumbImg());
		cM.setCollectNeedFeedBack(msgs.get(0).getMyNeedFeedBack());
		cM.setCollectMsgUnreadNum(msgs.get(0).getUnreadNum());
		cM.setCollectMsgType("2");
		
		collect.add(cM);
		
		// 查询是否已经收藏过这条收藏
		
		List<CollectMessage> cTables=MXRDBManager.getInstance(mContext).selectCollectMessages(Tables.TABLE_COLLECT_MESSAGE, mUserID);
		int flag=0;
		for (int i = 0; i < cTables.size(); i++) {
			if(cM.getCollectMessageID().equals(cTables.get(i).getCollectMessageID())){
				flag++;
			}
		}
		
		// Any match, even a duplicate, takes the replace path. Only a first-time collection
		// reloads mList.
		if(flag==0){
			MXRDBManager.getInstance(mContext).saveCollectMessage(collect, mUserID);
			showToastDialog(getString(R.string.has_collected_msg,mList.get(position).getMyMessageTitle()));
			mList = MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE,mUserID);
		}else{
			// 将之前收藏的删除然后重新保存一次，保证最新状态都一致
			MXRDBManager.getInstance(mContext).deleteCollection(new String[]{cM.getCollectMessageID()});
			MXRDBManager.getInstance(mContext).saveCollectMessage(collect, mUserID);
			showToastDialog(getString(R.string.has_collected_msg,mList.get(position).getMyMessageTitle()));
		}
		
	}
	
	/**
	 * The collection is deleted by the id at the same position in the reloaded list. This relies
	 * on the reload keeping the row order.
	 */
	public void cancelcollectMsg(int position) {
		MXRDBManager.getInstance(mContext).updateHasNotCollectedSent(mList.get(position));
		mList = MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID);
		
		MXRDBManager.getInstance(mContext).deleteCollection(new String[]{mList.get(position).getMyMessageID()});
	}
	
	public void deleteMsg(final int position) {
		// The row is taken here, on the main thread; the handler drops it from mList once the
		// database rows are deleted.
		final MyMessage message = mList.get(position);
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				MXRDBManager.getInstance(mContext).deleteSentMessageLocal(message.getMyMessageID(), mUserID);
				MXRDBManager.getInstance(mContext).deleteSentMessage(new String[]{message.getMyMessageID()});
				mHandler.obtainMessage(DELETE_MSG, message).sendToTarget();
			}		
		}).start();

	}
	
/**
 * A Handler built with no Looper argument binds to the constructing thread, the main thread here.
 * Worker threads post these codes, with the lists they load, so that only this code touches the
 * views and mList.
 */
private Handler mHandler = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// SHOW_LIST, SEND_SUC and SEND_FAIL clear mIsSending. Until one of them arrives, a
			// pull refresh only closes the header.
			if (msg.what == SHOW_LIST) {
				mList = (List<MyMessage>) msg.obj;
				mMySendMessageAdapter = new MessageSentAdapter(mContext, mList);
				mMySendMessageAdapter.setOnItemBtnClickListener(MessageSendFragment.this);
				mSwipeListView.setAdapter(mMySendMessageAdapter);
				mPullLinearLayout.onHeaderRefreshComplete();
				
				mIsSending = false;
			}
			else if(msg.what == DELETE_MSG) {
				mList.remove(msg.obj);
				mMySendMessageAdapter = new MessageSentAdapter(mContext, mList);
				mMySendMessageAdapter.setOnItemBtnClickListener(MessageSendFragment.this);
				mSwipeListView.setAdapter(mMySendMessageAdapter);
				if(MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID)==null || 
						MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID).size()==0){
					mLinearLayout.setVisibility(View.VISIBLE);
				}
				mPullLinearLayout.onHeaderRefreshComplete();
				
			}
			else if(msg.what == SEND_SUC) {
				showToastDialog("发送成功");
				mList = (List<MyMessage>) msg.obj;
				mLinearLayout.setVisibility(View.GONE);
				mMySendMessageAdapter = new MessageSentAdapter(mContext, mList);
				mMySendMessageAdapter.setOnItemBtnClickListener(MessageSendFragment.this);
				mSwipeListView.setAdapter(mMySendMessageAdapter);
				
				mIsSending = false;
			}
			else if(msg.what == SENDING) {
				if(mPullLinearLayout != null)
					mPullLinearLayout.onHeaderRefreshComplete();
			}
			else if(msg.what == SEND_FAIL) {
				showToastDialog("发送失败");
				mList = sList = (List<MyMessage>) msg.obj;
				mLinearLayout.setVisibility(View.GONE);
				mMySendMessageAdapter = new MessageSentAdapter(mContext, sList);
				mMySendMessageAdapter.setOnItemBtnClickListener(MessageSendFragment.this);
				mSwipeListView.setAdapter(mMySendMessageAdapter);
				
				mIsSending = false;
			}

		}
	};

	/**
	 * Empty text is ignored. Any visible dialog is dismissed first, so at most one is shown at a
	 * time.
	 */
	private void showToastDialog(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(mContext, msg);
		}
	}
	
	/**
	 * The server returns the messages that are not deleted. A null or empty reply only closes the
	 * refresh header and leaves the stored rows untouched.
	 */
	private void getDataFromServer(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
					
					// 服务器返回未删除的数据，再根据本地数据已删除状态对比
					List<MyMessage> list=ConnectServer.getInstance().getMyMessages(mUserID);
					if (list == null || list.size() == 0) {
						mHandler.sendEmptyMessage(SENDING);
						return;
					} 
					
					// 取出已删除的信息集合
					List<String> delaa=new ArrayList<String>();
					// Ids deleted locally are collected before the user's stored rows are cleared
					// and replaced by the filtered server list.
					delaa=MXRDBManager.getInstance(mContext).selectDeleteMsg(mUserID);
					
					// 删除所有保存过的信息
					MXRDBManager.getInstance(mContext).deleteAllSentMessage(new String[]{mUserID});
					
					
					// 遍历对比所有数据，如果是已删除的数据，从新得到的list中移除
					for (int i = 0; i < delaa.size(); i++) {
						for (int j = 0; j < list.size(); j++) {
							if(list.get(j).getMyMessageID().equals(delaa.get(i))){
								list.remove(j);
							}
						}
					}

					
					// 保存网络数据
		     	MXRDBManager.getInstance(mContext).saveSendMessage(Tables.TABLE_SEND_MESSAGE, list,mUserID);  	
					// 重新从本地取出
					list = MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID);
					
					// Each stored message that is also collected has its collection entry deleted
					// and saved again from the fresh row, so the copy matches the server. Every
					// message is compared with every collected entry.
					if (list != null) {
						// 遍历对比所有数据，如果此条已被收藏，则更新收藏表中的数据。
						List<CollectMessage> CList=new ArrayList<CollectMessage>();
						CList=MXRDBManager.getInstance(mContext).selectCollectMessages(Tables.TABLE_COLLECT_MESSAGE,mUserID );
						
						if(CList==null||CList.size()==0){
							
						}else{
							
							for (int i = 0; i < list.size(); i++) {
								for (int j = 0; j < CList.size(); j++) {
									if(list.get(i).getMyMessageID().equals(CList.get(j).getCollectMessageID())){
										
										// 根据messageid先查询到数据库，然后得到数据
										String MSGid=list.get(i).getMyMessageID();
										 List<MyMessage> msgs = MXRDBManager.getInstance(mContext).selectMyMessagesForCollection(Tables.TABLE_SEND_MESSAGE, Integer.parseInt(MSGid));	
											
											// 根据数据库取出的数据更新收藏消息数据
									
											MXRDBManager.getInstance(mContext).deleteCollection(new String[]{CList.get(j).getCollectMessageID()});
									
										
										List<CollectMessage> collect=new ArrayList<CollectMessage>();
										CollectMessage cM=new CollectMessage();
										cM.setCollectCreateName(msgs.get(0).getMyMessageCreatePeople());
										cM.setCollectCreateTime(msgs.get(0).getMyCreateTime());
										cM.setCollectCreateType(msgs.get(0).getMyMessageCreateType());
										cM.setCollectIsimportant(msgs.get(0).getMyIsimportant());
										cM.setCollectMessageID(msgs.get(0).getMyMessageID());
										cM.setCollectUp(msgs.get(0).getMyUp());
										cM.setCollectMessageTitle(msgs.get(0).getMyMessageTitle());
										cM.setCollectMessageUrl(msgs.get(0).getMyMessageUrl());
										cM.setMessageThumbImg(msgs.get(0).getMessageThumbImg());
										cM.setCollectNeedFeedBack(msgs.get(0).getMyNeedFeedBack());
										cM.setCollectMsgUnreadNum(msgs.get(0).getUnreadNum());
										cM.setCollectMsgType("2");
										collect.add(cM);
										
										MXRDBManager.getInstance(mContext).saveCollectMessage(collect, mUserID);
										
									}
								}
							}
							
							
							
							
						}

					}
					
					mHandler.obtainMessage(SHOW_LIST, list).sendToTarget();
			
			}
		}).start();
	}
	/**
	 * Same sync as getDataFromServer, except that queued rows are put in front of the server list
	 * before filtering and saving, and SEND_SUC is posted in place of SHOW_LIST.
	 */
	private void getSendDataFromServer(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
					
					// 服务器返回未删除的数据，再根据本地数据已删除状态对比
					List<MyMessage> list=ConnectServer.getInstance().getMyMessages(mUserID);
					mSendingMsgs = MXRDBManager.getInstance(mContext).selectSendingMessage(Tables.TABLE_SENDING_MSG);
					// The queued rows are prepended only when both lists exist.
					if(mSendingMsgs != null && list != null) {
						for(int i = 0;i < mSendingMsgs.size();i++) {
							String titleString = mSendingMsgs.get(i).getSendingMsgTitle();
							String id = mSendingMsgs.get(i).getSendingMsgID();
							MyMessage sMyMessage = new MyMessage(id, titleString, "", "", "", "", "", "", "", "");
							list.add(0,sMyMessage);
						}	
					}
					
					if (list == null || list.size() == 0) {
						// The send went through: the stored rows are shown and the send ends.
						mHandler.obtainMessage(SEND_SUC, MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID)).sendToTarget();
						return;
					} 
					
					// 取出已删除的信息集合
					List<String> delaa=new ArrayList<String>();
					delaa=MXRDBManager.getInstance(mContext).selectDeleteMsg(mUserID);
					
					// 删除所有保存过的信息
					MXRDBManager.getInstance(mContext).deleteAllSentMessage(new String[]{mUserID});
					
					
					// 遍历对比所有数据，如果是已删除的数据，从新得到的list中移除
					for (int i = 0; i < delaa.size(); i++) {
						for (int j = 0; j < list.size(); j++) {
							if(list.get(j).getMyMessageID().equals(delaa.get(i))){
								list.remove(j);
							}
						}
					}

					
					// 保存网络数据
		     	MXRDBManager.getInstance(mContext).saveSendMessage(Tables.TABLE_SEND_MESSAGE, list,mUserID);  	
					// 重新从本地取出
					list = MXRDBManager.getInstance(mContext).selectMyMessages(Tables.TABLE_SEND_MESSAGE, mUserID);
					
					if (list != null) {
						// 遍历对比所有数据，如果此条已被收藏，则更新收藏表中的数据。
						List<CollectMessage> CList=new ArrayList<CollectMessage>();
						CList=MXRDBManager.getInstance(mContext).selectCollectMessages(Tables.TABLE_COLLECT_MESSAGE,mUserID );
						
						if(CList==null||CList.size()==0){
							
						}else{
							
							for (int i = 0; i < list.size(); i++) {
								for (int j = 0; j < CList.size(); j++) {
									if(list.get(i).getMyMessageID().equals(CList.get(j).getCollectMessageID())){
										
										// 根据messageid先查询到数据库，然后得到数据
										String MSGid=list.get(i).getMyMessageID();
										 List<MyMessage> msgs = MXRDBManager.getInstance(mContext).selectMyMessagesForCollection(Tables.TABLE_SEND_MESSAGE, Integer.parseInt(MSGid));	
											
											// 根据数据库取出的数据更新收藏消息数据
									
											MXRDBManager.getInstance(mContext).deleteCollection(new String[]{CList.get(j).getCollectMessageID()});
									
										
										List<CollectMessage> collect=new ArrayList<CollectMessage>();
										CollectMessage cM=new CollectMessage();
										cM.setCollectCreateName(msgs.get(0).getMyMessageCreatePeople());
										cM.setCollectCreateTime(msgs.get(0).getMyCreateTime());
										cM.setCollectCreateType(msgs.get(0).getMyMessageCreateType());
										cM.setCollectIsimportant(msgs.get(0).getMyIsimportant());
										cM.setCollectMessageID(msgs.get(0).getMyMessageID());
										cM.setCollectUp(msgs.get(0).getMyUp());
										cM.setCollectMessageTitle(msgs.get(0).getMyMessageTitle());
										cM.setCollectMessageUrl(msgs.get(0).getMyMessageUrl());
										cM.setMessageThumbImg(msgs.get(0).getMessageThumbImg());
										cM.setCollectNeedFeedBack(msgs.get(0).getMyNeedFeedBack());
										cM.setCollectMsgUnreadNum(msgs.get(0).getUnreadNum());
										cM.setCollectMsgType("2");
										collect.add(cM);
										
										MXRDBManager.getInstance(mContext).saveCollectMessage(collect, mUserID);
										
									}
								}
							}
							
							
							
							
						}
						
					}
					
					mHandler.obtainMessage(SEND_SUC, list).sendToTarget();
				}
		}).start();
	}

	@Override
	public void onItemBtnClickListener(View v, int position) {
		// The clicked button is told apart by its view id. position is the row index passed by the
		// adapter.
		if(v.getId() == R.id.imgbtn_collect) {
			collectMsg(position);
		}
		else if(v.getId() == R.id.imgbtn_delete) {
			deleteMsg(position);
		}
		else if(v.getId() == R.id.imgbtn_check_unread) {
			Intent msgIntent = new Intent(mContext, UnReadActivity.class);
			msgIntent.putExtra("userID", mUserID);
			msgIntent.putExtra("position", position);
			startActivity(msgIntent);
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A refresh is not started during a send; SENDING only closes the refresh header.
		if(mIsSending) {
			mHandler.sendEmptyMessage(SENDING);
		}else {
			getDataFromServer();
		}
		
	}

	@Override
	public void onSentMsg() {
		Log.i("1312", "123123");
		// mSendingMsgs must already be filled and non-empty, as onResume leaves it. Like onResume,
		// this drops the last queued row.
		MXRDBManager.getInstance(mContext).deleteSendingMessage(new String[]{mSendingMsgs.get(mSendingMsgs.size() - 1).getSendingMsgID()});
		getSendDataFromServer();
	}

	@Override
	public void onSentMsgFail() {
		Log.i("1312", "123123");
		MXRDBManager.getInstance(mContext).deleteSendingMessage(new String[]{mSendingMsgs.get(mSendingMsgs.size() - 1).getSendingMsgID()});
	}

}
