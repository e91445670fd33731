/*
 * Robolectric tests of the class schedule tab and the week screen it opens. setUp patches the
 * server's schedule file so today's year and month, and the same month in 2026, have a timetable,
 * then logs in; tearDown writes the original bytes back. openSchedule builds the main screen and
 * waits for cells. texts, cell and text read what is on screen, pick chooses from the latest
 * dropdown, and started finds the intent for a given screen. The tests cover the month view by
 * theme and by field, offline display of the last loaded month, the year and month pickers, a
 * week's screen and its pickers, a week whose fetch fails after the user has left, downloading and
 * opening a book from a cell, and the three-step guide.
 */
package com.syviria.ecnu.teacher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.activity.ClassScheduleWeekActivity;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.LoadInfor;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;

/** The class schedule tab, the main screen's first page, against the stand-in's timetables of class 21 (the teacher's). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassScheduleJobTest {

	/**
	 * Patched in setUp, deleted in the offline test, and always restored in tearDown.
	 */
	private static final Path SCHEDULE = TestServer.DATA.toPath().resolve("schedule.json");
	private final Calendar mToday = Calendar.getInstance();
	/**
	 * Calendar.MONTH counts from 0, hence the +1. In March, get returns 2, giving "3". The
	 * unpadded strings are used as keys of the schedule file and in the "月" labels.
	 */
	private final String mYear = String.valueOf(mToday.get(Calendar.YEAR)), mMonth = String.valueOf(mToday.get(Calendar.MONTH) + 1);
	private Context mApp;
	/**
	 * The schedule file's original bytes, written back in tearDown.
	 */
	private byte[] mSaved;

	/**
	 * The stand-in's data has November and December 2026. The screen opens on today's month, and the
	 * pickers below go through 2026 with today's month first, so those two months get December's
	 * timetable where the data has none.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.start();
		mApp = RuntimeEnvironment.getApplication();
		mSaved = Files.readAllBytes(SCHEDULE);
		JSONObject all = new JSONObject(new String(mSaved, StandardCharsets.UTF_8));
		JSONObject years = all.getJSONObject("21");
		JSONObject december = years.getJSONObject("2026").getJSONObject("12");
		// A missing year gets an empty object, then a missing month gets the December object. If
		// today is in December 2026, nothing is added. When mYear is "2026", the second pass finds
		// the month already there.
		for (String year : new String[] { mYear, "2026" }) {
			if (!years.has(year)) {
				years.put(year, new JSONObject());
			}
			if (!years.getJSONObject(year).has(mMonth)) {
				years.getJSONObject(year).put(mMonth, december);
			}
		}
		// The patched file is in place before the log-in and before any screen is built.
		Files.write(SCHEDULE, all.toString().getBytes(StandardCharsets.UTF_8));

		TestServer.logIn();
	}

	@After
	public void tearDown() throws Exception {
		// Restoring the bytes also brings back the file after the offline test has deleted it.
		Files.write(SCHEDULE, mSaved);
	}

	/** The main screen, once the month's timetable is shown. */
	private static MainManageActivity openSchedule() throws Exception {
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		ListView content = main.findViewById(R.id.list_content);
		// Returns once the timetable list has at least one laid-out row.
		TestServer.waitFor(() -> content.getChildCount() > 0);
		return main;
	}

	/** The texts shown in a view, in order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden TextView adds nothing. Other views recurse into their children in index order,
		// so the result follows the layout's order.
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static View cell(ListView list, int row, int column) {
		// Row indices count laid-out children, so row 0 is the first row on screen, not always the
		// first of the month.
		return ((ViewGroup) list.getChildAt(row)).getChildAt(column);
	}

	private static String text(MainManageActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Picks an item of the list that the last tapped date label dropped down. */
	private static void pick(int position) {
		// The list inside the latest popup is clicked with a null view and the position as id. The
		// assertion requires the pick to close the popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.popupwindow_listView);
		list.performItemClick(null, position, position);
		assertFalse(popup.isShowing());
	}

	private static Intent started(android.app.Activity activity, Class<?> screen) {
		Intent next;
		// Skips intents with no component or another screen. Returns null once the queue is empty
		// without a match.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null
				&& (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
		}
		return next;
	}

	@Test
	public void theMonthByThemeThenByFieldAndOfflineTheLastOneLoaded() throws Exception {
		MainManageActivity main = openSchedule();
		assertEquals("主题名称：动物世界", text(main, R.id.tv_theme_schedule_name));
		TextView desc = main.findViewById(R.id.tv_theme_schedule_desc);
		assertTrue(desc.getText().toString().startsWith("主题说明：冬天到了，小动物们都在做什么呢？"));
		assertEquals(mMonth + "月", text(main, R.id.anchor_view));

		// the long description shows one line; "more" opens it, "close" folds it again
		View more = main.findViewById(R.id.btn_month_more), close = main.findViewById(R.id.btn_month_theme_close);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Expansion is judged by the laid-out line count, which changes only after a layout pass,
		// hence the waits.
		TestServer.waitFor(() -> desc.getLineCount() > 1);
		assertEquals(View.GONE, more.getVisibility());
		close.performClick();
		TestServer.waitFor(() -> desc.getLineCount() == 1);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(View.GONE, close.getVisibility());

		// the weeks over the columns, the rows' titles down the side, the cells
		ListView weeks = main.findViewById(R.id.list_cell_title), rows = main.findViewById(R.id.list_raw_title),
				content = main.findViewById(R.id.list_content);
		assertEquals(Arrays.asList("第1周\n12.1-12.4", "第2周\n12.7-12.11", "第3周\n12.14-12.18", "第4周\n12.21-12.25"), texts(weeks));
		// Only the first three row titles are checked.
		assertEquals(Arrays.asList("绘\n本", "目\n标", "活\n动"), texts(rows).subList(0, 3));
		assertEquals(Arrays.asList("小动物的家", "小动物的家", "好吃的水果", "好吃的水果"), texts(content.getChildAt(0)));
		assertEquals("认识小兔、小猫、小狗\n说出它们的叫声", texts(cell(content, 1, 0)).get(0));

		// the titles stay put and follow the cells: across for the weeks, down for the rows
		// (the four weeks fill the width but for the cells' 1 px lines)
		MXRTableScrollView across = main.findViewById(R.id.horizontal_scroll_content);
		// Scrolling the cells' horizontal view must move the week-title view to the same x.
		across.scrollTo(3, 0);
		assertEquals(3, ((MXRTableScrollView) main.findViewById(R.id.horizontal_scroll_cell)).getScrollX());
		content.scrollListBy(100);
		// The row-title list must reach the same first position and top offset as the cells. The
		// next line checks the cells really moved.
		TestServer.waitFor(() -> content.getFirstVisiblePosition() == rows.getFirstVisiblePosition()
				&& content.getChildAt(0).getTop() == rows.getChildAt(0).getTop());
		assertTrue(content.getFirstVisiblePosition() > 0 || content.getChildAt(0).getTop() < 0);

		// by field: the fields down the side, no theme
		ListAdapter byTheme = content.getAdapter();
		main.findViewById(R.id.tv_theme2).performClick();
		TestServer.waitFor(() -> content.getAdapter() != byTheme && content.getChildCount() > 0);
		assertEquals(Arrays.asList("健\n康", "语\n言", "社\n会"), texts(rows).subList(0, 3));
		assertEquals(Arrays.asList("小兔跳跳跳", "小猫钻山洞", "小鸟飞飞", "动物运动会"), texts(content.getChildAt(0)));
		assertEquals("第1周\n12.1-12.4", texts(weeks).get(0));
		assertFalse(main.findViewById(R.id.ll_theme_name).isShown());
		assertFalse(desc.isShown());

		// offline the screen shows the timetable last loaded, with a word about the network
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		Files.delete(SCHEDULE);
		MainManageActivity offline = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		assertEquals("网络连接失败，请检查网络设置", TestServer.shownText(R.id.txt_toastcontent));
		TestServer.waitFor(() -> text(offline, R.id.tv_theme_schedule_name).length() > 0);
		assertEquals("主题名称：动物世界", text(offline, R.id.tv_theme_schedule_name));
		ListView shown = offline.findViewById(R.id.list_content);
		TestServer.waitFor(() -> shown.getChildCount() > 0);
		assertEquals("小动物的家", texts(shown.getChildAt(0)).get(0));
	}

	@Test
	public void pickAYearAndAMonthThenBackToThisMonth() throws Exception {
		MainManageActivity main = openSchedule();
		ListView content = main.findViewById(R.id.list_content);
		main.findViewById(R.id.btn_date_set).performClick();
		assertTrue(main.findViewById(R.id.tv_year).isShown());

		ListAdapter before = content.getAdapter();
		main.findViewById(R.id.tv_year).performClick();
		// The year list starts at 2007, so position 2026 - 2007 = 19 selects 2026.
		pick(2026 - 2007);
		assertEquals("2026年", text(main, R.id.tv_year));
		TestServer.waitFor(() -> content.getAdapter() != before);
		main.findViewById(R.id.tv_month).performClick();
		// Month positions start at January, so 11 - 1 = 10 selects November.
		pick(11 - 1);
		TestServer.waitFor(() -> text(main, R.id.tv_theme_schedule_name).equals("主题名称：美食乐园"));
		assertEquals("11月", text(main, R.id.tv_month));
		assertEquals("11月", text(main, R.id.anchor_view));
		assertEquals("第1周\n11.2-11.6", texts(main.findViewById(R.id.list_cell_title)).get(0));

		// The current-month button returns every label and the timetable to today's month.
		main.findViewById(R.id.tv_current_month).performClick();
		TestServer.waitFor(() -> text(main, R.id.tv_theme_schedule_name).equals("主题名称：动物世界"));
		assertEquals(mYear + "年", text(main, R.id.tv_year));
		assertEquals(mMonth + "月", text(main, R.id.tv_month));
		assertEquals(mMonth + "月", text(main, R.id.anchor_view));
	}

	@Test
	public void aWeekOpensFromItsColumnTitle() throws Exception {
		MainManageActivity main = openSchedule();
		ListView weeks = main.findViewById(R.id.list_cell_title);
		// Column 1 of the week titles is the second week, which the week screen labels "第二周".
		cell(weeks, 0, 1).performClick();
		// The week screen is built from the intent the main screen started, so it receives the
		// same extras.
		ClassScheduleWeekActivity week = Robolectric.buildActivity(ClassScheduleWeekActivity.class,
				started(main, ClassScheduleWeekActivity.class)).setup().get();
		ListView content = week.findViewById(R.id.list_content1), rows = week.findViewById(R.id.list_raw_title1);
		TestServer.waitFor(() -> content.getChildCount() > 0);
		assertEquals("主题绘本：小动物的家", ((TextView) week.findViewById(R.id.tv_week_schedule_name)).getText().toString());
		assertTrue(((TextView) week.findViewById(R.id.tv_week_schedule_desc)).getText().toString().startsWith("主题说明：本周知道小动物住在哪里"));
		assertEquals("第二周", ((TextView) week.findViewById(R.id.tv_week)).getText().toString());
		assertEquals(mMonth + "月", ((TextView) week.findViewById(R.id.tv_week_month)).getText().toString());
		assertEquals(Arrays.asList("星期一", "星期二", "星期三", "星期四", "星期五"), texts(week.findViewById(R.id.list_cell_title1)));
		assertEquals(Arrays.asList("集\n体\n活\n动", "区\n域\n活\n动"), texts(rows).subList(0, 2));

		// Monday's lesson is longer than its cell: its "more" opens the row, the row title alongside
		TestServer.waitFor(() -> cell(content, 0, 0).findViewById(R.id.tv_more).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cell(content, 0, 1).findViewById(R.id.tv_more).getVisibility());
		int height = content.getChildAt(0).getHeight();
		cell(content, 0, 0).findViewById(R.id.tv_more).performClick();
		// Opening the long lesson makes the row taller, and the row's title must grow to the same
		// height; a second tap restores both.
		TestServer.waitFor(() -> content.getChildAt(0).getHeight() > height && rows.getChildAt(0).getHeight() == content.getChildAt(0).getHeight());
		cell(content, 0, 0).findViewById(R.id.tv_more).performClick();
		TestServer.waitFor(() -> content.getChildAt(0).getHeight() == height && rows.getChildAt(0).getHeight() == height);

		// its own pickers: the year, the month, the week
		week.findViewById(R.id.btn_week_date_set).performClick();
		ListAdapter before = content.getAdapter();
		week.findViewById(R.id.tv_week_year).performClick();
		pick(2026 - 2007);
		TestServer.waitFor(() -> content.getAdapter() != before);
		ListAdapter year = content.getAdapter();
		week.findViewById(R.id.tv_week_month).performClick();
		pick(11 - 1);
		TestServer.waitFor(() -> content.getAdapter() != year);
		week.findViewById(R.id.tv_week).performClick();
		// Week positions start at the first week, so 3 - 1 = 2 selects the third.
		pick(3 - 1);
		TestServer.waitFor(() -> ((TextView) week.findViewById(R.id.tv_week_schedule_desc)).getText().toString()
				.startsWith("主题说明：本周认识常见的蔬菜"));
		assertEquals("主题绘本：好吃的水果", ((TextView) week.findViewById(R.id.tv_week_schedule_name)).getText().toString());
		assertEquals(Arrays.asList("2026年", "11月", "第三周"), Arrays.asList(((TextView) week.findViewById(R.id.tv_week_year)).getText().toString(),
				((TextView) week.findViewById(R.id.tv_week_month)).getText().toString(), ((TextView) week.findViewById(R.id.tv_week)).getText().toString()));
		TestServer.waitFor(() -> content.getChildCount() > 0);
		assertEquals("语言：蔬菜宝宝", texts(cell(content, 0, 0)).get(0));
	}

	@Test
	public void aWeekLeftWhileItsFetchFailsShowsNothing() throws Exception {
		MainManageActivity main = openSchedule();
		cell(main.findViewById(R.id.list_cell_title), 0, 1).performClick();
		ClassScheduleWeekActivity week = Robolectric.buildActivity(ClassScheduleWeekActivity.class,
				started(main, ClassScheduleWeekActivity.class)).setup().get();
		ListView content = week.findViewById(R.id.list_content1);
		TestServer.waitFor(() -> content.getChildCount() > 0);
		// 2007 has no timetable: its fetch fails after the user has gone back
		week.findViewById(R.id.btn_week_date_set).performClick();
		week.findViewById(R.id.tv_week_year).performClick();
		// Position 0 selects 2007, for which the data has no timetable.
		pick(0);
		week.findViewById(R.id.iv_week_back).performClick();
		assertTrue(week.isFinishing());
		Thread.sleep(1000);
		// The real-time sleep gives the failing fetch time to finish; idling the main looper then
		// runs whatever it posted.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		// Passes whether no dialog was ever created or the last one is not showing.
		assertTrue(shown == null || !shown.isShowing());
	}

	@Test
	public void aBookInACellIsDownloadedThenOpensOrSaysItIsPaused() throws Exception {
		MainManageActivity main = openSchedule();
		ListView content = main.findViewById(R.id.list_content);
		// Cell (0, 0) holds "小动物的家". Confirming starts its download, shows a toast and registers
		// an item with the download manager.
		cell(content, 0, 0).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof MXRAlertDialog && ask.isShowing());
		assertEquals("本课需要使用绘本《小动物的家》，是否立即下载？", ((TextView) ask.findViewById(R.id.tv_downloadbook_content)).getText().toString());
		ask.findViewById(R.id.btn_yes).performClick();
		assertFalse(ask.isShowing());
		assertEquals("《小动物的家》正在下载中", TestServer.shownText(R.id.txt_toastcontent));
		assertNotNull(MXRDownloadManager.getInstance(mApp).getDownloadItem("book-small-1"));

		// downloaded, the book opens in the reader
		TestServer.waitFor(() -> {
			Book book = MXRDBManager.getInstance(mApp).getBook("book-small-1");
			return book != null && book.getLoadState() == 3;
		});
		// Column 1 of the first row holds the same book, now downloaded, so it opens the reader
		// with the book's GUID.
		cell(content, 0, 1).performClick();
		assertEquals("book-small-1", started(main, MXRARActivity.class).getStringExtra("guid"));

		// a book left paused, as the shelf puts it back in the queue at the next start, says so
		MXRDownloadManager.getInstance(mApp).ctrlAddItemsToFlow(Arrays.asList(new LoadInfor("book-small-2", "好吃的水果", 0, 1, false, "")));
		// Column 2 of the first row holds "好吃的水果", which was queued just above.
		cell(content, 0, 2).performClick();
		assertEquals("《好吃的水果》已暂停下载，请到书架继续下载", TestServer.shownText(R.id.txt_toastcontent));
	}

	@Test
	public void theGuideShowsItsThreeStepsOnce() throws Exception {
		MainManageActivity main = openSchedule();
		ViewGroup container = main.findViewById(R.id.class_schedule_container);
		// The guide lives as the container's single child; each tap on it advances one step, and
		// after the third it is removed.
		TestServer.waitFor(() -> container.getChildCount() == 1);
		assertEquals(Arrays.asList("点击“主题”查看按主题排列的月课程表", "点击“日期”选择要查看的年份和月份"), texts(container));
		container.getChildAt(0).performClick();
		assertEquals(Arrays.asList("点击“领域”查看按领域排列的月课程表", "点击“第几周”查看这一周的详细课程"), texts(container));
		container.getChildAt(0).performClick();
		assertEquals(Arrays.asList("点击绘本可以下载，下载完成后点击即可阅读"), texts(container));
		container.getChildAt(0).performClick();
		assertEquals(0, container.getChildCount());

		MainManageActivity again = openSchedule();
		TestServer.waitFor(() -> true);
		// The second screen shows no guide.
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.class_schedule_container)).getChildCount());
	}
}
