/*
 * Plain holder for a drawable resource id, left/top/right/bottom bounds and two color ints. It
 * contains no logic, so the code that fills it decides what the numbers mean.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 画板上可移动的标记(方形或圆形), 用 Gson 保存
 */
public class AddMoveLayout {

	private int mResid;
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;
	/**
	 * The two color fields are stored independently; nothing here keeps them consistent with each
	 * other.
	 */
	private int mCurrentColor;
	private int mColorParse;

	public int getResid() {
		return mResid;
	}

	public void setResid(int resid) {
		mResid = resid;
	}

	public int getLeft() {
		return mLeft;
	}

	public void setLeft(int left) {
		mLeft = left;
	}

	public int getTop() {
		return mTop;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public int getRight() {
		return mRight;
	}

	public void setRight(int right) {
		mRight = right;
	}

	public int getBottom() {
		return mBottom;
	}

	public void setBottom(int bottom) {
		mBottom = bottom;
	}

	public int getCurrentColor() {
		return mCurrentColor;
	}

	public void setCurrentColor(int currentColor) {
		mCurrentColor = currentColor;
	}

	public int getColorParse() {
		return mColorParse;
	}

	public void setColorParse(int colorParse) {
		mColorParse = colorParse;
	}
}
