/*
 * Works in the parent's coordinates. ACTION_DOWN records the raw pointer position, the current
 * bounds and the edges under the finger. Each ACTION_MOVE rebuilds the bounds from those start
 * values plus the total raw delta, clamps them to the parent and the minimum size, and writes them
 * back through applyBounds as margins and size. During the gesture the parent is told not to
 * intercept, so a scrolling container cannot take over the drag.
 */
package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * DragView中可移动、可缩放的标记框：手指拖动时移动，按住边缘拖动时改变大小。
 * 位置和大小通过父布局(RelativeLayout)中的LayoutParams(margin、宽高)保存。
 */
public class MoveLayout extends RelativeLayout {

	private static final int EDGE_LEFT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_RIGHT = 4;
	private static final int EDGE_BOTTOM = 8;

	private int mIdentity;
	private int mMinWidth = 180;
	private int mMinHeight = 120;
	private boolean mFixedSize = false; // true时只能移动，不能缩放
	private int mViewWidth, mViewHeight; // 父布局(DragView)的大小
	private int mEdges; // 本次触摸所按住的边
	private float mDownX, mDownY;
	private int mStartLeft, mStartTop, mStartRight, mStartBottom;
	private final int mEdgeSize;

	public MoveLayout(Context context) {
		super(context);
		mEdgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
	}

	/** 子View默认铺满标记框 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setMinWidth(int min) {
		mMinWidth = min;
	}

	public void setMinHeight(int min) {
		mMinHeight = min;
	}

	public void setFixedSize(boolean fixedSize) {
		mFixedSize = fixedSize;
	}

	public void setIdentity(int identity) {
		mIdentity = identity;
	}

	public int getIdentity() {
		return mIdentity;
	}

	/** 设置可移动的区域（父布局的宽高） */
	public void setViewWidthHeight(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int parentW = mViewWidth;
		int parentH = mViewHeight;
		// If setViewWidthHeight was never called, or was given a zero size, the parent's current
		// size is used as the limit instead.
		if ((parentW <= 0 || parentH <= 0) && getParent() instanceof View) {
			parentW = ((View) getParent()).getWidth();
			parentH = ((View) getParent()).getHeight();
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mStartLeft = getLeft();
			mStartTop = getTop();
			mStartRight = getRight();
			mStartBottom = getBottom();
			mEdges = 0;
			if (!mFixedSize) {
				// 边缘区域不超过宽高的四分之一，保证中间总能拖动
				int edgeX = Math.min(mEdgeSize, getWidth() / 4);
				int edgeY = Math.min(mEdgeSize, getHeight() / 4);
				float x = event.getX();
				float y = event.getY();
				// A corner sets two bits. Take a 200x100 box with a 48px band (24dp at density 2):
				// edgeX = min(48, 50) = 48 and edgeY = min(48, 25) = 25. A touch at (10, 90) then
				// sets EDGE_LEFT and EDGE_BOTTOM, since 10 < 48 and 90 > 100 - 25.
				if (x < edgeX) {
					mEdges |= EDGE_LEFT;
				} else if (x > getWidth() - edgeX) {
					mEdges |= EDGE_RIGHT;
				}
				if (y < edgeY) {
					mEdges |= EDGE_TOP;
				} else if (y > getHeight() - edgeY) {
					mEdges |= EDGE_BOTTOM;
				}
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Deltas come from raw screen coordinates because getX/getY are relative to this view,
			// and this view moves during the drag.
			int dx = (int) (event.getRawX() - mDownX);
			int dy = (int) (event.getRawY() - mDownY);
			int left = mStartLeft, top = mStartTop, right = mStartRight, bottom = mStartBottom;
			if (mEdges == 0) {
				// 整体移动，限制在父布局内
				int w = right - left;
				int h = bottom - top;
				// Math.max(0, ...) keeps the upper bound valid when the box is larger than the
				// parent; the box then stays pinned at the left or top edge.
				left = clamp(mStartLeft + dx, 0, Math.max(0, parentW - w));
				top = clamp(mStartTop + dy, 0, Math.max(0, parentH - h));
				right = left + w;
				bottom = top + h;
			} else {
				if ((mEdges & EDGE_LEFT) != 0) {
					// The opposite edge keeps its start value, and the minimum size is enforced
					// against it. For example, with left 100, right 400 and a minimum width of
					// 180, the left edge can move right only as far as 220.
					left = clamp(mStartLeft + dx, 0, mStartRight - mMinWidth);
				}
				if ((mEdges & EDGE_RIGHT) != 0) {
					right = clamp(mStartRight + dx, mStartLeft + mMinWidth, parentW > 0 ? parentW : Integer.MAX_VALUE);
				}
				if ((mEdges & EDGE_TOP) != 0) {
					top = clamp(mStartTop + dy, 0, mStartBottom - mMinHeight);
				}
				if ((mEdges & EDGE_BOTTOM) != 0) {
					bottom = clamp(mStartBottom + dy, mStartTop + mMinHeight, parentH > 0 ? parentH : Integer.MAX_VALUE);
				}
			}
			applyBounds(left, top, right, bottom);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * When the range is empty (max < min), the lower bound wins. This keeps the minimum size even
	 * if the box then runs past the parent.
	 */
	private static int clamp(int value, int min, int max) {
		if (max < min) {
			return min;
		}
		return Math.max(min, Math.min(max, value));
	}

	private void applyBounds(int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof RelativeLayout.LayoutParams) {
			// 新加的标记框是居中的，移动后改用margin定位
			((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		}
		if (lp instanceof MarginLayoutParams) {
			MarginLayoutParams mlp = (MarginLayoutParams) lp;
			mlp.leftMargin = left;
			mlp.topMargin = top;
			// Right and bottom margins are zeroed so that the position comes only from the
			// left/top margins plus the explicit width and height.
			mlp.rightMargin = 0;
			mlp.bottomMargin = 0;
			mlp.width = right - left;
			mlp.height = bottom - top;
			setLayoutParams(mlp);
		}
	}
}
