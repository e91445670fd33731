/*
 * Shows a grid of books for one theme, loaded either from the server on a background thread or
 * from the local database cache, with pull-to-refresh. onCreateView starts the first load, which
 * goes to the server. Later loads from refreshData read the database first and fall back to the
 * server when it has nothing. Each server reply and each non-empty database read ends by sending
 * DATA_UPDATE to mHandler, which switches between the grid and the empty view, binds the adapter
 * and stops the refresh spinner.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.graphics.RectF;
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
import com.syviria.ecnu.teacher.util.HighLight;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class SmallClassFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, HttpCallbackInterface {
	private PullToRefreshView mPullToRefreshView = null;
	private GridView mGridview = null;
	private View mNoContentView = null;
	private List<StoreBook> mListItems = null;
	private String mThemeID = null;
	private MainManageActivity mContext = null;
	/**
	 * Last request state reported through setHttpState. While it is GETTING, pull-to-refresh and
	 * the database fallback do not start another server fetch.
	 */
	private MXRConstant.HTTP_STATE_TYPE mHttpStateType = MXRConstant.HTTP_STATE_TYPE.UN_KNOW;
	/**
	 * Set in onCreateView and cleared by the first load, so each newly created view's first load
	 * goes to the server rather than the cache.
	 */
	private boolean mIsFristAccess = false;

	private final int DATA_UPDATE = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			// Updates are dropped whenever the host activity's isExist() reports true.
			if (mContext.isExist()) {
				return;
			}
			switch (msg.what) {
			case DATA_UPDATE:
				mContext.dismissDialog();
				if (mListItems == null || mListItems.size() <= 0) {
					mNoContentView.setVisibility(View.VISIBLE);
					mGridview.setVisibility(View.GONE);
				}
				else {
					// Only the first 1000 books are kept, e.g. a reply of 1200 books shows 1000.
					if (mListItems.size() > 1000) {
						mListItems = mListItems.subList(0, 1000);
					}
					mNoContentView.setVisibility(View.GONE);
					mGridview.setVisibility(View.VISIBLE);
					BookStroeAdapter adapter = new BookStroeAdapter(mContext, mListItems);
					mGridview.setAdapter(adapter);
					mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				        @Override
				        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				        	// The position indexes the same list handed to the adapter, so it
				        	// matches the clicked cell.
				        	StoreBook it = mListItems.get(position);
				        	if (it != null) {
				        		mContext.goBookDetailActivity(it);
				        	}
				        }
				    });
				}
				// Runs on both the empty and the filled path, so any pull-to-refresh spinner ends.
				mPullToRefreshView.onHeaderRefreshComplete();
			default:
				break;
			}
		}
	};

	public static SmallClassFragment newInstance(String themeID) {
		Bundle b = new Bundle();
		b.putString("themeId", themeID);
		SmallClassFragment f = new SmallClassFragment();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a MainManageActivity; any other activity throws
		// ClassCastException here.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
            return null;
        }
		mIsFristAccess = true;
		View parentView = inflater.inflate(R.layout.bookstore_class_item, container, false);
		mNoContentView = parentView.findViewById(R.id.tv_no_content);
		mPullToRefreshView = (PullToRefreshView) parentView.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mGridview = (GridView)parentView.findViewById(R.id.grid_view);
		if (getArguments() != null) {
			mThemeID = getArguments().getString("themeId");
		}
		getSmallClassBooks();
		return parentView;
	}
	
	/**
	 * Highlights the cover of the first book in the grid as a guide step.
	 */
	public void showGuideTwo() {
		if (mGridview != null) {
			// getChildAt(0) is the first visible cell; if the grid has no cells yet, nothing is
			// highlighted.
			View view = mGridview.getChildAt(0);
			if (view != null) {
				View ivBookCover = view.findViewById(R.id.iv_book_store_cover);
				new HighLight(mContext).anchor(mContext.findViewById(R.id.bookstore_container)).setIntercept(true)
						.setShadow(false).setIsNeedBorder(false).setBroderLineType(HighLight.BorderLineType.DASH_LINE)
						.addHighLight(ivBookCover, R.layout.bookstore_guide_three, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
						// Places the guide at the cover's left edge, with its top at twice the
						// cover's right edge, e.g. a cover from x 40 to 200 gives left 40 and top
						// 400.
						marginInfo.leftMargin = rectF.left;
						marginInfo.topMargin = rectF.right*2;
					}
				}).show();
			}
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// If the network is down or a request is in progress, the spinner is stopped at once so it
		// does not keep spinning.
		if (MethodUtil.getInstance().checkNetwork(mContext) && mHttpStateType != MXRConstant.HTTP_STATE_TYPE.GETTING) {
			getSmallClassBooksFromServer();
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}
	
	/**
	 * Reloads the books when the theme changes or nothing is loaded yet.
	 */
	public void refreshData(String themeID) {
		mPullToRefreshView.onHeaderRefreshComplete();
		// && binds before ||, so this reloads when a non-empty theme differs from the current one,
		// or when nothing is loaded. In that second case an empty themeID also replaces mThemeID.
		if (!TextUtils.isEmpty(themeID) && !themeID.equals(mThemeID) || mListItems == null || mListItems.size() == 0) {
			mThemeID = themeID;
			getSmallClassBooks();
		}
	}
	
	/**
	 * Fetches the books from the server and caches them in the database.
	 */
	private void getSmallClassBooksFromServer() {
		if (mThemeID == null) {
			mThemeID = MXRConstant.ClassTheme.ALL;
		}
		// Captured so the reply can be compared with whatever theme is current when it arrives.
		final String themeID = mThemeID;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<StoreBook> books = ConnectServer.getInstance().getSmallClassBooks(SmallClassFragment.this, themeID);
				// The cache is replaced only on a non-empty reply, so a failed or empty fetch
				// keeps the old rows.
				if (books != null && books.size() > 0) {
					MXRDBManager.getInstance(mContext).deleteAllSmallClassBooks();
					MXRDBManager.getInstance(mContext).saveSmallClassBooks(mContext, books);
				}
				// Posted to mHandler so mListItems is assigned on the same thread that handles
				// DATA_UPDATE and builds the grid.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Books of a theme that is no longer shown do not replace the current list.
						if (themeID.equals(mThemeID)) {
							mListItems = books;
						}
						mHandler.sendEmptyMessage(DATA_UPDATE);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Loads the books: from the server on first access, otherwise from the
	 * database, falling back to the server when the database has none.
	 */
	private void getSmallClassBooks() {
		if (mListItems != null) {
			mListItems.clear();
		}
		if (mNoContentView != null && mNoContentView.getVisibility() == View.VISIBLE) {
			mNoContentView.setVisibility(View.GONE);
		}
		// The list was cleared just above, so the empty check inside always holds on first access.
		if (mIsFristAccess) {
			if (mListItems == null || mListItems.size() == 0) {
				mContext.showModelLoadingDialog();
				getSmallClassBooksFromServer();
			}
			mIsFristAccess = false;
		} else {
			List<StoreBook> storeBooks = MXRDBManager.getInstance(mContext).getSmallClassBooks(mThemeID);
			if (storeBooks != null && storeBooks.size() > 0) {
				if (mListItems == null) {
					mListItems = new ArrayList<StoreBook>();
				}
				mListItems.addAll(storeBooks);
			}
			if (mListItems == null || mListItems.size() == 0) {
				// With no cached rows, the server is tried only when online and idle. Otherwise no
				// DATA_UPDATE is sent and the empty view stays hidden.
				if (MethodUtil.getInstance().checkNetwork(mContext) && mHttpStateType != MXRConstant.HTTP_STATE_TYPE.GETTING) {
					mContext.showModelLoadingDialog();
					getSmallClassBooksFromServer();
				}
			} else {
				mHandler.sendEmptyMessage(DATA_UPDATE);
			}
		}
	}

	@Override
	public void setHttpState(MXRConstant.HTTP_STATE_TYPE httpStateType) {
		mHttpStateType = httpStateType;
	}
}
