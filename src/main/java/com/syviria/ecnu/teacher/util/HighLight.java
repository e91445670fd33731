/*
 * Built with chained setters; show() then turns the collected entries into an overlay. show()
 * computes each highlighted view's bounds relative to the anchor, asks that entry's callback for
 * tip margins, inflates the tips into an overlay FrameLayout and adds the overlay to a host view.
 * The overlay's dispatchDraw later cuts its holes from those stored bounds. Positions come from
 * getLocationInWindow, so show must run after layout, and calling show again first removes the
 * previous overlay.
 */
package com.syviria.ecnu.teacher.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * First-visit guide overlay. show() lays a view over the anchor that can darken it (shadow), leave
 * a hole (rectangle or circle, optionally bordered) over each highlighted view, and shows one tip
 * layout per highlighted view, placed with the margins its OnPosCallback fills in. A tap on the
 * overlay removes it and calls the OnClickCallback; with intercept the tap goes no further.
 */
public class HighLight {

	public enum BorderLineType {
		DASH_LINE
	}

	public enum HightLightShape {
		CIRCULAR, RECTANGULAR
	}

	/**
	 * Margins of a tip inside the overlay. A non-zero rightMargin aligns the tip to the right edge,
	 * otherwise leftMargin counts from the left; likewise bottomMargin against topMargin.
	 */
	public static class MarginInfo {
		public float leftMargin;
		public float topMargin;
		public float rightMargin;
		public float bottomMargin;
	}

	public interface OnPosCallback {
		/**
		 * @param rightMargin  anchor width minus the right edge of rectF
		 * @param bottomMargin anchor height minus the bottom edge of rectF
		 * @param rectF        the highlighted view's bounds relative to the anchor
		 * @param marginInfo   to be filled with the tip's margins
		 */
		void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
	}

	public interface OnClickCallback {
		void onClick();
	}

	private static class ViewPosInfo {
		View view;
		int layoutId;
		OnPosCallback onPosCallback;
		HightLightShape shape;
		RectF rectF;
		MarginInfo marginInfo;
	}

	private Context mContext;
	private View mAnchor;
	private List<ViewPosInfo> mViewPosInfos = new ArrayList<ViewPosInfo>();
	/**
	 * The defaults intercept taps, draw the shadow and draw a dashed border.
	 */
	private boolean mIntercept = true;
	private boolean mShadow = true;
	private boolean mIsNeedBorder = true;
	private BorderLineType mBorderLineType = BorderLineType.DASH_LINE;
	private OnClickCallback mOnClickCallback;
	private HighLightView mHighLightView;

	public HighLight(Context context) {
		mContext = context;
	}

	public HighLight anchor(View anchor) {
		mAnchor = anchor;
		return this;
	}

	public HighLight setIntercept(boolean intercept) {
		mIntercept = intercept;
		return this;
	}

	public HighLight setShadow(boolean shadow) {
		mShadow = shadow;
		return this;
	}

	public HighLight setIsNeedBorder(boolean isNeedBorder) {
		mIsNeedBorder = isNeedBorder;
		return this;
	}

	public HighLight setBroderLineType(BorderLineType borderLineType) {
		// The enum has a single value, so any non-null value gives a dashed border, and null
		// leaves the border solid.
		mBorderLineType = borderLineType;
		return this;
	}

	public HighLight addHighLight(View view, int layoutId, OnPosCallback onPosCallback) {
		return addHighLight(view, layoutId, onPosCallback, HightLightShape.RECTANGULAR);
	}

	public HighLight addHighLight(View view, int layoutId, OnPosCallback onPosCallback,
			HightLightShape shape) {
		// Null views are skipped without notice. Entries accumulate across calls, and show draws
		// every entry added so far.
		if (view != null) {
			ViewPosInfo info = new ViewPosInfo();
			info.view = view;
			info.layoutId = layoutId;
			info.onPosCallback = onPosCallback;
			info.shape = shape;
			mViewPosInfos.add(info);
		}
		return this;
	}

	public HighLight setOnClickCallback(OnClickCallback onClickCallback) {
		mOnClickCallback = onClickCallback;
		return this;
	}

	public void show() {
		// Removing first makes a second show replace the old overlay rather than stack a new one
		// on it.
		remove();
		View anchor = mAnchor;
		ViewGroup host;
		ViewGroup.LayoutParams overlayParams;
		// These containers let a MATCH_PARENT child overlap their content, so the overlay shares
		// the anchor's coordinates.
		if (anchor instanceof FrameLayout || anchor instanceof RelativeLayout) {
			// 直接盖在锚点容器上
			host = (ViewGroup) anchor;
			overlayParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			// 锚点不能叠放子控件（如 LinearLayout）时，盖在 Activity 内容区上锚点所在的位置
			if (!(mContext instanceof Activity)) {
				// Without an Activity there is no content view to cover, so nothing is shown.
				return;
			}
			host = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
			if (host == null) {
				return;
			}
			if (anchor == null) {
				// A null anchor means the overlay covers the whole content area.
				anchor = host;
			}
			// Uses the anchor's current size, which is 0x0 before layout.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
			if (anchor != host) {
				int[] anchorLoc = getLocation(anchor);
				int[] hostLoc = getLocation(host);
				// For example, an anchor at window y=200 and a content view at y=75 give topMargin
				// 125.
				lp.leftMargin = anchorLoc[0] - hostLoc[0];
				lp.topMargin = anchorLoc[1] - hostLoc[1];
			}
			overlayParams = lp;
		}

		int[] anchorLoc = getLocation(anchor);
		float anchorWidth = anchor.getWidth();
		float anchorHeight = anchor.getHeight();
		mHighLightView = new HighLightView(mContext);
		for (ViewPosInfo info : mViewPosInfos) {
			int[] viewLoc = getLocation(info.view);
			// For example, a 80x40 view at (100,300) and an anchor at (0,200) give rectF
			// (100,100,180,140). With a 400x600 anchor the callback then receives rightMargin 220
			// and bottomMargin 460.
			float left = viewLoc[0] - anchorLoc[0];
			float top = viewLoc[1] - anchorLoc[1];
			info.rectF = new RectF(left, top, left + info.view.getWidth(), top + info.view.getHeight());
			info.marginInfo = new MarginInfo();
			if (info.onPosCallback != null) {
				info.onPosCallback.getPos(anchorWidth - info.rectF.right,
						anchorHeight - info.rectF.bottom, info.rectF, info.marginInfo);
			}
			addTipView(info);
		}
		// Added last, so all tips are already children when the overlay is attached.
		host.addView(mHighLightView, overlayParams);
	}

