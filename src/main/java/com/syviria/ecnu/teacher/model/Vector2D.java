/*
 * An immutable pair of float coordinates, set once in the constructor.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 二维坐标
 */
public class Vector2D {

	private float mX;

	private float mY;

	public Vector2D(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

}
