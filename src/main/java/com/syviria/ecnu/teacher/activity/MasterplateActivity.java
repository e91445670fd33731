/*
 * Lists message templates grouped by downloaded book and returns the chosen template to the
 * caller. On start, a worker thread sends the comma-joined GUIDs of the downloaded books to the
 * server twice, once for the group names and once for the per-group templates. Once both arrive,
 * mHandler (what 100) builds an expandable list with every group open. Tapping a template fetches
 * its content on another thread; mHandler (what 105) then packs the title, text and picture
 * entries into the result intent and finishes.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.adapter.MasterplateAdapter;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.Tem;
import com.syviria.ecnu.teacher.model.TemplateList;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;

import java.util.ArrayList;
import java.util.List;

public class MasterplateActivity extends BaseActivity {
	private ExpandableListView mExpandableListView;
	private List<String> mPList = null;// 第一行数据
	private List<List<String>> mList = null;
	private List<List<String>> mList2 = null; 
	private MasterplateAdapter mMasterplateAdapter = null;
	/**
	 * Templates per group, indexed [group][child]; both the adapter and the child click handler
	 * read from it.
	 */
	private List<List<Tem>> tList=null;
	/**
	 * One entry per group; its book name becomes the group header.
	 */
	private List<TemplateList> teList=null;
	private List<Tem> tems=null;
	private Dialog mCurrentDialog = null;
	private ImageView mImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_masterplate);
		initView();
		setListener();
		getDataFromServer();
	}

	private void initView() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.elv_masterplate);
		mPList = new ArrayList<String>();
		mList = new ArrayList<List<String>>();
		mList2 = new ArrayList<List<String>>();
		mImageView=(ImageView) findViewById(R.id.iv_back);
	}

	private void setListener() {
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// The positions index tList directly, the same list handed to the adapter, so they
				// match the rows shown.
				String tmpId = String.valueOf(tList.get(groupPosition).get(childPosition).getTmpID());
				String tmpTitle=String.valueOf(tList.get(groupPosition).get(childPosition).getTmpTitle());
				getDataContentFromServer(tmpId, tmpTitle);
				return false;
			}
		});
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MasterplateActivity.this.finish();
			}
		});
	}

	/**
	 * Called from mHandler on the UI thread after both lists have loaded; it appends, so each call
	 * adds to what earlier calls built.
	 */
	private void changeType() {
		for (int i = 0; i < teList.size(); ++i) {
			mPList.add(teList.get(i).getmBookName());
		}
		if(tList!=null){
			for (int i = 0; i < tList.size(); ++i) {
				List<Tem> tem=tList.get(i);
				
				for (int j = 0;j<tem.size();j++) {
					List<String> list1 = new ArrayList<String>();
					List<String> list2 = new ArrayList<String>();
					list1.add(tem.get(j).getTmpTitle());
					list2.add(tem.get(j).getTmpNotice());
					mList.add(list1);
					mList2.add(list2);
				}
			}
		}
	}

	private void getDataFromServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both requests use the same book ID string; the list is shown only if both return
				// non-null, otherwise nothing is posted and the list stays empty.
				tList=ConnectServer.getInstance().getTemplateListSon(getBookIDString(getGUID()));
				teList=ConnectServer.getInstance().getTemplateList(getBookIDString(getGUID()));
				if(tList!=null&&teList!=null)
				mHandler.sendEmptyMessage(100);
			}
		}).start();
	}
	
	private List<String> getGUID(){
		List<Book> list=MXRDBManager.getInstance(this).getDownloadedBooks();
		List<String> gList=new ArrayList<String>();
		if(list!=null&&list.size()!=0){
			for(int i=0;i<list.size();i++){
				gList.add(list.get(i).getGUID());
			}
		}
		return gList;	
	}
	
	/**
	 * Joins with commas and drops the trailing one, so ["A","B"] gives "A,B"; with no downloaded
	 * books it returns null.
	 */
	private String getBookIDString(List<String> list){
		StringBuffer sb=new StringBuffer();
		if(list!=null&&list.size()!=0){
			for(int i=0;i<list.size();i++){
				sb.append(list.get(i));
				sb.append(",");
			}
			sb.deleteCharAt(sb.length()-1);
            return sb.toString();
		}else{
			return null;
		}
	}
	
	private void getDataContentFromServer(final String id,final String title){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Tem> result=ConnectServer.getInstance().getTemsContent(id, title);
				// A null result posts nothing, so the screen simply stays open.
				if(result!=null){
					mHandler.obtainMessage(105, result).sendToTarget();
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				changeType();
				mMasterplateAdapter = new MasterplateAdapter(
						MasterplateActivity.this, mPList, tList);
				mExpandableListView.setAdapter(mMasterplateAdapter);
				// Read right after setAdapter, before any group is expanded, so the count is the
				// number of groups.
				int groupCount = mExpandableListView.getCount();
				for (int i = 0; i < groupCount; i++) {
					mExpandableListView.expandGroup(i);
				}
			}
			if(msg.what==105){
				tems=(List<Tem>) msg.obj;
				Bundle bundle = new Bundle();  
				List<String> pics=new ArrayList<String>();
				for(int i=0;i<tems.size();i++){
				// The title key is rewritten on every pass, so the last template's title is the
				// one returned.
				bundle.putString("title", tems.get(i).getTmpTitle());
				if(tems.get(i).getTmpType()==1){
					// Type 1 is text; each "#n" in the stored content becomes a real line break.
					bundle.putString("contentStr", tems.get(i).getTmpContent().replaceAll("#n", "\n"));
				}else if(tems.get(i).getTmpType()==2){
					// Type 2 entries are collected in order as picture strings under "contentPic".
					pics.add(tems.get(i).getTmpContent());
					System.out.println(tems.get(i).getTmpContent());
				}
				bundle.putStringArrayList("contentPic", (ArrayList<String>) pics);
				}
				Intent intent = new Intent();    
				intent.putExtras(bundle);    
				// The caller receives title, contentStr and contentPic in the result extras;
				// contentStr is absent if no type 1 entry exists.
				setResult(RESULT_OK, intent);  
				MasterplateActivity.this.finish();
			}
		};
	};

	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing())
			mCurrentDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}
}
