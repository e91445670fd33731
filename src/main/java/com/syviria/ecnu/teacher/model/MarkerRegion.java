/*
 * Holds x, y, width and height as floats set one at a time; the class has no getters.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 识别图上的区域
 */
public class MarkerRegion {

	private float mX;
	private float mY;
	private float mW;
	private float mH;

	public void setX(float x) {
		mX = x;
	}

	public void setY(float y) {
		mY = y;
	}

	public void setW(float w) {
		mW = w;
	}

	public void setH(float h) {
		mH = h;
	}
}
