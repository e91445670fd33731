/*
 * A View that draws a ring-shaped progress indicator. setMainProgress stores a clamped percentage
 * and invalidates the view. On every pass, onDraw recomputes a square oval centred in the padded
 * area and strokes a full background circle, then a sweep proportional to the percentage.
 */
package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度环：灰色底环上从顶部顺时针画出绿色进度弧。
 */
public class CircleProgress extends View {

	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMainProgress = 0; // 0-100

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 4 * getResources().getDisplayMetrics().density;
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setStrokeWidth(stroke);
		mBgPaint.setColor(Color.parseColor("#80FFFFFF"));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setColor(Color.parseColor("#2DB84C"));
	}

	/**
	 * 设置进度(0-100)，超出范围的值按边界处理
	 */
	public void setMainProgress(int progress) {
		mMainProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by half the stroke width because a stroke is centred on its path;
		// without the inset, the outer half of the ring would be clipped at the view edge.
		float half = mBgPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mOval, 0, 360, false, mBgPaint);
		// Start angle -90 is twelve o'clock, and 0..100 maps to 0..360 degrees. For example,
		// progress 25 gives 360*25/100 = 90 degrees, a quarter ring ending at three o'clock.
		canvas.drawArc(mOval, -90, 360f * mMainProgress / 100, false, mProgressPaint);
	}
}
