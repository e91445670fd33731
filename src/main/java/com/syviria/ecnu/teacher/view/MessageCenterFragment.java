/*
 * Hosts the message center: a title bar and three tab buttons for received, sent and collected
 * messages, each backed by a child fragment placed in ll_msg_content. Every tab change sets
 * mFragmentType and calls setTabSelection, which hides the existing child fragments, adds the
 * selected one on first use or shows it again, and highlights its button. onResume switches to the
 * sent tab when the application's send flag is set. On the first visit a two-step highlight guide
 * is laid over the tab buttons and the write button.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.activity.MessageWriteActivity;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.util.HighLight;

public class MessageCenterFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the guide now showing so clearHeightLight can remove it; showGuideTwo replaces the
     * first guide's instance.
     */
    private HighLight  highLight;
	private MainManageActivity mContext 	= null;
	private ImageView 	mPersonnalCenter 	= null;
	private ImageView 	mWriteMessage 		= null;
	private Button 		mMessageReceived 	= null;
	private Button 		mMessagesent 		= null;
	private Button 		mMessageCollected 	= null;

	private MessageReceivedFragment mFragmentMessageReceived = null;
	private MessageSendFragment 	mFragmentMessageSend 	 = null;
	private MessageCollectionFragment mFragmentMessageCollection = null;
	/**
	 * Selected tab; setTabSelection reads it, so it must be set before each call.
	 */
	private MXRConstant.MESSAGE_CENTER_FRAGMENT_TYPE mFragmentType = MXRConstant.MESSAGE_CENTER_FRAGMENT_TYPE.MESSAGE_RECEIVED;

	private FragmentManager mFragmentManager 	 = null;
	/**
	 * Time of the last accepted click; onClick drops clicks less than 500 ms after it.
	 */
	private long mCurrentTime = 0;
	
	@Override
	public void onAttach(Activity activity) {
		mContext = (MainManageActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(container == null){
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_message_center, container, false);
		// initView must run first: it finds the buttons that setListener and showFunctionGuide
		// use, and it adds the received-tab fragment.
		initView(view);
		setListener();
		showFunctionGuide();
		
		return view;
	}
	
	@Override
	public void onResume() {
		// Every resume while getSendMsg returns true reopens the sent tab.
		if(((MXRApplication)mContext.getApplication()).getSendMsg()){
			jumpToSentMsg();
		}
		super.onResume();
		
	}
	
	private void initView(View view) {
		mPersonnalCenter 	= (ImageView) view.findViewById(R.id.img_titleview_left);
		mWriteMessage 		= (ImageView) view.findViewById(R.id.img_fm_titleview_right);
		mMessageReceived 	= (Button)    view.findViewById(R.id.btn_receive_msg);
		mMessagesent 		= (Button)    view.findViewById(R.id.btn_send_msg);
		mMessageCollected 	= (Button)    view.findViewById(R.id.btn_collection_msg);
		// Child fragments go through this fragment's own manager, so they follow its lifecycle
		// rather than the activity's.
		mFragmentManager 	= getChildFragmentManager();
		mFragmentType 		= MXRConstant.MESSAGE_CENTER_FRAGMENT_TYPE.MESSAGE_RECEIVED;
		setTabSelection();
	}


	private void showFunctionGuide(){
		 //添加高亮效果
		 SharedPreferences sharePrefrences = mContext.getSharedPreferences("ecnu", Activity.MODE_PRIVATE);
         // The flag is written false before the guide shows, so the guide appears only once until
         // the app's data is cleared, even if it is left early.
         boolean isFirst = sharePrefrences.getBoolean("isFirstInMessageCenter", true);
         if (isFirst == true) {
         	SharedPreferences.Editor editor = sharePrefrences.edit();
         	editor.putBoolean("isFirstInMessageCenter", false);
         	editor.commit();
         	// The guide waits for a layout pass because HighLight needs the buttons' measured
         	// positions; the listener removes itself so it fires once.
         	mMessageReceived.getViewTreeObserver().addOnGlobalLayoutListener(
         			new ViewTreeObserver.OnGlobalLayoutListener() {
         		@Override
         		public void onGlobalLayout() {
         			mMessageReceived.getViewTreeObserver()
         			.removeGlobalOnLayoutListener(this);
         			showGuideOne(); 
         		}
         	});
         }
	}
	
	
	private void showGuideOne(){	 
		 // Highlights the received and collected buttons over message_container; tapping the
		 // overlay moves on to showGuideTwo.
		 highLight = new HighLight(getActivity())
			      .anchor(getActivity().findViewById(R.id.message_container)) 
			      .setIntercept(true) 
			      .setShadow(false)  
			      .setIsNeedBorder(false)
			      .setBroderLineType(HighLight.BorderLineType.DASH_LINE)
			      .addHighLight(mMessageReceived, R.layout.message_center_guide_one, new HighLight.OnPosCallback() {  
			          @Override  
			          public void getPos(float rightMargin, float bottomMargin,  
			                  RectF rectF, HighLight.MarginInfo marginInfo) {  
			        	  // The tip's top-left corner sits at the button's bottom-left, so it
			        	  // hangs just below the button.
			        	  marginInfo.leftMargin = rectF.left;
			        	  marginInfo.topMargin = rectF.bottom;
			          }  
			      }).addHighLight(mMessageCollected, R.layout.message_center_guide_two, new HighLight.OnPosCallback() {  
			          @Override  
			          public void getPos(float rightMargin, float bottomMargin,  
			                  RectF rectF, HighLight.MarginInfo marginInfo) {  
			              // The right margin is an eighth of the button width, e.g. 20 px for a
			              // 160 px button, and the tip's top is level with the button's top.
			              marginInfo.rightMargin = rectF.width()/8;  
			            marginInfo.topMargin = rectF.top;
			          }  
			      }).setOnClickCallback(new HighLight.OnClickCallback() {  
			        @Override  
			        public void onClick() {  
			        	showGuideTwo();
			        }  
			      });  
			 
			 highLight.show(); 
	 }
	private void showGuideTwo() {
		highLight = new HighLight(getActivity())
	    .anchor(getActivity().findViewById(R.id.message_container)) 
	    .setIntercept(true) 
	    .setShadow(false)  
	    .setIsNeedBorder(false)
	    .setBroderLineType(HighLight.BorderLineType.DASH_LINE)
	    .addHighLight(mMessagesent, R.layout.message_center_guide_three, new HighLight.OnPosCallback() {  
	        @Override  
	        public void getPos(float rightMargin, float bottomMargin,  
	                RectF rectF, HighLight.MarginInfo marginInfo) {  
	      	  	// The left margin is a fifth of the button's left edge, e.g. 60 px when the button
	      	  	// starts at 300 px.
	      	  	marginInfo.leftMargin = rectF.left / 5;
	            marginInfo.topMargin = rectF.top;
	        }  
	    }).addHighLight(mWriteMessage, R.layout.message_center_guide_four, new HighLight.OnPosCallback() {  
	        @Override  
	        public void getPos(float rightMargin, float bottomMargin,  
	                RectF rectF, HighLight.MarginInfo marginInfo) {  
	            // The right margin takes the button's top coordinate and the top margin its
	            // bottom, putting the tip below the write button.
	            marginInfo.rightMargin = rectF.top;  
	            marginInfo.topMargin = rectF.bottom;  
	        }  
	    });
	    
	    highLight.show(); 
	}	
	/**
	 * Removes whichever guide highLight holds, if any.
	 */
	public void clearHeightLight(){
		if (highLight != null) {
			highLight.remove();
		}
		
	}
	
	
	
	
	private void setListener() {
		mPersonnalCenter.setOnClickListener(this);
		mWriteMessage.setOnClickListener(this);
		mMessageReceived.setOnClickListener(this);
		mMessagesent.setOnClickListener(this);
		mMessageCollected.setOnClickListener(this);
	}

	/**
	 * 根据mFragmentType来设置选中的tab页。
	 */
	private void setTabSelection() {
		// 开启一个Fragment事务
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Only the received and collected tabs refresh an existing fragment before showing it; the
		// sent tab is shown as it was.
		switch (mFragmentType) {
		case MESSAGE_RECEIVED:
			// 选中收到的消息tab时，改变按钮背景
			changeTopBtnBgOne();
			if (mFragmentMessageReceived == null) {
				// 如果MessageReceivedFragment为空，则创建一个并添加到界面上
				mFragmentMessageReceived = new MessageReceivedFragment();
				transaction.add(R.id.ll_msg_content, mFragmentMessageReceived);
			} else {
				mFragmentMessageReceived.refreshData();
				// 如果MessageReceivedFragment不为空，则直接将它显示出来
				transaction.show(mFragmentMessageReceived);
			}
			break;
		case MESSAGE_SEND:
			// 选中发送的消息tab时，改变按钮背景
			changeTopBtnBgTwo();
			if (mFragmentMessageSend == null) {
				// 如果MessageSendFragment为空，则创建一个并添加到界面上
				mFragmentMessageSend = new MessageSendFragment();
				transaction.add(R.id.ll_msg_content, mFragmentMessageSend);
			} else {
				// 如果MessageSendFragment不为空，则直接将它显示出来
				transaction.show(mFragmentMessageSend);
			}
			break;
		case MESSAGE_COLLECTION:
			// 选中收藏的消息tab时，改变按钮背景
			changeTopBtnBgThree();
			if (mFragmentMessageCollection == null) {
				// 如果MessageCollectionFragment为空，则创建一个并添加到界面上
				mFragmentMessageCollection = new MessageCollectionFragment();
				transaction.add(R.id.ll_msg_content, mFragmentMessageCollection);
			} else {
				mFragmentMessageCollection.refreashData();
				// 如果MessageCollectionFragment不为空，则直接将它显示出来
				transaction.show(mFragmentMessageCollection);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss does not throw when called after the host's state was saved; the
		// change can then be lost if that state is restored.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Each changeTopBtnBg method gives one button the selected background and the other two the
	 * alpha one, so exactly one tab looks selected.
	 */
	private void changeTopBtnBgOne(){
		mMessageReceived.setBackgroundResource(R.drawable.select_btn_msg_bg);
		mMessagesent.setBackgroundResource(R.drawable.alpha);
		mMessageCollected.setBackgroundResource(R.drawable.alpha);
	}
	
	private void changeTopBtnBgTwo(){
		mMessageReceived.setBackgroundResource(R.drawable.alpha);
		mMessagesent.setBackgroundResource(R.drawable.select_btn_msg_bg);
		mMessageCollected.setBackgroundResource(R.drawable.alpha);
	}
	
	private void changeTopBtnBgThree(){
		mMessageReceived.setBackgroundResource(R.drawable.alpha);
		mMessagesent.setBackgroundResource(R.drawable.alpha);
		mMessageCollected.setBackgroundResource(R.drawable.select_btn_msg_bg);
	}
	
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mFragmentMessageReceived != null) {
			transaction.hide(mFragmentMessageReceived);
		}
		if (mFragmentMessageSend != null) {
			transaction.hide(mFragmentMessageSend);
		}
		if (mFragmentMessageCollection != null) {
			transaction.hide(mFragmentMessageCollection);
		}
	}

	/**
	 * Returns to the received tab and refreshes its fragment if it already exists.
	 */
	public void refreashData() {
		mFragmentType = MXRConstant.MESSAGE_CENTER_FRAGMENT_TYPE.MESSAGE_RECEIVED;
		setTabSelection();
	}
	
	public void jumpToSentMsg(){
		mFragmentType = MXRConstant.MESSAGE_CENTER_FRAGMENT_TYPE.MESSAGE_SEND;
		setTabSelection();
	}
	
	@Override
	public void onClick(View v) {
			
		// Debounce: after a click accepted at 1000 ms, a click at 1300 ms is ignored and one at
		// 1600 ms goes through. The time is stored before the null check.
		if(System.currentTimeMillis() - mCurrentTime < 500L){
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		
		if(v == null){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_receive_msg:
			mFragmentType = MXRConstant.MESSAGE_CENTER_FRAGMENT_TYPE.MESSAGE_RECEIVED;
			setTabSelection();
			break;
		case R.id.btn_send_msg:
			mFragmentType = MXRConstant.MESSAGE_CENTER_FRAGMENT_TYPE.MESSAGE_SEND;
			setTabSelection();
			break;
		case R.id.btn_collection_msg:
			mFragmentType = MXRConstant.MESSAGE_CENTER_FRAGMENT_TYPE.MESSAGE_COLLECTION;
			setTabSelection();
			break;
		// Opens MessageWriteActivity; ids with no case, such as the left title image, do nothing
		// here.
		case R.id.img_fm_titleview_right:
			startActivity(new Intent(mContext, MessageWriteActivity.class));
			break;
		default:
			break;
		}
	}

}
