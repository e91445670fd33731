/*
 * Mutable width and height pair of ints; the no-argument constructor leaves both at 0.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 宽高
 */
public class Size {

	private int mWidth;

	private int mHeight;

	public Size() {

	}

	public Size(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

}
