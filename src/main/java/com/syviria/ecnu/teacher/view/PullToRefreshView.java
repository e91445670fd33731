/*
 * The header is the first child, with a negative top margin equal to its height, so it sits hidden
 * above the content; every state change moves that margin. A gesture is taken over only when it
 * drags downward past the slop while the content shows its top. Release then either locks the
 * header open at margin 0 and starts refreshing, or hides it again.
 */
package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新容器：包裹一个GridView或ListView(含SwipeListView)。内容处于顶部时向下拖动，
 * 顶部出现刷新头；拖过头部高度后松手即进入刷新状态并回调OnHeaderRefreshListener，
 * 调用onHeaderRefreshComplete()后刷新头收起。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private final LinearLayout mHeaderView;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final int mHeaderHeight;
	private AdapterView<?> mAdapterView = null;
	private OnHeaderRefreshListener mOnHeaderRefreshListener = null;
	private float mTouchSlop;
	private float mDownY;
	private boolean mRefreshing = false;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(HORIZONTAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setTextColor(Color.parseColor("#666666"));
		mHeaderText.setTextSize(14);
		mHeaderText.setPadding(mHeaderHeight / 6, 0, 0, 0);
		mHeaderText.setText("下拉刷新");
		mHeaderView.addView(mHeaderText);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first AdapterView child is taken as the content. If there is none, isContentAtTop
		// treats the content as always at the top.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/**
	 * 设置触发下拉所需的最小拖动距离(像素)
	 */
	public void setScrollSensitive(float sensitive) {
		mTouchSlop = sensitive;
	}

	/**
	 * 刷新结束，收起刷新头
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		setHeaderTopMargin(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN is only recorded, never intercepted, so the child still receives the
			// whole tap or scroll when no pull follows.
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return !mRefreshing && ev.getY() - mDownY > mTouchSlop && isContentAtTop();
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// When the gesture was taken over in onInterceptTouchEvent, this handler never sees
			// ACTION_DOWN. mDownY then holds the value stored there, so the drag distance below
			// includes the slop.
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// 拖动距离的一半作为刷新头露出的高度
			int margin = (int) Math.max(-mHeaderHeight, -mHeaderHeight + (event.getY() - mDownY) / 2);
			mHeaderText.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
			setHeaderTopMargin(margin);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
			// The decision uses the margin last set while moving, so releasing before the full
			// header is exposed cancels the pull.
			if (params.topMargin >= 0) {
				mRefreshing = true;
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText("正在刷新…");
				setHeaderTopMargin(0);
				if (mOnHeaderRefreshListener != null) {
					// The listener is called synchronously after the header is locked open. It has
					// to call onHeaderRefreshComplete at some point, because touches are refused
					// until then.
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			return true;
		default:
			return false;
		}
	}

	private boolean isContentAtTop() {
		if (mAdapterView == null || mAdapterView.getVisibility() != View.VISIBLE
				|| mAdapterView.getChildCount() == 0) {
			return true;
		}
		// The content counts as at the top only when its first item is visible and that item's top
		// is not above the list's top padding, that is, not partly scrolled away.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}
}
