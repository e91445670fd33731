package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.model.Book;

/** Which books of the shelf the server's update check marks. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBookStatusCheckHelperTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private void save(String guid, float percent, String createTime) {
		Book book = new Book();
		book.setGUID(guid);
		book.setBookName(guid);
		book.setDownloadPercent(percent);
		book.setLoadState(percent >= 100 ? 3 : 1);
		book.setCreateTime(createTime);
		MXRDBManager.getInstance(app).saveBook(book);
	}

	private boolean marked(String guid) {
		return MXRDBManager.getInstance(app).getBook(guid).isNeedUpdate();
	}

	@Test
	public void onlyDownloadedBooksOlderThanTheServersAreMarked() throws Exception {
		save("book-small-1", 100, "2016-01-01 00:00:00");
		save("book-small-2", 100, "2016-09-02 10:00:00");
		save("book-middle-1", 0, "2016-01-01 00:00:00");
		save("no-such-book", 40, "2016-01-01 00:00:00");
		ShelfBookStatusCheckHelper.getInstance(app).refreshDataFromServer();
		TestServer.waitFor(() -> marked("book-small-1"));
		assertFalse(marked("book-small-2"));
		assertFalse(marked("book-middle-1"));
		assertFalse(marked("no-such-book"));
	}
}
