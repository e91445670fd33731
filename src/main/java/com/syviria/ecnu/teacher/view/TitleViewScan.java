/*
 * Title bar that inflates scan_title_view into itself and exposes a left button, a right button
 * and a title text, each invisible until a setter shows it. Both buttons share one click handler,
 * which dispatches by view id to the listener registered for that side and ignores the click when
 * none is set. The constructors bind the child views, so the setters can be used as soon as the
 * view exists.
 */
package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;

public class TitleViewScan extends FrameLayout implements View.OnClickListener {

	/**
	 * Null until a setter registers one, and reset to null by the remove methods.
	 */
	private OnAboutLeftButtonClickListener mOnLeftButtonClickListener;
	private OnRightButtonClickListener mOnRightButtonClickListener;
	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mTitle;

	public interface OnAboutLeftButtonClickListener {
		void onClick(View v);
	}

	public interface OnRightButtonClickListener {
		void onClick(View v);
	}

	public void setLeftButton(int resid, OnAboutLeftButtonClickListener l) {
		mLeftBtn.setBackgroundResource(resid);
		mLeftBtn.setVisibility(View.VISIBLE);
		mOnLeftButtonClickListener = l;
	}

	/**
	 * Unlike hiddenLeftButton, this also clears the text and drops the listener, so showLeftButton
	 * afterwards brings back a button that does nothing when clicked.
	 */
	public void removeLeftButton() {
		mLeftBtn.setText("");
		mLeftBtn.setVisibility(View.INVISIBLE);
		mOnLeftButtonClickListener = null;
	}

	public void hiddenLeftButton() {
		mLeftBtn.setVisibility(View.INVISIBLE);
	}

	public void showLeftButton() {
		mLeftBtn.setVisibility(View.VISIBLE);
	}

	public void setRightButton(String str, OnRightButtonClickListener l) {
		mRightBtn.setText(str);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = l;
	}

	/**
	 * Keeps whatever right listener was registered before.
	 */
	public void setRightButton(int resid) {
		mRightBtn.setBackgroundResource(resid);
		mRightBtn.setVisibility(View.VISIBLE);
	}
	
	public void setRightButton(int resid, OnRightButtonClickListener l) {
		mRightBtn.setBackgroundResource(resid);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = l;
	}
	
	public void setRightButton(int resid, int width, int height, OnRightButtonClickListener l) {
		mRightBtn.setBackgroundResource(resid);
		// Width and height are in pixels.
		mRightBtn.setWidth(width);
		mRightBtn.setHeight(height);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = l;
	}

	public void removeRightButton() {
		mRightBtn.setText("");
		mRightBtn.setVisibility(View.INVISIBLE);
		mOnRightButtonClickListener = null;
	}

	public void hiddenRightButton() {
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	public void showRightButton() {
		mRightBtn.setVisibility(View.VISIBLE);
	}

	public TitleViewScan(Context context) {
		// Every constructor ends in the three-argument one, which does all the setup.
		this(context, null);
	}

	public TitleViewScan(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleViewScan(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this frame adds the layout's children here, so the findViewById calls below
		// find them.
		inflater.inflate(R.layout.scan_title_view, this, true);

		mLeftBtn = (Button) findViewById(R.id.scan_left_btn);
		mLeftBtn.setVisibility(View.INVISIBLE);
		mLeftBtn.setOnClickListener(this);

		mRightBtn = (Button) findViewById(R.id.scan_right_btn);
		mRightBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.scan_title_text);
		mTitle.setVisibility(View.INVISIBLE);
	}

	public void setTitle(String str) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(str);
	}

	public void setTitle(int resid) {
		mTitle.setVisibility(View.VISIBLE);
		// Only the resource overload forces black text; the string overload keeps the layout's
		// color.
		mTitle.setTextColor(Color.rgb(0, 0, 0));
		mTitle.setText(resid);
	}
	
	public void setbackground(int resid) {
		mTitle.setVisibility(View.VISIBLE);
		// Shows the title view even with no text, using the resource as its background.
		mTitle.setBackgroundResource(resid);
	}

	@Override
	public void onClick(View v) {
		// Clicks from views other than the two buttons match no case and do nothing.
		switch (v.getId()) {
		case R.id.scan_left_btn:
			if (mOnLeftButtonClickListener != null) {
				mOnLeftButtonClickListener.onClick(v);
			}
			break;
		case R.id.scan_right_btn:
			if (mOnRightButtonClickListener != null) {
				mOnRightButtonClickListener.onClick(v);
			}
			break;
		}
	}
}
