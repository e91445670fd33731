/*
 * Robolectric test of the update check for downloaded books, reusing the static helpers of
 * BookShelfJobTest. Two downloaded books are stored with different create times, and one gets a
 * placeholder config file. Building the main screen sets the update flag only on the book whose
 * stored create time is older than the server's, and its cell shows "有更新". Tapping its cover asks
 * to update. Confirming downloads the book again, which replaces the config, stores the server's
 * create time and clears the flag.
 */
package com.syviria.ecnu.teacher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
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

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.MXRDBManager;

@RunWith(RobolectricTestRunner.class)
public class BookUpdateJobTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.logIn();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aBookTheServerHasNewerIsMarkedAndUpdatedFromTheShelf() throws Exception {
		// two books downloaded before: one since renewed on the server, one not
		for (String[] book : new String[][] { { "book-small-1", "小动物的家", "2016-01-01 00:00:00" },
				{ "book-small-2", "好吃的水果", "2016-09-02 10:00:00" } }) {
			// Both are stored as fully downloaded: state 3, 100 percent, 4096 bytes.
			BookShelfJobTest.save(app, book[0], book[1], 3, 100, 4096, 1);
			MXRDBManager.getInstance(app).updateDBBookCreateTime(book[0], book[2]);
		}
		File config = new File(ARUtil.getInstance().getBookAbsolutePath("book-small-1"), "others/config.xml");
		config.getParentFile().mkdirs();
		// A minimal config with no GUID in it, so the later check proves the downloaded config
		// replaced it.
		Files.write(config.toPath(), "<root/>".getBytes(StandardCharsets.UTF_8));

		// the main screen asks the server about them
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		// The flag is waited for in the database before the shelf is opened, so the shelf reads
		// the updated row.
		TestServer.waitFor(() -> MXRDBManager.getInstance(app).getBook("book-small-1").isNeedUpdate());
		GridView grid = BookShelfJobTest.shelf(main, 2);
		assertEquals("有更新", BookShelfJobTest.text(BookShelfJobTest.cell(grid, "book-small-1"), R.id.tv_book_state));
		assertNull(BookShelfJobTest.text(BookShelfJobTest.cell(grid, "book-small-2"), R.id.tv_book_state));
		assertFalse(MXRDBManager.getInstance(app).getBook("book-small-2").isNeedUpdate());

		// its cover asks to update, and the update downloads the new version
		BookShelfJobTest.cell(grid, "book-small-1").findViewById(R.id.iv_content).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("《小动物的家》有新版本，是否立即更新？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
		ask.findViewById(R.id.btn_confirm).performClick();
		// The null check keeps the poll from throwing if the row is absent when it is read.
		TestServer.waitFor(() -> MXRDBManager.getInstance(app).getBook("book-small-1") != null
				&& MXRDBManager.getInstance(app).getBook("book-small-1").getLoadState() == 3);
		Book book = MXRDBManager.getInstance(app).getBook("book-small-1");
		// After the update the row carries the server's create time, not the older one stored
		// above.
		assertEquals("2016-09-01 10:00:00", book.getCreateTime());
		assertFalse(book.isNeedUpdate());
		assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("<guid>book-small-1</guid>"));
		// The cell loses its "有更新" label only after the new version is in place.
		TestServer.waitFor(() -> BookShelfJobTest.cell(grid, "book-small-1") != null
				&& BookShelfJobTest.text(BookShelfJobTest.cell(grid, "book-small-1"), R.id.tv_book_state) == null);
	}
}
