package com.syviria.ecnu.teacher.model;

/**
 * 识别图上的区域
 */
public class MarkerRegion {

	private float mX;
	private float mY;
	private float mW;
	private float mH;

	public float getX() {
		return mX;
	}

	public void setX(float x) {
		mX = x;
	}

	public float getY() {
		return mY;
	}

	public void setY(float y) {
		mY = y;
	}

	public float getW() {
		return mW;
	}

	public void setW(float w) {
		mW = w;
	}

	public float getH() {
		return mH;
	}

	public void setH(float h) {
		mH = h;
	}
}
