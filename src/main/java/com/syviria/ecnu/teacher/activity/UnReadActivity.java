/*
 * Lists the parents who have not read one of the teacher's messages, the one at the "position"
 * extra. getUnreadList fetches the user's messages on a background thread, removes those whose IDs
 * are recorded locally as deleted, takes the unread parents of the message at that position, and
 * signals mHandler. The handler closes the loading dialog and, on success, fills the list view.
 * The loading, phone and SMS dialogs share the single mCurrentDialog slot, so opening one closes
 * the one before it.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.adapter.UnReadListAdapter;
import com.syviria.ecnu.teacher.model.MyMessage;
import com.syviria.ecnu.teacher.model.ParentDetail;
import com.syviria.ecnu.teacher.model.UnreadParents;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.view.ShowSendMsgDialog;
import com.syviria.ecnu.teacher.view.ShowUnReadListPhoneDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *  家长未读界面
 *  1.加载存在未读列表
 *  2.显示信息
 *  3.加载未读家长信息
 *  
 */
public class UnReadActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Holds the messages after locally deleted ones are removed; the position extra indexes this
	 * filtered list.
	 */
	private List<MyMessage> mTList = null;
	private List<UnreadParents> mUnreadlist = null;
	private ListView mListView = null;
	private Dialog mCurrentDialog = null;
	/**
	 * These codes are sent to mHandler as empty messages; only their what values matter.
	 */
	private static final int GET_UNREAD_LIST_SUC = 1; 
	private static final int GET_UNREAD_LIST_FAILED = -1; 
	private UnReadListAdapter mUnReadListAdapter = null;
	private ImageView mBackBtn = null;
	/**
	 * Without a "userID" extra, getUnreadList returns at once and the list stays empty, with no
	 * loading dialog.
	 */
	private String mUserID = null;
	private int mPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reword_layout);		
        Bundle bundle = getIntent().getExtras();
       if (bundle != null) {
    	   mUserID = bundle.getString("userID");
    	   mPosition = bundle.getInt("position");
       }
		initView();
		setListener();
		getUnreadList(mPosition);

	}
	
	/**
	 * 加载控件
	 */
	private void initView(){
		mListView = (ListView)findViewById(R.id.lv_reword);
		mBackBtn = (ImageView)findViewById(R.id.iv_back);
		
	}
	
	/**
	 * 设置监听事件
	 */
	private void setListener(){
		mBackBtn.setOnClickListener(this);
	}
	
	/**
	 * 显示电话弹出框
	 * @param uParents
	 */
	public void showPhoneDialog(List<ParentDetail> uParents) {
		// A null or empty parent list opens nothing and leaves the current dialog in place.
		if (uParents == null || uParents.size() == 0) {
			return;
		}

		dismissDialog();
		mCurrentDialog = new ShowUnReadListPhoneDialog(this, uParents);
		mCurrentDialog.show();
	}
	
	/**
	 * 显示短信弹出框
	 * @param uParents
	 */
	public void showSendMsgDialog(List<ParentDetail> uParents) {
		if (uParents == null || uParents.size() == 0) {
			return;
		}
		dismissDialog();
		mCurrentDialog = new ShowSendMsgDialog(this, uParents);
		mCurrentDialog.show();
	}	
	
	/**
	 * 显示加载框
	 */
	public void showLoadingDialog() {
		// The loading dialog replaces any current dialog; mHandler closes it on both success and
		// failure.
		dismissDialog();
		mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(UnReadActivity.this,
							getString(R.string.loading_message));
	}
	
	/**
	 * 关闭弹出框
	 */
	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}		
	
	/**
	 * 获取未读列表
	 * @param position 消息在列表中的位置
	 */
	public void getUnreadList(final int position){
		if (mUserID == null) {
			return;
		} else {
			showLoadingDialog();
			new Thread(new Runnable() {			
				@Override
				public void run() {
					mTList = ConnectServer.getInstance().getMyMessages(mUserID);
					if (mTList != null && mTList.size() != 0) {
						List<MyMessage> mTemp = new ArrayList<MyMessage>();
						// Message IDs the user deleted on this device are compared with equals
						// against each fetched message's ID.
						List<String> deleteMessageID = MXRDBManager.getInstance(UnReadActivity.this).
								selectDeleteMsg(mUserID);
						for (int i = 0;i < deleteMessageID.size();i++) {
							for (int m = 0;m < mTList.size();m++) {
								if (mTList.get(m).getMyMessageID().equals(deleteMessageID.get(i))) {
									mTList.remove(m);
								}
							}
						}
					}
					
					if (mTList != null && mTList.size() != 0) {
						// The position counts within the filtered list: with five messages and the
						// one at index 1 deleted, position 2 picks the message that was originally
						// at index 3.
						mUnreadlist = mTList.get(position).getmUnreadParents();
						mHandler.sendEmptyMessage(GET_UNREAD_LIST_SUC);
					}else {
						mHandler.sendEmptyMessage(GET_UNREAD_LIST_FAILED);
					}
				}
			}).start();
		}
	}	
		

	/** 
	 * 处理网络数据 
	 * */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// On success, a new adapter is built from the unread parents; if the list view or the
			// parent list is null, only the loading dialog is closed.
			if (msg.what == GET_UNREAD_LIST_SUC) {
				dismissDialog();
				if (mListView != null && mUnreadlist != null) {
					mUnReadListAdapter = new UnReadListAdapter(UnReadActivity.this, mUnreadlist);
					mListView.setAdapter(mUnReadListAdapter);
				}
			}
			// On failure, only the loading dialog closes, and the list keeps whatever it showed
			// before.
			if (msg.what == GET_UNREAD_LIST_FAILED) {
				dismissDialog();
			}else {
				return;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		}
		
	}

}
