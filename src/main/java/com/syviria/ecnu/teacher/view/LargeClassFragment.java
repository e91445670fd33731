/*
 * Shows a theme's large-class books in a pull-to-refresh grid, or a no-content view when there are
 * none. getPopularBooks fetches from the server on its first call and later reads the theme's
 * books from the local database, fetching only when that yields nothing.
 * getLargeClassBooksFromServer runs the request on a worker thread, refreshes the database cache
 * and posts the result to mHandler, whose DATA_UPDATE message renders mListItems. A GETTING value
 * in mHttpStateType, stored through setHttpState, blocks new fetches.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.adapter.BookStroeAdapter;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.HttpCallbackInterface;
import com.syviria.ecnu.teacher.model.StoreBook;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class LargeClassFragment extends Fragment implements
										PullToRefreshView.OnHeaderRefreshListener, HttpCallbackInterface{
	
	private PullToRefreshView mPullToRefreshView = null;
	private GridView mGridview = null;
	private View mNoContentView = null;
	private List<StoreBook> mListItems = null;
	private String mThemeID = null;
	
	private MainManageActivity mContext = null;
	
	private final int DATA_UPDATE = 1;
	
	/**
	 * The theme travels in the fragment arguments, and onCreateView reads it back into mThemeID; a
	 * null theme later falls back to MXRConstant.ClassTheme.ALL when fetching.
	 */
	public static LargeClassFragment newInstance(String themeId){
		Bundle bundle = new Bundle();
		bundle.putString("themeId", themeId);
		LargeClassFragment fragment = new LargeClassFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainManageActivity, or this cast throws ClassCastException.
		mContext = (MainManageActivity)activity;
		super.onAttach(activity);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(container == null){
			return null;
		}
		View view = inflater.inflate(R.layout.bookstore_class_item, container, false);
		mGridview = (GridView)view.findViewById(R.id.grid_view);
		mNoContentView = view.findViewById(R.id.tv_no_content);
		mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		
		Bundle bundle = getArguments();
		if(bundle != null){
			mThemeID = bundle.getString("themeId");
		}
		getPopularBooks();
		return view;
	}
	
	@Override
	public void setHttpState(MXRConstant.HTTP_STATE_TYPE state) {
		mHttpStateType = state;
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// When offline or while a request is in flight, the header is closed at once, because no
		// DATA_UPDATE will come to close it.
		if(MethodUtil.getInstance().checkNetwork(mContext) && 
				(mHttpStateType != MXRConstant.HTTP_STATE_TYPE.GETTING)){
			getLargeClassBooksFromServer();
		}else{
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}


	private MXRConstant.HTTP_STATE_TYPE mHttpStateType = MXRConstant.HTTP_STATE_TYPE.UN_KNOW;
	/**
	 * Reloads only when a non-empty theme differs from the current one or nothing is loaded. With
	 * theme A shown, refreshData("B") switches to B and reloads, while refreshData("") or
	 * refreshData("A") with books listed only closes the header.
	 */
	public void refreshData(String themeId) {
		mPullToRefreshView.onHeaderRefreshComplete();
		if ((!TextUtils.isEmpty(themeId) && !themeId.equals(mThemeID))
				|| mListItems == null || mListItems.size() == 0) {
			if (!TextUtils.isEmpty(themeId)) {
				mThemeID = themeId;
			}
			getPopularBooks();
		}
	}
	
	private void getLargeClassBooksFromServer(){
		if(mThemeID == null){
			mThemeID = MXRConstant.ClassTheme.ALL;
		}
		// The theme is copied into a final local so the posted check compares against the theme
		// this request was made for, even if mThemeID changes meanwhile.
		final String themeId = mThemeID;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<StoreBook> books = ConnectServer.getInstance().getLargeClassBooks(LargeClassFragment.this, themeId);
				// The cache is replaced only on a non-empty result, so a null or empty response
				// leaves the stored books in place.
				if(books != null && books.size() > 0){
					MXRDBManager.getInstance(mContext).deleteAllLargeClassBooks();
					MXRDBManager.getInstance(mContext).saveLargeClassBooks(books);
				}
				// The list is swapped on mHandler's thread, the one that renders it, so
				// handleMessage never reads it mid-assignment. DATA_UPDATE is still sent for a
				// stale theme and redraws the current list.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Books of a theme that is no longer shown do not replace the current list.
						if(themeId.equals(mThemeID)){
							mListItems = books;
						}
						mHandler.sendEmptyMessage(DATA_UPDATE);
					}
				});
			}
		}).start();
	}
	
	private boolean mIsFristAccess = true;
	private void getPopularBooks(){
		if(mListItems != null){
			mListItems.clear();
		}
		if(mNoContentView != null && mNoContentView.getVisibility() == View.VISIBLE){
			mNoContentView.setVisibility(View.GONE);
		}
		// The first call always goes to the server behind the loading dialog; later calls try the
		// database first.
		if(mIsFristAccess){
			if(mListItems == null || mListItems.size() == 0){
				mContext.showModelLoadingDialog();
				getLargeClassBooksFromServer();
			}
			mIsFristAccess = false;
		}else{
			List<StoreBook> books = MXRDBManager.getInstance(mContext).getLargeClassBooks(mThemeID);
			if(books != null && books.size() > 0){
				if(mListItems == null){
					mListItems = new ArrayList<StoreBook>();
				}
				mListItems.addAll(books);
			}

			// With nothing cached, a fetch starts only when online and idle; otherwise no
			// DATA_UPDATE is sent and the grid is left as it is.
			if(mListItems == null || mListItems.size() == 0){
				if(MethodUtil.getInstance().checkNetwork(mContext) && 
						(mHttpStateType != MXRConstant.HTTP_STATE_TYPE.GETTING)){
					mContext.showModelLoadingDialog();
					getLargeClassBooksFromServer();
				}
			}else{
				mHandler.sendEmptyMessage(DATA_UPDATE);
			}
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg == null){
				return;
			}
			// Messages are dropped whenever the host's isExist() returns true.
			if(mContext.isExist()){
				return;
			}
			switch (msg.what) {
			case DATA_UPDATE:
				mContext.dismissDialog();
				if(mListItems != null && mListItems.size() > 0){
					// Caps the grid at 1000 books: for 1200 results subList keeps positions 0 to
					// 999, and the click listener indexes that same list.
					if(mListItems.size() > 1000){
						mListItems = mListItems.subList(0, 1000);
					}
					mNoContentView.setVisibility(View.GONE);
					mGridview.setVisibility(View.VISIBLE);
					mGridview.setAdapter(new BookStroeAdapter(mContext, mListItems));
					mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override@SuppressWarnings("all")
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							StoreBook item = mListItems.get(position);
							if(item != null){
								mContext.goBookDetailActivity(item);
							}
							
						}
					});
				}else{
					mNoContentView.setVisibility(View.VISIBLE);
					mGridview.setVisibility(View.GONE);
				}
				// Closes the header for every DATA_UPDATE, ending any refresh started in
				// onHeaderRefresh.
				mPullToRefreshView.onHeaderRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
}
