/*
 * Shows the logged-in user's inbox in a swipeable list whose rows have collect and delete buttons,
 * with pull-to-refresh. On creation, one background thread loads the cached inbox from the
 * database (posting what 100). A second thread fetches new messages from the server, saves them,
 * reloads the full inbox into mList and posts what 106. mHandler rebuilds or refreshes the adapter
 * from mList on the thread that created the fragment. Tapping an item marks it read, opens its URL
 * and updates the new-message icon on MainManageActivity through checkRed.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.activity.MessagePushContentActivity;
import com.syviria.ecnu.teacher.adapter.MessageReceivedAdapter;
import com.syviria.ecnu.teacher.model.CollectMessage;
import com.syviria.ecnu.teacher.model.IItemBtnClickListener;
import com.syviria.ecnu.teacher.model.IMessageListener;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageReceivedFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, IMessageListener,IItemBtnClickListener {

	/**
	 * Replaced in initView by the logged-in user ID; it must parse as an int, since the inbox
	 * queries call Integer.parseInt on it.
	 */
	private String mUserID = "104";
	/**
	 * Value written to a message's read flag when the user opens it.
	 */
	public static final int HASREAD = 1;
	private SwipeListView mSwipeListView;
	private LinearLayout mLinearLayout;
	/**
	 * Set to true by the server fetch when it returns nothing.
	 */
	private boolean noNewMsg = false;

	private List<com.syviria.ecnu.teacher.model.Message> mList = null;

	private Activity mContext = null;
	private PullToRefreshView mPullLinearLayout = null;
	private MessageReceivedAdapter mReceivedMessageAdapter = null;
	private Dialog mCurrentDialog = null;
	private static final int LOAD_MORE_SUCCESS = 0x000003;
	private static final int LOAD_NEW_INFO = 5;
	private static final int NO_NEW_MSG = 6;

	/**
	 * Tells the view about list changes sent from the worker threads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Nothing in this class sends LOAD_MORE_SUCCESS.
			case LOAD_MORE_SUCCESS:
				mReceivedMessageAdapter.notifyDataSetChanged();
				mPullLinearLayout.onHeaderRefreshComplete();
				break;
			// Sent by onHeaderRefresh after its fixed wait. It refreshes whatever adapter exists
			// and stops the header animation.
			case LOAD_NEW_INFO:
				if (noNewMsg == true) {
				
				}

				if (mReceivedMessageAdapter != null) {
					mReceivedMessageAdapter.notifyDataSetChanged();
				}
				// The empty-state layout is not touched on this path.
				mPullLinearLayout.onHeaderRefreshComplete();
				break;
			}
			// Local cache result: mList is set only while still null, so a list the server thread
			// already stored is not overwritten by the older cache.
			if (msg.what == 100) {
				if (mList == null) {
					mList = (List<com.syviria.ecnu.teacher.model.Message>) msg.obj;
				}
				mReceivedMessageAdapter = new MessageReceivedAdapter(mContext,
						mList);
				mReceivedMessageAdapter.setOnItemBtnClickListener(MessageReceivedFragment.this);
				mSwipeListView.setAdapter(mReceivedMessageAdapter);
			}
			// Server fetch stored new rows: mList was already replaced on the worker thread, so
			// the list is rebound and the empty-state layout hidden.
			if (msg.what == 106) {

				mLinearLayout.setVisibility(View.GONE);
				mReceivedMessageAdapter = new MessageReceivedAdapter(mContext,
						mList);
				mReceivedMessageAdapter.setOnItemBtnClickListener(MessageReceivedFragment.this);
				mSwipeListView.setAdapter(mReceivedMessageAdapter);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainManageActivity; checkRed also casts mContext to it.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message_received,
				container, false);

		initView(v);
		setListener();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (mSwipeListView != null) {
				mSwipeListView.closeOpenedItems();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mSwipeListView != null) {
			mSwipeListView.closeOpenedItems();
		}
	}

	private void initView(View v) {
		mSwipeListView = (SwipeListView) v.findViewById(R.id.pullListView);
		mUserID = String.valueOf(MXRDBManager.getInstance(mContext)
				.getLoginUserID());
		mPullLinearLayout = (PullToRefreshView) v
				.findViewById(R.id.ll_received);
		mPullLinearLayout.setScrollSensitive(25f);
		mLinearLayout = (LinearLayout) v.findViewById(R.id.ll_no_msg);
		// Empty-state check runs synchronously against the database before either load finishes.
		if (MXRDBManager
				.getInstance(mContext)
				.selectMessages(MXRDBManager.Tables.TABLE_INBOX,
						Integer.parseInt(mUserID)) == null
				|| MXRDBManager
						.getInstance(mContext)
						.selectMessages(MXRDBManager.Tables.TABLE_INBOX,
								Integer.parseInt(mUserID)).size() == 0) {// 没数据时显示
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		// Both loads start together and may finish in either order; the mList null check in the
		// handler settles which list is bound first.
		if (!TextUtils.isEmpty(mUserID)) {
			getDataFromLocalHost();
			getNewDataFromServer();
		}

		initSwipListView();
	}

	public void initSwipListView() {
		mSwipeListView.setSwipeMode(3);
		mSwipeListView.setSwipeActionLeft(0);
		mSwipeListView.setSwipeActionRight(0);
		mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
		float width = getResources().getDimension(R.dimen.msg_back_btn_w);
		float padding = getResources().getDimension(R.dimen.padding_msg_list);
		// Offset leaves room for two buttons (collect and delete) plus padding. For example, 1080
		// − (2×150 + 2×20) = 740 px.
		float screenW = MethodUtil.getInstance().getScreenPixelW(mContext)
				- (width * 2 + (padding * 2));
		mSwipeListView.setOffsetLeft(screenW);

		mSwipeListView.setOffsetRight(0f);
		mSwipeListView.setAnimationTime(200);
	}

	private void setListener() {
		mPullLinearLayout.setOnHeaderRefreshListener(this);
		mSwipeListView.setSwipeListViewListener(new SwipListListener());
	}

	/**
	 * 消息界面tab标志
	 * 
	 */
	public void checkRed() {
		// Skipped when nobody is logged in; otherwise the tab icon shows exactly when checkNoRead
		// finds unread inbox rows for this user.
		if (MXRDBManager.getInstance(mContext).checkAnyoneLogin()) {
			if (MXRDBManager.getInstance(mContext).checkNoRead(
					String.valueOf(mUserID))) {
				((MainManageActivity) mContext).displayNewMsgIcon();
			} else {
				((MainManageActivity) mContext).disappearNewMsgIcon();
			}
		}
	}

	public void collecteMsg(int pos) {
		// The message ID must parse as an int. The lookup must return at least one row, since
		// counts.get(0) is read without a check.
		String MessageID = mList.get(pos).getMessageID();
		List<com.syviria.ecnu.teacher.model.Message> counts = MXRDBManager.getInstance(mContext)
				.selectMessagesForCollection(MXRDBManager.Tables.TABLE_INBOX,
						Integer.parseInt(MessageID));
		List<CollectMessage> mCollectList = new ArrayList<CollectMessage>();

		CollectMessage m = new CollectMessage();
		m.setCollectCreateName(counts.get(0).getCreaterName());
		m.setCollectCreateTime(counts.get(0).getCreateDate());
		m.setCollectCreateType(counts.get(0).getCreaterType());
		m.setCollectIsimportant(String.valueOf(counts.get(0).getIsimportant()));
		m.setCollectMessageID(counts.get(0).getMessageID());
		m.setCollectMessageTitle(counts.get(0).getMessageTitle());
		m.setCollectMessageUrl(counts.get(0).getMessageUrl());
		m.setMessageThumbImg(counts.get(0).getMessageThumbImg());
		// Collection type is fixed at "1" for messages collected from the inbox.
		m.setCollectMsgType("1");
		mCollectList.add(m);
		List<CollectMessage> needCollectList = MXRDBManager.getInstance(
				mContext).selectCollectMessages(MXRDBManager.Tables.TABLE_COLLECT_MESSAGE,
				mUserID);
		// Counts collected entries with the same message ID. Any match (isSame > 0) means the
		// message was already collected.
		int isSame = 0;
		for (int i = 0; i < needCollectList.size(); i++) {

			if (m.getCollectMessageID().equals(
					needCollectList.get(i).getCollectMessageID())) {
				isSame++;
			}
		}
		// If the message is new, it is saved. If it is already collected, the old entry is deleted
		// and saved again, so the stored copy is replaced and the user sees a "has collected"
		// toast.
		if (isSame == 0) {
			MXRDBManager.getInstance(mContext).saveCollectMessage(mCollectList,
					mUserID);
		} else {
			String[] str = { m.getCollectMessageID() };
			MXRDBManager.getInstance(mContext).deleteCollection(str);
			MXRDBManager.getInstance(mContext).saveCollectMessage(mCollectList,
					mUserID);
			showToastDialog(getString(R.string.has_collected));
		}
	}

	/**
	 * Removes the row from the database and from mList. The database-side delete keeps a later
	 * reload from bringing it back.
	 */
	public void deleteMsg(int pos) {
		String[] str = { mList.get(pos).getMessageID() };
		MXRDBManager.getInstance(mContext).deleteMessage(str);
		mList.remove(pos);
		mReceivedMessageAdapter.notifyDataSetChanged();
		// The empty-state check uses the database after the delete, not mList; the unread icon is
		// then rechecked because the deleted row may have been the last unread one.
		if (MXRDBManager
				.getInstance(mContext)
				.selectMessages(MXRDBManager.Tables.TABLE_INBOX,
						Integer.parseInt(mUserID)) == null
				|| MXRDBManager
						.getInstance(mContext)
						.selectMessages(MXRDBManager.Tables.TABLE_INBOX,
								Integer.parseInt(mUserID)).size() == 0) {// 没数据时显示
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		checkRed();
	}

	private void dismissDialog() {
		// Dismisses only a dialog still on screen, so a stale reference is never dismissed twice.
		if (null != mCurrentDialog && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	private void getNewDataFromServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<com.syviria.ecnu.teacher.model.Message> newListMsg = new ArrayList<com.syviria.ecnu.teacher.model.Message>();
				// The second argument is passed as "1"; what the server does with it isn't defined
				// here.
				newListMsg = ConnectServer.getInstance().getMessages(mUserID,
						"1");

				// An empty or null result sends NO_NEW_MSG, which has no branch in mHandler, so
				// neither the list nor the refresh state changes from this call.
				if (newListMsg == null || newListMsg.size() == 0) {
					noNewMsg = true;
					System.out.println("123123");
					mHandler.sendEmptyMessage(NO_NEW_MSG);
					return;
				} else {
					// New rows are saved first, then the whole inbox is re-read, so mList holds
					// cached and new messages together before 106 is posted.
					MXRDBManager.getInstance(mContext).saveMessage(
							MXRDBManager.Tables.TABLE_INBOX, newListMsg,
							Integer.parseInt(mUserID));
					mList = MXRDBManager.getInstance(mContext).selectMessages(
							MXRDBManager.Tables.TABLE_INBOX, Integer.parseInt(mUserID));
					mHandler.sendEmptyMessage(106);
				}
			}
		}).start();
	}

	private void showToastDialog(String showMsg) {
		// Empty text shows nothing; otherwise any earlier toast dialog is closed first, so
		// mCurrentDialog holds at most one shown dialog.
		if (!TextUtils.isEmpty(showMsg)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(mContext,
					showMsg);
		}
	}

	/**
	 * Refresh means only a server fetch; the local cache is not re-read here.
	 */
	public void refreshData() {
		getNewDataFromServer();
	}

	private void getDataFromLocalHost() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<com.syviria.ecnu.teacher.model.Message> localList = MXRDBManager.getInstance(mContext).selectMessages(
						MXRDBManager.Tables.TABLE_INBOX, Integer.parseInt(mUserID));
				// An empty cache posts nothing, so the list stays unbound until the server fetch
				// posts 106.
				if (localList == null || localList.size() == 0) {
					return;
				}
				mHandler.obtainMessage(100, localList).sendToTarget();
			}
		}).start();
	}

	private class SwipListListener extends SwipeBaseListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			// With nothing to open, only the unread icon is refreshed.
			if (mList == null || mList.size() == 0) {
				checkRed();
				return;
			}
			((MXRApplication) getActivity().getApplication()).setRedPoint(false);
			com.syviria.ecnu.teacher.model.Message m = mList.get(position);
			// The read flag is set on the in-memory object and saved to the database. The adapter
			// refresh below then redraws the row as read, and checkRed recounts unread rows.
			m.setHasread(HASREAD);
			MXRDBManager.getInstance(mContext).updateHasRead(m);
			int AccountType = MXRDBManager.getInstance(mContext)
					.getLoginAccountType();
			String myName = MXRDBManager.getInstance(mContext)
					.getLoginUserName();
			startActivity(new Intent(mContext, MessagePushContentActivity.class)
					.putExtra(
							"MessageUrl",
							ConnectServer.getInstance().getFinalUrl(
									m.getMessageUrl(), mUserID,
									String.valueOf(AccountType), myName)));
			if (mReceivedMessageAdapter != null) {
				mReceivedMessageAdapter.notifyDataSetChanged();
			}
			checkRed();
		}

	}

	@Override
	public void onReceiveInfo() {
		refreshData();
		// The fetch is asynchronous, so this test sees mList as it was before the new messages
		// arrive; the empty state is hidden here only if the list was already non-empty.
		if (mList != null && mList.size() > 0) {
			mLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	// 整体下拉刷新
	public void onHeaderRefresh(PullToRefreshView view) {
		// The fetch runs on its own thread, and this thread just waits 2 seconds before ending the
		// refresh. The end signal does not wait for the fetch to finish; the fetch's own 106
		// message rebinds the list separately.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					getNewDataFromServer();
					Thread.sleep(2000);
					mHandler.sendEmptyMessage(LOAD_NEW_INFO);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	@Override
	public void onItemBtnClickListener(View v, int position) {
		// Routes each row button by its view ID; any other ID is ignored.
		if (R.id.imgbtn_collect == v.getId()) {
			collecteMsg(position);

		} else if (R.id.imgbtn_delete == v.getId()) {
			deleteMsg(position);
		}
	}

}
