/*
 * A ListView that returns false from onTouchEvent when its id is one of four title-list ids,
 * leaving those events unconsumed, and otherwise behaves as a normal ListView.
 */
package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.syviria.ecnu.teacher.R;

public class MXRTableListView extends ListView{

	public MXRTableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getId()  == R.id.list_cell_title || getId() == R.id.list_raw_title) {
			return false;
		}else if (getId()  == R.id.list_cell_title1 || getId() == R.id.list_raw_title1) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
}
