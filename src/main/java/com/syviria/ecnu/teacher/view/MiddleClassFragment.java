/*
 * Shows a grid of StoreBook entries for one theme, filled from the server on the first load and
 * from the MXRDBManager cache after that, with pull-to-refresh to fetch again. A server fetch runs
 * on a new thread, replaces the cached table when it gets books, then posts back to mHandler,
 * which swaps in the result and sends DATA_UPDATE to draw either the grid or the no-content view.
 * mHttpStateType is set through setHttpState by the HttpCallbackInterface passed to ConnectServer,
 * and while it is GETTING a refresh does not start a second request. The host must be a
 * MainManageActivity, which supplies the loading dialog, the book detail navigation and isExist.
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

public class MiddleClassFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, HttpCallbackInterface {
	private PullToRefreshView mPullToRefreshView = null;
	private View mNoContentView = null;
	private GridView mGridview = null;
	private List<StoreBook> mListItems = null;
	private MainManageActivity mContext = null;
	private String mThemeID = null;
	/**
	 * The only message code mHandler acts on.
	 */
	private final int DATA_UPDATE = 1;
	private MXRConstant.HTTP_STATE_TYPE mHttpStateType = MXRConstant.HTTP_STATE_TYPE.UN_KNOW;
	/**
	 * True until the first getLatestBooks call: that call always goes to the network, and later
	 * calls try the database first.
	 */
	private boolean mIsFristAccess = true;

	public static MiddleClassFragment newInstance(String themeId) {
		Bundle b = new Bundle();
		b.putString("themeId", themeId);
		MiddleClassFragment mcf = new MiddleClassFragment();
		mcf.setArguments(b);
		return mcf;
	}

	public MiddleClassFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without a container no view is made, and the grid, refresh view and no-content view stay
		// null.
		if (container == null) {
			return null;
		}

		View modelItemLayout = inflater.inflate(
				R.layout.bookstore_class_item, container, false);

		mGridview = (GridView) modelItemLayout.findViewById(R.id.grid_view);
		mNoContentView = modelItemLayout.findViewById(R.id.tv_no_content);
		mPullToRefreshView = (PullToRefreshView) modelItemLayout
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		if (getArguments() != null) {
			mThemeID = getArguments().getString("themeId");
		}

		getLatestBooks();
		return modelItemLayout;
	}

	// PullToRefreshView的回调方法
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// With no network, or with a request already GETTING, the header spinner is just closed.
		if (!MethodUtil.getInstance().checkNetwork(mContext)) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else {
			if (mHttpStateType != MXRConstant.HTTP_STATE_TYPE.GETTING) {
				getMiddleClassBooksFromServer();
			} else {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}
	}

	/**
	 * Since && binds tighter than ||, this reloads when a non-empty theme differs from mThemeID,
	 * or when there is no data; for example, the same theme with 20 books loaded does nothing,
	 * while the same theme with an empty list reloads.
	 */
	public void refreshData(String themeId) {
		mPullToRefreshView.onHeaderRefreshComplete();

		// 主题未变且已有数据时不重复请求接口
		if (!TextUtils.isEmpty(themeId) && !themeId.equals(mThemeID)
				|| mListItems == null || mListItems.size() == 0) {
			mThemeID = themeId;
			// 如果切换主题，则需要重新获取书籍列表
			getLatestBooks();
		}
	}

	private void getLatestBooks() {
		// Cleared first, so cached rows are not added on top of stale ones.
		if (mListItems != null) {
			mListItems.clear();
		}

		if (mNoContentView != null && mNoContentView.getVisibility() == View.VISIBLE) {
			mNoContentView.setVisibility(View.GONE);
		}

		// 如果是第一次进入，则一直从网络获取数据
		if (mIsFristAccess) {
			// mListItems is null on the first pass, so the loading dialog shows and a fetch
			// starts; the flag is cleared either way.
			if (mListItems == null || mListItems.size() == 0) {
				mContext.showModelLoadingDialog();
				getMiddleClassBooksFromServer();
			}
			mIsFristAccess = false;
		} else {
			// 如果是第二次进入，检查数据库中是否有缓存，若有，从缓存获取。
			List<StoreBook> list = MXRDBManager.getInstance(mContext)
					.getMiddleClassBooks(mThemeID);

			if (list != null && list.size() > 0) {
				if (mListItems == null) {
					mListItems = new ArrayList<StoreBook>();
				}
				mListItems.addAll(list);
			}

			// With nothing cached, a fetch starts only with network and no request GETTING;
			// otherwise no DATA_UPDATE is sent from here.
			if (mListItems == null || mListItems.size() == 0) {
				if (MethodUtil.getInstance().checkNetwork(mContext)) {
					// 有网的情况下检查下请求状态
					if (mHttpStateType != MXRConstant.HTTP_STATE_TYPE.GETTING) {
						// 如果没有数据，弹进度框，从网络获取数据
						mContext.showModelLoadingDialog();
						getMiddleClassBooksFromServer();
					}
				}
			} else {
				// Cached books are drawn through the handler, the same path as a server result.
				mHandler.sendEmptyMessage(DATA_UPDATE);
			}
		}
	}

	private void getMiddleClassBooksFromServer() {
		// A null theme falls back to ALL. mListItems is replaced on the UI thread once the
		// background fetch finishes, and only if the theme has not changed meanwhile.
		if (mThemeID == null) {
			mThemeID = MXRConstant.ClassTheme.ALL;
		}
		// The requested theme is captured, so the post below can tell whether refreshData changed
		// mThemeID during the fetch; a stale result is dropped, but the current list is still
		// redrawn.
		final String themeId = mThemeID;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<StoreBook> books = ConnectServer.getInstance().getMiddleClassBooks(
						MiddleClassFragment.this, themeId);

				// The cached table is replaced only for a non-empty result, so a failed or empty
				// fetch keeps the old cache, though mListItems still becomes that null or empty
				// result and the no-content view shows.
				if (books != null && books.size() > 0) {
					// 先清空表
					MXRDBManager.getInstance(mContext)
							.deleteAllMiddleClassBooks();
					MXRDBManager.getInstance(mContext).saveMiddleClassBooks(
							books);
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (themeId.equals(mThemeID)) {
							mListItems = books;
						}
						mHandler.sendEmptyMessage(DATA_UPDATE);
					}
				});
			}
		}).start();
	}

	/**
	 * A Handler built with no looper argument is bound to the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			// While the host's isExist returns true, messages are dropped and nothing is redrawn.
			if (mContext.isExist()) {
				return;
			}

			if (msg.what == DATA_UPDATE) {
				mContext.dismissDialog();

				if (mListItems != null && mListItems.size() > 0) {
					// Only the first 1000 books are kept, as a subList view of the original list.
					if (mListItems.size() > 1000) {
						mListItems = mListItems.subList(0, 1000);
					}
					mNoContentView.setVisibility(View.GONE);
					mGridview.setVisibility(View.VISIBLE);
					mGridview.setAdapter(new BookStroeAdapter(mContext,
							mListItems));
					mGridview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Reads mListItems at click time, so the index matches the
									// adapter built from that same list.
									StoreBook data = mListItems.get(position);
									if (data != null) {
										mContext.goBookDetailActivity(data);
									}
								}
							});
				} else {
					mNoContentView.setVisibility(View.VISIBLE);
					mGridview.setVisibility(View.GONE);
				}
				// The refresh header closes whether or not any books arrived.
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		};
	};

	@Override
	public void setHttpState(MXRConstant.HTTP_STATE_TYPE state) {
		this.mHttpStateType = state;
	}
}
