/*
 * Shows the logged-in user's saved ("collected") messages from the local database in a swipeable
 * list with pull-to-refresh. Each load runs the database query on a background thread and posts
 * the list to mHandler with what 100. The handler then builds a fresh adapter, shows the
 * empty-state layout when the table has no rows, and ends the refresh animation. Pulling the
 * header or deleting an item starts that same load again. Tapping an item opens the message's URL
 * in MessagePushContentActivity.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.activity.MessagePushContentActivity;
import com.syviria.ecnu.teacher.adapter.CollectMessageAdapter;
import com.syviria.ecnu.teacher.model.CollectMessage;
import com.syviria.ecnu.teacher.model.IItemBtnClickListener;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.List;

public class MessageCollectionFragment extends Fragment implements
		IItemBtnClickListener, PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView mPullLinearLayout = null;
	private SwipeListView mSwipeListView = null;
	private List<CollectMessage> mList = null;
	private Activity mContext = null;
	private CollectMessageAdapter mCollectMessageAdapter = null;
	/**
	 * Placeholder only; initView overwrites it with the logged-in user's ID before any query runs.
	 */
	private String mUserID = "104";
	private LinearLayout mLinearLayout = null;

	/**
	 * Built with no Looper argument, so it handles messages on the thread that creates the
	 * fragment. That lets the background load hand its list over for view updates.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				mList = (List<CollectMessage>) msg.obj;
			}
			System.out.println(mList.size());

			// A new adapter is made on every load, not a notify on the old one, because mList is
			// replaced by a new list object each time.
			if (msg.what == 100) {

				mLinearLayout.setVisibility(View.GONE);
				mCollectMessageAdapter = new CollectMessageAdapter(mContext,
						mList);
				mCollectMessageAdapter.setOnItemBtnClickListener(MessageCollectionFragment.this);
				mSwipeListView.setAdapter(mCollectMessageAdapter);
				// The empty check queries the database again rather than using mList. The
				// placeholder was hidden just above, so it comes back only when the table has no
				// rows for this user.
				if (MXRDBManager
						.getInstance(mContext)
						.selectCollectMessages(MXRDBManager.Tables.TABLE_COLLECT_MESSAGE,
								mUserID) == null
						|| MXRDBManager
								.getInstance(mContext)
								.selectCollectMessages(
										MXRDBManager.Tables.TABLE_COLLECT_MESSAGE, mUserID)
								.size() == 0) {// 没数据时显示
					mLinearLayout.setVisibility(View.VISIBLE);
				}
				// Ends the header animation started by onHeaderRefresh; a load started from
				// initView or a delete also calls it, which simply finishes the refresh state.
				mPullLinearLayout.onHeaderRefreshComplete();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainManageActivity; this cast throws ClassCastException for any other
		// activity.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message_collection,
				container, false);
		initView(v);
		setListener();
		return v;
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
		// Must come first: the load and the empty check below both filter by mUserID.
		mUserID = String.valueOf(MXRDBManager.getInstance(mContext)
				.getLoginUserID());
		mPullLinearLayout = (PullToRefreshView) v
				.findViewById(R.id.ll_collection);
		mPullLinearLayout.setScrollSensitive(25f);
		mSwipeListView = (SwipeListView) v
				.findViewById(R.id.msg_collection_listview);
		mLinearLayout=(LinearLayout)v.findViewById(R.id.ll_no_msg);
		// Starts asynchronously, so the list shows up later through mHandler, while the
		// empty-state check below runs at once on this thread.
		getDataFromLocalHost();
		if (MXRDBManager
				.getInstance(mContext)
				.selectCollectMessages(MXRDBManager.Tables.TABLE_COLLECT_MESSAGE, mUserID) == null
				|| MXRDBManager
						.getInstance(mContext)
						.selectCollectMessages(MXRDBManager.Tables.TABLE_COLLECT_MESSAGE,
								mUserID).size() == 0) {// 没数据时显示
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		initSwipListView();
		setListener();
	}

	public void initSwipListView() {
		mSwipeListView.setSwipeMode(3);
		mSwipeListView.setSwipeActionLeft(0);
		mSwipeListView.setSwipeActionRight(0);
		mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
		float width = getResources().getDimension(R.dimen.msg_back_btn_w);
		float padding = getResources()
				.getDimension(R.dimen.padding_msg_list);
		float screenW = MethodUtil.getInstance().getScreenPixelW(mContext);
		// Left offset is the screen width minus one delete button and padding on both sides. For
		// example, 1080 − (150 + 2×20) = 890 px, which leaves room for a single button.
		float w = screenW - (width + padding * 2f);
		mSwipeListView.setOffsetLeft(w);

		mSwipeListView.setOffsetRight(0f);
		mSwipeListView.setAnimationTime(200);
	}

	private void setListener() {
		mPullLinearLayout.setOnHeaderRefreshListener(this);
		mSwipeListView.setSwipeListViewListener(new SwipListListener());
	}

	public void refreashData() {
		getDataFromLocalHost();
	}

	private void getDataFromLocalHost() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the result goes to mHandler.
				List<CollectMessage> list = MXRDBManager.getInstance(mContext).selectCollectMessages(
						MXRDBManager.Tables.TABLE_COLLECT_MESSAGE, mUserID);
				System.out.println(list.size());

				mHandler.obtainMessage(100, list).sendToTarget();
			}
		}).start();
	}

	private class SwipListListener extends SwipeBaseListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			// position indexes mList, the same list the current adapter shows, so the two stay
			// aligned.
			CollectMessage m = mList.get(position);
			String myName = MXRDBManager.getInstance(mContext)
					.getLoginUserName();
			int AccountType = MXRDBManager.getInstance(mContext)
					.getLoginAccountType();
			startActivity(new Intent(mContext, MessagePushContentActivity.class)
					.putExtra(
							"MessageUrl",
							ConnectServer.getInstance().getFinalUrl(
									m.getCollectMessageUrl(), mUserID,
									String.valueOf(AccountType), myName)));
		}
	}

	@Override
	public void onItemBtnClickListener(View v, int position) {
		if (R.id.imgbtn_delete == v.getId()) {
			// Deletes by the item's collection ID, then reloads the whole list from the database
			// instead of removing the row locally.
			String[] str = { mList.get(position).getCollectMessageID() };
			MXRDBManager.getInstance(mContext).deleteCollection(str);
			refreashData();
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreashData();
	}
}
