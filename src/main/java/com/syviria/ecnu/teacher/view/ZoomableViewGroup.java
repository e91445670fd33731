package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可缩放、可拖动的页面容器（阅读页的页面图片与UGC按钮层）。
 * <p>
 * Lays out its children like a FrameLayout and draws all of them with one common zoom and pan,
 * so the page image and the button layer stay aligned. Pinch zoom and panning work only while
 * touch is enabled (full screen). Every touch that no child (a UGC button) takes is fed to the
 * gesture detector set by the host, enabled or not, so tap, double tap and fling always reach it.
 */
public class ZoomableViewGroup extends FrameLayout {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;

	private GestureDetector mGestureDetector = null;
	private ScaleGestureDetector mScaleDetector = null;
	private boolean mIsTouchEnabled = false;
	// 页面图片左右两侧的留白宽度，拖动边界据此计算
	private int mLeftMargin = 0;

	private float mScale = MIN_SCALE;
	private float mTranslateX = 0;
	private float mTranslateY = 0;
	private float mLastX = 0, mLastY = 0;
	private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
	// 当前手势是否由子控件（按钮）处理
	private boolean mChildHandling = false;

	public ZoomableViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZoomableViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// A double tap toggles full screen, so double-tap-and-drag must not zoom.
		mScaleDetector.setQuickScaleEnabled(false);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	public void setLeftMargin(int leftMargin) {
		mLeftMargin = leftMargin < 0 ? 0 : leftMargin;
		clampTranslation();
		applyTransform();
	}

	public void setIsTouchEnabled(boolean isTouchEnabled) {
		mIsTouchEnabled = isTouchEnabled;
	}

	public boolean isMinScale() {
		return mScale <= MIN_SCALE + 0.001f;
	}

	/**
	 * 恢复原始大小和位置
	 */
	public void resetZoomableView() {
		mScale = MIN_SCALE;
		mTranslateX = 0;
		mTranslateY = 0;
		applyTransform();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		clampTranslation();
		applyTransform();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_DOWN) {
			// Neither this view nor its page image is clickable, so a handled DOWN means a button
			// took the gesture; it is then left to the button alone.
			mChildHandling = handled;
		}
		if (!mChildHandling) {
			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(ev);
			}
			if (mIsTouchEnabled) {
				mScaleDetector.onTouchEvent(ev);
				handlePan(ev);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChildHandling = false;
		}
		// Keeps receiving the rest of the gesture even though nothing below consumed the DOWN.
		return true;
	}

	private void handlePan(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(mActivePointerId);
			if (index < 0) {
				break;
			}
			float x = ev.getX(index);
			float y = ev.getY(index);
			if (!mScaleDetector.isInProgress() && !isMinScale()) {
				mTranslateX += x - mLastX;
				mTranslateY += y - mLastY;
				clampTranslation();
				applyTransform();
			}
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			int index = ev.getActionIndex();
			if (ev.getPointerId(index) == mActivePointerId) {
				// The remaining finger carries on the pan from where it is.
				int newIndex = index == 0 ? 1 : 0;
				mActivePointerId = ev.getPointerId(newIndex);
				mLastX = ev.getX(newIndex);
				mLastY = ev.getY(newIndex);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		default:
			break;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float newScale = mScale * detector.getScaleFactor();
			newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
			// The point under the fingers' focus stays where it is on screen.
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			mTranslateX = focusX - (focusX - mTranslateX) * newScale / mScale;
			mTranslateY = focusY - (focusY - mTranslateY) * newScale / mScale;
			mScale = newScale;
			clampTranslation();
			applyTransform();
			return true;
		}
	}

	/**
	 * Keeps the page on screen. The page spans the height and the width less mLeftMargin on each
	 * side: once zoomed wider than the view its edges may not come inside the view, and while
	 * narrower it stays centred.
	 */
	private void clampTranslation() {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		float pageLeft = mLeftMargin;
		float pageWidth = width - 2 * mLeftMargin;
		if (pageWidth <= 0) {
			pageLeft = 0;
			pageWidth = width;
		}
		if (pageWidth * mScale <= width) {
			mTranslateX = (width - pageWidth * mScale) / 2f - pageLeft * mScale;
		} else {
			float maxX = -pageLeft * mScale;
			float minX = width - (pageLeft + pageWidth) * mScale;
			mTranslateX = Math.max(minX, Math.min(maxX, mTranslateX));
		}
		float minY = height - height * mScale;
		mTranslateY = Math.max(minY, Math.min(0, mTranslateY));
	}

	/**
	 * Gives every child the same mapping: a point p of this view is drawn at p * scale +
	 * translation. Children keep their default centre pivot (the page flip rotates about it), so
	 * the translation makes up for the pivot: (scale - 1) * (child left + half its width).
	 */
	private void applyTransform() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setScaleX(mScale);
			child.setScaleY(mScale);
			child.setTranslationX(mTranslateX + (mScale - 1)
					* (child.getLeft() + child.getWidth() / 2f));
			child.setTranslationY(mTranslateY + (mScale - 1)
					* (child.getTop() + child.getHeight() / 2f));
		}
	}
}
