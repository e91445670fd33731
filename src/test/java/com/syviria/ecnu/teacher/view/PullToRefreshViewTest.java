/*
 * Checks PullToRefreshView's header pull under Robolectric. setUp fills the layout's grid with 40
 * items, sets scroll sensitivity 25 and records every header-refresh callback in mRefreshes. pull
 * sends a synthetic downward drag and then idles the main looper, so posted work is done before
 * the asserts.
 */
package com.syviria.ecnu.teacher.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.syviria.ecnu.teacher.R;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private PullToRefreshView mPull;
	/**
	 * Each callback adds the view it is given, so the list size is the number of refreshes
	 * started.
	 */
	private final List<PullToRefreshView> mRefreshes = new ArrayList<>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.bookstore_class_item);
		List<String> books = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			books.add("book " + i);
		}
		GridView grid = activity.findViewById(R.id.grid_view);
		grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, books));
		mPull = activity.findViewById(R.id.main_pull_refresh_view);
		mPull.setScrollSensitive(25f);
		mPull.setOnHeaderRefreshListener(mRefreshes::add);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down on the grid, moved down by the given distance in steps, and lifted. */
	private void pull(float distance) {
		long down = SystemClock.uptimeMillis();
		float x = 100, y = 100;
		mPull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 10 ms apart, each one tenth of the distance further. For a distance of 100
		// the finger goes to y 110, 120 and so on up to 200, then lifts at 120 ms.
		for (int step = 1; step <= 10; step++) {
			mPull.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
		}
		mPull.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y + distance, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPullPastTheHeaderRefreshesOnceUntilComplete() {
		// The header is 60 dp in pixels. At density 1, pulls of 140 px refresh and 100 px do not,
		// so the trigger point lies between them.
		float header = 60 * mPull.getResources().getDisplayMetrics().density;
		pull(2 * header + 20);
		assertEquals(1, mRefreshes.size());
		assertEquals(mPull, mRefreshes.get(0));
		// while it refreshes a further pull starts nothing
		pull(2 * header + 20);
		assertEquals(1, mRefreshes.size());

		// A further pull can start a refresh only after onHeaderRefreshComplete.
		mPull.onHeaderRefreshComplete();
		pull(2 * header + 20);
		assertEquals(2, mRefreshes.size());
	}

	@Test
	public void aShortPullDoesNotRefresh() {
		float header = 60 * mPull.getResources().getDisplayMetrics().density;
		pull(2 * header - 20);
		assertEquals(0, mRefreshes.size());
		// nor does a pull once the grid is scrolled away from its top
		((GridView) mPull.findViewById(R.id.grid_view)).setSelection(30);
		shadowOf(Looper.getMainLooper()).idle();
		pull(2 * header + 20);
		assertEquals(0, mRefreshes.size());
	}
}
