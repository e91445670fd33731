/*
 * Robolectric tests of the store tab. setUp builds the main screen and taps the store button; each
 * test then reaches a grade's page fragment through page. names waits until a page's grid holds a
 * given number of cells and reads their titles. pull feeds a downward drag to a page. find
 * searches the window for a shown label with exact text. The tests cover the grade pages and a
 * pull refresh after a book file is added to the server data, the category popup's filtering, and
 * the store and shelf guides that show only on a first visit.
 */
package com.syviria.ecnu.teacher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.activity.BookDetailActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.StoreBook;
import com.syviria.ecnu.teacher.util.MXRDBManager;

@RunWith(RobolectricTestRunner.class)
public class BookStoreJobTest {

	/**
	 * The main screen built for the current test; every helper and assertion reads views from it.
	 */
	private MainManageActivity main;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.logIn();
		main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		Thread.sleep(450);
		main.findViewById(R.id.iv_bookstore).performClick();
	}

	/** The view of the store's page for a grade, once it exists. */
	private View page(Class<? extends Fragment> grade) throws Exception {
		// A one-element array lets the waiting lambda store the view it finds, since the lambda
		// may only capture an effectively final local.
		View[] view = new View[1];
		TestServer.waitFor(() -> {
			for (Fragment store : main.getSupportFragmentManager().getFragments()) {
				if (store instanceof BookStoreFragment) {
					for (Fragment child : store.getChildFragmentManager().getFragments()) {
						// The class must match exactly, not as a subclass, and the fragment must
						// already have its view. If several children match, the last one found is
						// kept.
						if (child.getClass() == grade && child.getView() != null) {
							view[0] = child.getView();
						}
					}
				}
			}
			return view[0] != null;
		});
		return view[0];
	}

	/** The book names the grid shows, once it shows the given number of books. */
	private static List<String> names(View page, int count) throws Exception {
		GridView grid = page.findViewById(R.id.grid_view);
		// The grid must be shown and have an adapter before its cell count is trusted, so a page
		// still loading or hidden is not read.
		TestServer.waitFor(() -> grid.isShown() && grid.getAdapter() != null && grid.getChildCount() == count);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_book_name)).getText().toString());
		}
		return names;
	}

	private static void pull(View page) {
		// The drag covers two times 60 dp plus 20 px. At density 1.0 that is 140 px; at density
		// 2.0 it is 260 px.
		float distance = 2 * 60 * page.getResources().getDisplayMetrics().density + 20;
		long down = SystemClock.uptimeMillis();
		// The press starts at (100, 100). Ten moves follow, 10 ms apart, each adding a tenth of
		// the distance, and the release comes at 120 ms at the full distance. Every event carries
		// the same down time.
		page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int step = 1; step <= 10; step++) {
			page.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, 100 + distance * step / 10, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
	}

	@Test
	public void eachGradeShowsItsBooksAndAPullReloadsThem() throws Exception {
		View small = page(SmallClassFragment.class);
		assertEquals(List.of("小动物的家", "好吃的水果"), names(small, 2));
		List<String> cached = new ArrayList<>();
		// The page also stores its books in the database, in the same order as on screen.
		for (StoreBook book : MXRDBManager.getInstance(main).getSmallClassBooks("0")) {
			cached.add(book.getGUID());
		}
		assertEquals(List.of("book-small-1", "book-small-2"), cached);

		// a book the store gained meanwhile shows after a pull
		Path added = TestServer.DATA.toPath().resolve("books/book-small-new.json");
		// Grade "1" with grade name "小班" places the new book on the small class page. The file is
		// deleted in the finally block, so later tests see the original data even if the assertion
		// fails.
		Files.write(added, ("{\"ThemeID\":\"3\",\"BookID\":\"103\",\"BookName\":\"我的新家\",\"BookGUID\":\"book-small-new\","
				+ "\"GradeName\":\"小班\",\"Grade\":\"1\",\"TotalSize\":\"2048\",\"CreateTime\":\"2016-10-01 10:00:00\"}")
				.getBytes(StandardCharsets.UTF_8));
		try {
			pull(small);
			assertEquals(List.of("小动物的家", "好吃的水果", "我的新家"), names(small, 3));
		} finally {
			Files.delete(added);
		}

		Thread.sleep(550);
		main.findViewById(R.id.btn_middle_class).performClick();
		View middle = page(MiddleClassFragment.class);
		assertEquals(List.of("城市里的车"), names(middle, 1));

		// the large class shows its own books, or the no-content text when it has none
		List<String> largeBooks = new ArrayList<>();
		// The expected large-class books are read from the server's data files, keeping those with
		// Grade "3". The check below then covers both an empty and a filled grade.
		try (java.nio.file.DirectoryStream<Path> files = Files.newDirectoryStream(TestServer.DATA.toPath().resolve("books"))) {
			for (Path file : files) {
				JSONObject book = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
				if ("3".equals(book.optString("Grade"))) {
					largeBooks.add(book.getString("BookName"));
				}
			}
		}
		Thread.sleep(550);
		main.findViewById(R.id.btn_large_class).performClick();
		View large = page(LargeClassFragment.class);
		if (largeBooks.isEmpty()) {
			TestServer.waitFor(() -> large.findViewById(R.id.tv_no_content).isShown());
		} else {
			// containsAll ignores order, so only membership of each expected title is checked.
			assertTrue(names(large, largeBooks.size()).containsAll(largeBooks));
		}
		// Once another grade is selected, the small class page is no longer shown.
		assertFalse(small.isShown());

		// a cover opens the book's details
		Thread.sleep(550);
		main.findViewById(R.id.btn_middle_class).performClick();
		GridView grid = middle.findViewById(R.id.grid_view);
		TestServer.waitFor(grid::isShown);
		// Item 0 of the middle page is "城市里的车", whose GUID must reach the details screen as the
		// bookGUID extra.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("book-middle-1", detail.getStringExtra("bookGUID"));
	}

	@Test
	public void aThemeFromTheCategoriesShowsOnlyItsBooks() throws Exception {
		View small = page(SmallClassFragment.class);
		// Waits for the first load, so the category filter is applied to a page that already has
		// its books.
		names(small, 2);
		Thread.sleep(550);
		main.findViewById(R.id.btn_small_class_category).performClick();
		// The content view of this first popup is reused for the later category taps. That holds
		// only while the category button shows the same popup each time.
		View categories = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
		Thread.sleep(550);
		categories.findViewById(R.id.btn_category_food_zoo).performClick();
		// The food category leaves just one of the two small class books.
		assertEquals(List.of("好吃的水果"), names(small, 1));

		// a theme without books shows the no-content text
		Thread.sleep(550);
		main.findViewById(R.id.btn_small_class_category).performClick();
		Thread.sleep(550);
		categories.findViewById(R.id.btn_category_other).performClick();
		TestServer.waitFor(() -> small.findViewById(R.id.tv_no_content).isShown());
		// With no matching book, the no-content text is shown in place of the grid.
		assertFalse(small.findViewById(R.id.grid_view).isShown());

		Thread.sleep(550);
		main.findViewById(R.id.btn_small_class_category).performClick();
		Thread.sleep(550);
		categories.findViewById(R.id.btn_category_all).performClick();
		assertEquals(List.of("小动物的家", "好吃的水果"), names(small, 2));
	}

	/** The shown text view with this text, or null. */
	private static TextView find(View view, String text) {
		// A depth-first search: the view itself is tested first, then its children in index order,
		// and the first shown TextView whose text equals the string is returned.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// The instanceof test in the loop condition makes plain views end the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theStoreAndShelfGuidesShowAtTheFirstVisitOnly() throws Exception {
		View screen = main.getWindow().getDecorView();
		names(page(SmallClassFragment.class), 2);
		TestServer.waitFor(() -> find(screen, "点击“分类”按主题筛选绘本") != null);
		assertNotNull(find(screen, "点击这里按书名搜索绘本，或扫描条形码"));
		// a tap on the mask moves on to the first cover
		View mask = find(screen, "点击“分类”按主题筛选绘本");
		// Climbs from the label to the enclosing view whose class name ends in HighLightView, the
		// overlay that takes the tap.
		while (!mask.getClass().getName().endsWith("HighLightView")) {
			mask = (View) mask.getParent();
		}
		mask.performClick();
		// One tap on the overlay removes the category step and brings up the cover step.
		assertNull(find(screen, "点击“分类”按主题筛选绘本"));
		TestServer.waitFor(() -> find(screen, "点击封面查看绘本详情并下载") != null);

		Thread.sleep(450);
		main.findViewById(R.id.iv_bookshelf).performClick();
		TestServer.waitFor(() -> find(screen, "点击“编辑”可以删除书架上的绘本") != null);
		assertNotNull(find(screen, "下载的绘本都放在书架上，点击封面开始阅读；\n下载中的绘本点击可暂停或继续"));

		// the next time neither guide shows
		MainManageActivity again = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		Thread.sleep(450);
		again.findViewById(R.id.iv_bookstore).performClick();
		// On the second visit the search icon becoming shown marks the page as ready, since no
		// guide is expected to appear.
		TestServer.waitFor(() -> again.findViewById(R.id.iv_search) != null && again.findViewById(R.id.iv_search).isShown());
		View second = again.getWindow().getDecorView();
		assertNull(find(second, "点击“分类”按主题筛选绘本"));
		assertNull(find(second, "点击这里按书名搜索绘本，或扫描条形码"));
		Thread.sleep(450);
		again.findViewById(R.id.iv_bookshelf).performClick();
		TestServer.waitFor(() -> again.findViewById(R.id.gv_bookshelf) != null && again.findViewById(R.id.gv_bookshelf).isShown());
		assertNull(find(second, "点击“编辑”可以删除书架上的绘本"));
	}
}
