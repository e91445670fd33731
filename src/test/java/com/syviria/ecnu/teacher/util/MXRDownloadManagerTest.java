/*
 * Drives the download manager against TestServer. Each test clears the app's book folder, records
 * books in the database with a starting load state through queued, and hands the list to
 * ctrlAddItemsToFlow. It then waits, reading the database through state, until a book reaches the
 * state the test expects. A book counts as downloaded when it reaches 3, has its config and files
 * on disk, and shows a percent of 100.
 */
package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.LoadInfor;

/** The download queue: one book at a time in queue order, paused books left alone, resumed where they stopped. */
@RunWith(RobolectricTestRunner.class)
public class MXRDownloadManagerTest {

	private Context app;
	private MXRDownloadManager manager;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		manager = MXRDownloadManager.getInstance(app);
		// no book on the card yet
		FileOperator.delFolder(MXRConstant.APP_ROOT_PATH);
	}

	/** A queued book, recorded as the manager records it when it is added. */
	private LoadInfor queued(String guid, int state) {
		Book book = new Book();
		book.setGUID(guid);
		book.setBookName(guid);
		book.setLoadState(state);
		// The book is saved in the database so that state() can read its load state as the
		// download moves on.
		MXRDBManager.getInstance(app).saveBook(book);
		LoadInfor item = new LoadInfor(guid, guid, 0, state, false, null);
		return item;
	}

	private int state(String guid) {
		return MXRDBManager.getInstance(app).getBook(guid).getLoadState();
	}

	private static String config(String guid) throws Exception {
		// The book's config lives at others/config.xml under the folder ARUtil gives for the guid.
		return new String(Files.readAllBytes(new File(ARUtil.getInstance().getBookAbsolutePath(guid), "others/config.xml").toPath()),
				StandardCharsets.UTF_8);
	}

	@Test
	public void pausedBooksWaitWhileTheOthersDownloadAndResumeWhereTheyStopped() throws Exception {
		// book-small-2 stopped halfway through its first file
		String others = URLS.serverFileHost + "/books/book-small-2/others.zip";
		byte[] zip;
		try (InputStream in = new URL(others).openStream()) {
			zip = in.readAllBytes();
		}
		File folder = new File(ARUtil.getInstance().getBookAbsolutePath("book-small-2"));
		folder.mkdirs();
		// Leaves the first half of the server's zip on disk, as if the download had stopped there.
		Files.write(new File(folder, "others.zip").toPath(), java.util.Arrays.copyOf(zip, zip.length / 2));
		// Progress is saved under the guid against the file's address with a date string appended;
		// the manager must then report the half length back.
		MXRDBManager.getInstance(app).saveCacheProgress("book-small-2", others + ARUtil.getInstance().getDateString("2016-09-02 10:00:00"), zip.length / 2);
		assertEquals(zip.length / 2, manager.getCachedProgressData("book-small-2"));

		List<LoadInfor> queue = new ArrayList<>();
		queue.add(queued("book-small-1", 1));
		queue.add(queued("book-small-2", 0));
		manager.ctrlAddItemsToFlow(queue);
		// Book 2 downloads while book 1, queued first in state 1, keeps that state and stays in
		// the queue.
		TestServer.waitFor(() -> state("book-small-2") == 3);
		assertTrue(config("book-small-2").contains("<guid>book-small-2</guid>"));
		assertTrue(new File(folder, "markers/2.jpg").isFile());
		assertEquals(100f, MXRDBManager.getInstance(app).getBook("book-small-2").getDownloadPercent(), 0);
		assertEquals(1, state("book-small-1"));
		assertEquals(1, manager.getDownloadQueueCount());

		// asked for, the paused book goes first and downloads
		manager.ctrlPauseOrWaitToDownload("book-small-1");
		TestServer.waitFor(() -> state("book-small-1") == 3);
		assertTrue(config("book-small-1").contains("<guid>book-small-1</guid>"));
		assertEquals(0, manager.getDownloadQueueCount());
	}

	@Test
	public void aBookTheServerCannotGiveIsPausedAndTheNextWaitingOneDownloads() throws Exception {
		List<LoadInfor> queue = new ArrayList<>();
		queue.add(queued("no-such-book", 0));
		queue.add(queued("book-middle-1", 0));
		manager.ctrlAddItemsToFlow(queue);
		// The unknown guid ends at state 1 in both the database and the manager's item and stays
		// queued, while the book after it still downloads.
		TestServer.waitFor(() -> state("book-middle-1") == 3);
		assertEquals(1, state("no-such-book"));
		assertEquals(1, manager.getDownloadItem("no-such-book").getLoadState());
		assertEquals(1, manager.getDownloadQueueCount());
	}

	@Test
	public void aBookWithAFileTheServerLacksIsPausedNotTakenAsDownloaded() throws Exception {
		File activity = new File(TestServer.DATA, "files/books/book-small-2/activity");
		// Moving the activity folder out of the server data leaves the book lacking one file; the
		// finally block moves it back so other tests see the whole book.
		File away = new File(TestServer.DATA, "book-small-2-activity");
		assertTrue(activity.renameTo(away));
		try {
			List<LoadInfor> queue = new ArrayList<>();
			queue.add(queued("book-small-2", 0));
			manager.ctrlAddItemsToFlow(queue);
			// The book must end at 1, not at 3.
			TestServer.waitFor(() -> state("book-small-2") == 1);
			assertEquals(1, manager.getDownloadItem("book-small-2").getLoadState());
		} finally {
			assertTrue(away.renameTo(activity));
		}
	}
}
