/*
 * A HorizontalScrollView that passes every scroll-offset change to one optional listener, after
 * the base class has handled it. It passes itself, so one listener can tell several scroll views
 * apart.
 */
package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 课程表横向滚动容器：滚动位置变化时通知IScrollViewListener，
 * 用来让列标题与内容区保持同步。
 */
public class MXRTableScrollView extends HorizontalScrollView {

	private IScrollViewListener mScrollViewListener = null;

	public MXRTableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(IScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
