/*
 * Tests the teaching-resource screens opened from the reader's "more" menu. It reuses
 * ReaderJobTest's fixture and helpers, and setUp also stores a logged-in teacher. fromMenu opens
 * the popup, clicks one entry and builds the started TeachingPlanActivity; names reads every grid
 * label, and tap clicks one item after a short pause. One test checks that each of the four
 * training items opens through its own intent or dialog. The other downloads, opens and reopens
 * lesson plans, and then checks that only downloaded plans are listed when no network is active.
 */
package com.syviria.ecnu.teacher.activity;

import static com.syviria.ecnu.teacher.TestServer.waitWithClock;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.GUID;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.book;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.open;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.User;
import com.syviria.ecnu.teacher.util.FileStoreManager;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.view.VideoViewDialog;
import com.syviria.ecnu.teacher.view.WebsiteViewDialog;

/** Teaching resources of book-reader-1, from the reader's "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class TeachingPlanJobTest {

	/**
	 * The application context, shared by the database, the string resources and the connectivity
	 * service.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Runs ReaderJobTest's fixture first, which open, press, book and GUID rely on.
		new ReaderJobTest().setUp();
		app = RuntimeEnvironment.getApplication();
		User teacher = new User();
		teacher.setUserID(1001);
		teacher.setName("王老师");
		teacher.setLogin(true);
		// The teacher is stored as logged in, with id 1001, before each test.
		MXRDBManager.getInstance(app).saveUser(teacher);
	}

	/** The reader's "more" menu, one of its two entries, and the screen that entry starts. */
	private static TeachingPlanActivity fromMenu(MXRARActivity reader, int entry) throws Exception {
		press(reader, R.id.iv_more);
		// Waits 450 ms of real time before clicking the menu entry, the same pause tap takes
		// before each grid click.
		Thread.sleep(450);
		// The menu is the application's latest popup window; entry is the view id of one row
		// inside its content.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		Intent started = shadowOf(reader).getNextStartedActivity();
		assertEquals(GUID, started.getStringExtra("bookGUID"));
		return Robolectric.buildActivity(TeachingPlanActivity.class, started).setup().get();
	}

	private static String names(GridView grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for every position, so
			// labels are read even for items not laid out. Joined with spaces and trimmed, this
			// gives e.g. "培训海报 培训讲义".
			names.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_teaching_plan_)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	private static void tap(GridView grid, int position) throws Exception {
		Thread.sleep(450);
		// The position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void theTrainingListOpensEachResource() throws Exception {
		MXRARActivity reader = open(app);
		TeachingPlanActivity plans = fromMenu(reader, R.id.tv_train);
		assertEquals(app.getString(R.string.train_message), ((TextView) plans.findViewById(R.id.tv_teaching_train_title)).getText().toString());
		GridView grid = plans.findViewById(R.id.gridView_teaching_plan);
		assertEquals("培训海报 培训讲义 示范课视频 培训网站", names(grid));

		tap(grid, 0);
		Intent picture = shadowOf(plans).getNextStartedActivity();
		assertEquals("image/*", picture.getType());
		assertTrue(picture.getData().getPath().endsWith(GUID + "/train/poster.jpg"));
		tap(grid, 1);
		Intent office = shadowOf(plans).getNextStartedActivity();
		assertEquals("application/vnd.ms-powerpoint", office.getType());
		// The presentation is handed out through the app's file provider rather than as a plain
		// file path.
		assertEquals("com.syviria.ecnu.teacher.fileprovider", office.getData().getAuthority());
		assertTrue(office.getData().getPath().endsWith(GUID + "/train/guide.ppt"));
		tap(grid, 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof VideoViewDialog);
		ShadowDialog.getLatestDialog().dismiss();
		tap(grid, 3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebsiteViewDialog);
		assertEquals("https://www.school.example/training",
				shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_website)).getLastLoadedUrl());
	}

	@Test
	public void myLessonPlansAreDownloadedOpenedAndKeptForOffline() throws Exception {
		MXRARActivity reader = open(app);
		TeachingPlanActivity plans = fromMenu(reader, R.id.tv_my_plan);
		assertEquals(app.getString(R.string.my_plan_message), ((TextView) plans.findViewById(R.id.tv_teaching_train_title)).getText().toString());
		GridView grid = plans.findViewById(R.id.gridView_teaching_plan);
		// The plan list loads asynchronously, so the adapter appears only after waiting.
		waitWithClock(() -> grid.getAdapter() != null);
		assertEquals("第一课教案.doc 快乐的一天在线资源 第二课教案.pdf", names(grid));

		// a tap downloads the plan into the book's folder
		tap(grid, 0);
		// The first tap on a plan not yet stored only starts the download; the toast reports this
		// at once.
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		waitWithClock(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		File plan = new File(book("/lesson-plan-1.doc"));
		assertEquals("第一课教案（占位文件）\n", new String(Files.readAllBytes(plan.toPath()), StandardCharsets.UTF_8));
		// The download leaves exactly one record in the file store.
		assertEquals(1, FileStoreManager.getInstance().selectAllDownloadFile().size());
		// the next tap opens it
		tap(grid, 0);
		Intent office = shadowOf(plans).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, office.getAction());
		assertEquals("application/msword", office.getType());
		assertTrue(office.getData().getPath().endsWith(GUID + "/lesson-plan-1.doc"));
		// a link plan opens in the web view
		tap(grid, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebsiteViewDialog);
		assertEquals("https://www.school.example/plans/happy-day",
				shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_website)).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().dismiss();
		// a downloaded PDF plan goes out as a PDF
		tap(grid, 2);
		waitWithClock(() -> new File(book("/lesson-plan-2.pdf")).isFile() && "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second tap on the same item finds the stored file and opens it instead of
		// downloading again.
		tap(grid, 2);
		assertEquals("application/pdf", shadowOf(plans).getNextStartedActivity().getType());
		plans.findViewById(R.id.iv_teaching_plan_back).performClick();

		// without a network the downloaded plan is still listed, and opens
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		TeachingPlanActivity offline = fromMenu(reader, R.id.tv_my_plan);
		GridView kept = offline.findViewById(R.id.gridView_teaching_plan);
		waitWithClock(() -> kept.getAdapter() != null);
		// Only the two downloaded plans remain; the online link is absent.
		assertEquals("第一课教案.doc 第二课教案.pdf", names(kept));
		tap(kept, 0);
		assertTrue(shadowOf(offline).getNextStartedActivity().getData().getPath().endsWith("/lesson-plan-1.doc"));
	}
}
