/*
 * Each stroke is drawn live into an off-screen ARGB bitmap while the finger moves. On release it
 * is recorded in mDrawingList as a Path plus a copy of the Paint. Undo moves the last record to
 * mRemovedList and redo moves it back; each then calls reDraw, which clears the bitmap and replays
 * every recorded stroke. Starting a new stroke empties the redo list. onDraw only composites the
 * bitmap over the background, and buildBitmap does the same into a fresh bitmap for export.
 */
package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦画板：背景为页面图片（FinalBitmap.display设置），笔迹画在一张透明图层上。
 * 每一笔保存在列表中用于撤销/重做；橡皮用PorterDuff CLEAR擦除图层上的笔迹。
 */
public class PaletteView extends View {

	/**
	 * 撤销/重做状态改变时回调（由宿主Context实现）
	 */
	public interface Callback {
		void onUndoRedoStatusChanged();
	}

	public enum Mode {
		DRAW, ERASER
	}

	/**
	 * 0：画笔或橡皮涂鸦；3：正在使用方框/圆框标记，此时不涂鸦
	 */
	public int drawType = 0;

	/**
	 * Only drawType 3 blocks touch drawing; any other value lets strokes be drawn.
	 */
	private static final int DRAW_TYPE_MARK = 3;

	/**
	 * One shared Paint, reconfigured by applyMode. Each finished stroke keeps a copy of it, so
	 * later colour, size or mode changes do not alter recorded strokes.
	 */
	private Paint mPaint;
	private Path mPath;
	private float mLastX, mLastY;
	private Bitmap mBufferBitmap; // 笔迹图层
	private Canvas mBufferCanvas;
	private Mode mMode = Mode.DRAW;
	private float mDrawSize, mEraserSize;
	private int mPenColor = Color.WHITE;
	private boolean mCanvasShown = true;
	private final List<DrawingInfo> mDrawingList = new ArrayList<>();
	private final List<DrawingInfo> mRemovedList = new ArrayList<>();
	private Callback mCallback;

	/** 一笔：路径和当时的画笔 */
	private static class DrawingInfo {
		Path path;
		Paint paint;

		void draw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}
	}

	public PaletteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The callback exists only when the hosting Context implements Callback; otherwise
		// undo/redo notifications are dropped.
		if (context instanceof Callback) {
			mCallback = (Callback) context;
		}
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mDrawSize = dp(3);
		mEraserSize = dp(15);
		applyMode();
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	private void applyMode() {
		if (mMode == Mode.ERASER) {
			// CLEAR turns covered buffer pixels transparent, which lets the background show
			// through. The colour is left as it is because CLEAR ignores the source colour.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setStrokeWidth(mEraserSize);
		} else {
			mPaint.setXfermode(null);
			mPaint.setColor(mPenColor);
			mPaint.setStrokeWidth(mDrawSize);
		}
	}

	public void setPenColor(int color) {
		mPenColor = color;
		applyMode();
	}

	/** 画笔粗细（dp） */
	public void setPenRawSize(int size) {
		mDrawSize = dp(size);
		applyMode();
	}

	/** 橡皮粗细（dp） */
	public void setEraserSize(int size) {
		mEraserSize = dp(size);
		applyMode();
	}

	public void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			applyMode();
		}
	}

	public boolean canUndo() {
		return mDrawingList.size() > 0;
	}

	public boolean canRedo() {
		return mRemovedList.size() > 0;
	}

	public void undo() {
		if (canUndo()) {
			// Undo removes the newest stroke first, and redo restores strokes in the reverse of
			// the order they were undone.
			mRemovedList.add(mDrawingList.remove(mDrawingList.size() - 1));
			reDraw();
			notifyStatus();
		}
	}

	public void redo() {
		if (canRedo()) {
			mDrawingList.add(mRemovedList.remove(mRemovedList.size() - 1));
			reDraw();
			notifyStatus();
		}
	}

	/** 清除所有笔迹及历史 */
	public void clear() {
		mDrawingList.clear();
		mRemovedList.clear();
		if (mBufferBitmap != null) {
			mBufferBitmap.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
		notifyStatus();
	}

	/** 显示笔迹 */
	public void displayCanvas() {
		mCanvasShown = true;
		invalidate();
	}

	/** 隐藏笔迹（背景另行替换为原图） */
	public void hideCanvas() {
		mCanvasShown = false;
		invalidate();
	}

	/**
	 * 背景图加上笔迹合成的图片，大小与本View相同；尚未布局时返回null
	 */
	public Bitmap buildBitmap() {
		int w = getWidth();
		int h = getHeight();
		// Bitmap.createBitmap throws on a zero width or height, so a view that has not been laid
		// out yet returns null instead.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable background = getBackground();
		if (background != null) {
			background.setBounds(0, 0, w, h);
			background.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		if (mCanvasShown && mBufferBitmap != null) {
			canvas.drawBitmap(mBufferBitmap, 0, 0, null);
		}
		return bitmap;
	}

	private void notifyStatus() {
		if (mCallback != null) {
			mCallback.onUndoRedoStatusChanged();
		}
	}

	private void initBuffer() {
		// The buffer is created lazily, on the first touch after the view has a size; an existing
		// buffer is not replaced here.
		if (mBufferBitmap == null && getWidth() > 0 && getHeight() > 0) {
			mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mBufferCanvas = new Canvas(mBufferBitmap);
		}
	}

	/** 按历史重新画出图层 */
	private void reDraw() {
		if (mBufferBitmap != null) {
			mBufferBitmap.eraseColor(Color.TRANSPARENT);
			for (DrawingInfo info : mDrawingList) {
				info.draw(mBufferCanvas);
			}
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a buffer that already exists is rebuilt at the new size. Strokes are replayed from
		// history at their recorded coordinates, not scaled to the new size.
		if (mBufferBitmap != null && w > 0 && h > 0) {
			mBufferBitmap = null;
			initBuffer();
			reDraw();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCanvasShown && mBufferBitmap != null) {
			canvas.drawBitmap(mBufferBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here refuses the whole gesture, so the touch can go to other views while
		// strokes are hidden, the view is disabled or marking is active.
		if (!isEnabled() || !mCanvasShown || drawType == DRAW_TYPE_MARK) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initBuffer();
			if (mBufferBitmap == null) {
				return false;
			}
			mPath = new Path();
			mPath.moveTo(x, y);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPath == null) {
				return false;
			}
			// Each move adds a quadratic curve whose control point is the previous sample and
			// whose end is the midpoint to the new sample, which smooths the line. For example,
			// samples (0,0) then (10,20) give a curve ending at (5,10).
			mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			mLastX = x;
			mLastY = y;
			// 直接画在图层上，橡皮的CLEAR即时生效
			mBufferCanvas.drawPath(mPath, mPaint);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPath == null) {
				return false;
			}
			// The midpoint curves stop short of the last sample, so lineTo carries the stroke to
			// the final touch point.
			mPath.lineTo(x, y);
			mBufferCanvas.drawPath(mPath, mPaint);
			DrawingInfo info = new DrawingInfo();
			info.path = mPath;
			info.paint = new Paint(mPaint);
			mDrawingList.add(info);
			mRemovedList.clear();
			mPath = null;
			invalidate();
			notifyStatus();
			break;
		default:
			break;
		}
		return true;
	}
}
