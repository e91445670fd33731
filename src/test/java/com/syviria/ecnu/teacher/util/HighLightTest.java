/*
 * Shows a HighLight guide over a button and checks where its tip lands. layOut builds a 40 px bar
 * above a 400 px anchor holding the button. guide shows the guide with a position callback that
 * records the rectangle and the right and bottom margins it is given, then passes them to each
 * test's own placement. shownTip finds the tip in the window by its text. Each test compares
 * window locations, so positions are checked relative to the anchor rather than the screen.
 */
package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.syviria.ecnu.teacher.R;

@RunWith(RobolectricTestRunner.class)
public class HighLightTest {

	private Activity mActivity;
	/**
	 * Rectangle last handed to the position callback; the tests read it as coordinates inside the
	 * anchor.
	 */
	private final RectF mRect = new RectF();
	/**
	 * Right and bottom margins last handed to the callback, in that order.
	 */
	private final float[] mRest = new float[2];

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A 40 px bar, then the anchor holding a 200 x 50 button 30 px from its left and 100 px from its top. */
	private Button layOut(ViewGroup anchor) {
		LinearLayout screen = new LinearLayout(mActivity);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(new View(mActivity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
		screen.addView(anchor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		Button button = new Button(mActivity);
		// Margins only count when the params class matches the parent, so each anchor type gets
		// its own.
		if (anchor instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 50);
			params.leftMargin = 30;
			params.topMargin = 100;
			anchor.addView(button, params);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 50);
			params.leftMargin = 30;
			params.topMargin = 100;
			anchor.addView(button, params);
		}
		mActivity.setContentView(screen);
		// Runs the pending layout pass so sizes and window locations are real before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return button;
	}

	private static int[] at(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}

	private HighLight guide(View anchor, Button button, HighLight.OnPosCallback place) {
		HighLight highLight = new HighLight(mActivity).anchor(anchor).setIntercept(true).setShadow(false)
				.addHighLight(button, R.layout.personal_guide_one, (rightMargin, bottomMargin, rectF, marginInfo) -> {
					mRect.set(rectF);
					mRest[0] = rightMargin;
					mRest[1] = bottomMargin;
					place.getPos(rightMargin, bottomMargin, rectF, marginInfo);
				});
		highLight.show();
		// Lets the guide's views be added and laid out before the test looks for the tip.
		shadowOf(Looper.getMainLooper()).idle();
		return highLight;
	}

	private View shownTip() {
		ArrayList<View> found = new ArrayList<>();
		mActivity.getWindow().getDecorView().findViewsWithText(found, "点这里观看使用帮助视频", View.FIND_VIEWS_WITH_TEXT);
		// Null when no tip is in the window, which is how removal is checked.
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void theTipIsPlacedFromTheLeftAndTopMarginsOfTheViewsRect() {
		LinearLayout anchor = new LinearLayout(mActivity);
		anchor.setOrientation(LinearLayout.VERTICAL);
		Button button = layOut(anchor);
		HighLight highLight = guide(anchor, button, (rightMargin, bottomMargin, rectF, marginInfo) -> {
			marginInfo.leftMargin = rectF.left;
			marginInfo.topMargin = rectF.bottom;
		});

		// Button rect inside the anchor: left 30, top 100, right 30 + 200 = 230, bottom 100 + 50 =
		// 150.
		assertEquals(new RectF(30, 100, 230, 150), mRect);
		assertEquals(anchor.getWidth() - 230, mRest[0], 0);
		// The right margin is the anchor's width minus the button's right edge; the bottom margin
		// is the 400 px height minus 150, so 250.
		assertEquals(400 - 150, mRest[1], 0);
		// the tip stands right under the button
		View tip = shownTip();
		assertEquals(at(anchor)[0] + 30, at(tip)[0]);
		assertEquals(at(anchor)[1] + 150, at(tip)[1]);

		highLight.remove();
		assertNull(shownTip());
	}

	@Test
	public void rightAndBottomMarginsCountFromTheAnchorsEdges() {
		FrameLayout anchor = new FrameLayout(mActivity);
		Button button = layOut(anchor);
		guide(anchor, button, (rightMargin, bottomMargin, rectF, marginInfo) -> {
			marginInfo.rightMargin = rightMargin;
			// With the 400 px anchor, bottomMargin is 250 - 50 = 200, so the tip's bottom sits 200
			// px above the anchor's bottom, which is 200 from its top; its right edge sits at
			// width - (width - 230) = 230.
			marginInfo.bottomMargin = bottomMargin - rectF.height();
		});

		// the tip's bottom right corner is at the button's right edge, one button height below it
		View tip = shownTip();
		assertEquals(at(anchor)[0] + 230, at(tip)[0] + tip.getWidth());
		assertEquals(at(anchor)[1] + 200, at(tip)[1] + tip.getHeight());
	}
}