	public void remove() {
		if (mHighLightView != null) {
			ViewGroup parent = (ViewGroup) mHighLightView.getParent();
			// The overlay may already have been detached by its host. Clearing the field makes
			// further calls do nothing.
			if (parent != null) {
				parent.removeView(mHighLightView);
			}
			mHighLightView = null;
		}
	}

	private void addTipView(ViewPosInfo info) {
		// Passing the overlay as parent without attaching gives the tip the layout params from its
		// XML. Those params are FrameLayout params because the overlay is a FrameLayout.
		View tip = LayoutInflater.from(mContext).inflate(info.layoutId, mHighLightView, false);
		FrameLayout.LayoutParams lp;
		if (tip.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			lp = (FrameLayout.LayoutParams) tip.getLayoutParams();
		} else {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		MarginInfo margin = info.marginInfo;
		// Casting drops the fractional pixels.
		lp.leftMargin = (int) margin.leftMargin;
		lp.topMargin = (int) margin.topMargin;
		lp.rightMargin = (int) margin.rightMargin;
		lp.bottomMargin = (int) margin.bottomMargin;
		// For example, rightMargin 20 with bottomMargin 0 gives RIGHT|TOP, so the tip is placed 20
		// px from the right edge and topMargin from the top.
		lp.gravity = (lp.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
				| (lp.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
		mHighLightView.addView(tip, lp);
	}

	private static int[] getLocation(View view) {
		int[] location = new int[2];
		// Window coordinates let the anchor and the highlighted views be compared in one space,
		// provided they are in the same window.
		view.getLocationInWindow(location);
		return location;
	}

	private void onOverlayClicked() {
		// The overlay is gone before the callback runs, so the callback may show another guide.
		remove();
		if (mOnClickCallback != null) {
			mOnClickCallback.onClick();
		}
	}

	/**
	 * The overlay: draws the shadow with holes and the borders under the tip views.
	 */
	private class HighLightView extends FrameLayout {
		private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		HighLightView(Context context) {
			super(context);
			float density = getResources().getDisplayMetrics().density;
			// About 70% opaque black.
			mShadowPaint.setColor(0xB3000000);
			mShadowPaint.setStyle(Paint.Style.FILL);
			mBorderPaint.setColor(0xFFFFFFFF);
			mBorderPaint.setStyle(Paint.Style.STROKE);
			// The stroke is 2 dp; the dashes are 6 dp on and 4 dp off.
			mBorderPaint.setStrokeWidth(2 * density);
			if (mBorderLineType == BorderLineType.DASH_LINE) {
				mBorderPaint.setPathEffect(new DashPathEffect(new float[] { 6 * density, 4 * density }, 0));
			}
			if (mIntercept) {
				// A clickable overlay consumes every touch, so nothing reaches the views beneath
				// it.
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onOverlayClicked();
					}
				});
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			if (!mIntercept) {
				// 不拦截：第一下触摸关闭引导，触摸事件继续交给下面的界面
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Posting delays the removal until this dispatch has finished. Returning false
					// on DOWN gives the overlay no further events of the gesture, and the touch
					// goes to the views below.
					post(new Runnable() {
						@Override
						public void run() {
							onOverlayClicked();
						}
					});
				}
				return false;
			}
			return super.dispatchTouchEvent(event);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Rebuilt on every draw from the rects stored by show, so layout changes made after
			// show are not followed.
			Path holes = new Path();
			for (ViewPosInfo info : mViewPosInfos) {
				addShape(holes, info);
			}
			if (mShadow) {
				Path shadow = new Path(holes);
				// INVERSE_WINDING fills everything outside the shapes. Because every shape is
				// added clockwise, overlapping holes stay clear as a union.
				shadow.setFillType(Path.FillType.INVERSE_WINDING);
				canvas.drawPath(shadow, mShadowPaint);
			}
			if (mIsNeedBorder) {
				// The border uses the same path, so its outline matches the holes exactly.
				canvas.drawPath(holes, mBorderPaint);
			}
			// The children draw after the shadow, so the tips appear on top of it.
			super.dispatchDraw(canvas);
		}

		private void addShape(Path path, ViewPosInfo info) {
			RectF rect = info.rectF;
			// rectF stays null until show computes it.
			if (rect == null) {
				return;
			}
			if (info.shape == HightLightShape.CIRCULAR) {
				// The radius is half the larger side, so the circle covers the whole rect; an
				// 80x40 view gets radius 40.
				path.addCircle(rect.centerX(), rect.centerY(),
						Math.max(rect.width(), rect.height()) / 2, Path.Direction.CW);
			} else {
				path.addRect(rect, Path.Direction.CW);
			}
		}
	}
}
