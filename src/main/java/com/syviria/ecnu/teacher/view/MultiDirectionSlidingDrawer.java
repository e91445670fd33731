package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.syviria.ecnu.teacher.R;

/**
 * 抽屉控件：一个把手（id handle）和一个内容区（id drawer_content）。
 * <p>
 * A LinearLayout, so the XML order and android:orientation place the two children: put the
 * content before the handle for a drawer that opens from the left or top, after it for one that
 * opens from the right or bottom. Closed, only the handle shows; a tap on the handle toggles.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	private static final long ANIMATION_DURATION = 200;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private View mHandle = null;
	private View mContent = null;
	private boolean mIsOpened = false;
	private OnDrawerOpenListener mOnDrawerOpenListener = null;
	private OnDrawerCloseListener mOnDrawerCloseListener = null;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.handle);
		mContent = findViewById(R.id.drawer_content);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException(
					"MultiDirectionSlidingDrawer needs children with ids handle and drawer_content");
		}
		mContent.setVisibility(View.GONE);
		mHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	public boolean isOpened() {
		return mIsOpened;
	}

	public void toggle() {
		if (mIsOpened) {
			close();
		} else {
			open();
		}
	}

	private void open() {
		mIsOpened = true;
		mContent.setVisibility(View.VISIBLE);
		// The content slides out from the side away from the handle.
		float from = indexOfChild(mContent) < indexOfChild(mHandle) ? -1f : 1f;
		TranslateAnimation slide;
		if (getOrientation() == HORIZONTAL) {
			slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
		} else {
			slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, from,
					Animation.RELATIVE_TO_SELF, 0f);
		}
		slide.setDuration(ANIMATION_DURATION);
		mContent.startAnimation(slide);
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	private void close() {
		mIsOpened = false;
		mContent.clearAnimation();
		mContent.setVisibility(View.GONE);
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}
}
