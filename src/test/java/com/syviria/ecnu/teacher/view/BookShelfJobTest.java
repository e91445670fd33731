/*
 * Robolectric tests of the bookshelf tab, starting each time from an emptied app folder and a
 * logged-in server session. The static helpers are shared with BookUpdateJobTest. save writes a
 * Book row straight into the database. online flips the mobile network's state. shelf taps the
 * shelf tab and waits for a given number of cells. cell and text read one book's cell. The first
 * test seeds four books, one per load state, and follows them through an offline start, a pause,
 * an automatic download, a resume from a half-written archive, and opening the reader. The second
 * test deletes books in edit mode, once keeping and once dropping their notes.
 */
package com.syviria.ecnu.teacher.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.FileOperator;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.URLS;

@RunWith(RobolectricTestRunner.class)
public class BookShelfJobTest {

	/**
	 * The application context, set fresh in each setUp and passed to the database and download
	 * helpers.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.logIn();
		app = RuntimeEnvironment.getApplication();
		// no book on the card yet
		FileOperator.delFolder(MXRConstant.APP_ROOT_PATH);
	}

	/**
	 * Only NetworkInfo entries of the mobile type are changed; other network types keep their
	 * state. If no mobile entry exists, the call changes nothing.
	 */
	static void online(Context context, boolean on) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			}
		}
	}

	/** A book as the download manager keeps it. */
	static Book save(Context context, String guid, String name, int state, float percent, long size, long readTime) {
		// The load states used in these tests, read from their assertions, are: 3 downloaded (no
		// state label, the cover opens it), 2 downloading, 1 paused and 0 waiting. percent is the
		// stored download percentage and size the total byte count.
		Book book = new Book();
		book.setGUID(guid);
		book.setBookName(name);
		book.setLoadState(state);
		book.setDownloadPercent(percent);
		book.setTotalSize(size);
		book.setReadTime(readTime);
		MXRDBManager.getInstance(context).saveBook(book);
		return book;
	}

	/** The main screen's shelf, once it shows the given number of books. */
	static GridView shelf(MainManageActivity main, int count) throws Exception {
		Thread.sleep(450);
		main.findViewById(R.id.iv_bookshelf).performClick();
		// The grid must exist before its children are counted. getChildCount counts laid-out
		// cells, not adapter items, so count is the number of cells on screen.
		TestServer.waitFor(() -> main.findViewById(R.id.gv_bookshelf) != null
				&& ((GridView) main.findViewById(R.id.gv_bookshelf)).getChildCount() == count);
		return main.findViewById(R.id.gv_bookshelf);
	}

	/** The shown cell of a book. */
	static View cell(GridView grid, String guid) {
		// Child i is matched with adapter item i. This holds only while the grid shows its items
		// from the first one.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (guid.equals(((Book) grid.getAdapter().getItem(i)).getGUID())) {
				return grid.getChildAt(i);
			}
		}
		// Returns null when no shown cell has this GUID.
		return null;
	}

	static String text(View cell, int id) {
		View view = cell.findViewById(id);
		// A hidden label yields null rather than its text, so a null in an assertion means "not
		// shown", not "empty".
		return view.isShown() ? ((TextView) view).getText().toString() : null;
	}

	private static byte[] served(String path) throws Exception {
		// Fetches the file as the server serves it, so sizes and partial contents below match the
		// real archives.
		try (InputStream in = new URL(URLS.serverFileHost + path).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void theShelfShowsEachBooksStateAndATapPausesOrResumesIt() throws Exception {
		// a book read before (without a cover), one half downloaded when the app closed, one paused, one waiting
		save(app, "guid-shelf-read", "旧绘本", 3, 100, 4096, 4);
		byte[] others = served("/books/book-middle-1/others.zip");
		// The stored total is the sum of the book's three archive sizes, the same total the shown
		// percentage is measured against.
		long size = others.length + served("/books/book-middle-1/markers.zip").length + served("/books/book-middle-1/activity.zip").length;
		save(app, "book-middle-1", "城市里的车", 2, 0, size, 3);
		// The create time set here is the one whose date string forms part of the cache-progress
		// key below.
		MXRDBManager.getInstance(app).updateDBBookCreateTime("book-middle-1", "2016-09-03 10:00:00");
		File folder = new File(ARUtil.getInstance().getBookAbsolutePath("book-middle-1"));
		folder.mkdirs();
		// Writes the first others.length / 2 bytes of others.zip into the book's folder; the
		// progress record below claims the same byte count.
		Files.write(new File(folder, "others.zip").toPath(), java.util.Arrays.copyOf(others, others.length / 2));
		MXRDBManager.getInstance(app).saveCacheProgress("book-middle-1", URLS.serverFileHost + "/books/book-middle-1/others.zip"
				+ ARUtil.getInstance().getDateString("2016-09-03 10:00:00"), others.length / 2);
		save(app, "book-small-1", "小动物的家", 1, 0, 1819, 2);
		save(app, "book-small-2", "好吃的水果", 0, 0, 1575, 1);

		// without a network the shelf shows them as they were
		online(app, false);
		// Built with the mobile network marked disconnected, so the shelf shows the stored states
		// and a network-error toast.
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		GridView grid = shelf(main, 4);
		assertEquals("网络连接失败，请检查网络设置",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent)).getText().toString());
		View read = cell(grid, "guid-shelf-read");
		assertEquals("旧绘本", text(read, R.id.tv_book_name));
		assertNull(text(read, R.id.tv_book_state));
		View half = cell(grid, "book-middle-1");
		// The expected percentage is (others.length / 2) * 100f / size, truncated to int. The
		// first division is integer division. For example, with others.zip at 1001 bytes and a
		// total of 4000 bytes, 500 * 100 / 4000 = 12.5, which shows as "12%".
		assertArrayEquals(new String[] { "下载中", (int) (others.length / 2 * 100f / size) + "%" },
				new String[] { text(half, R.id.tv_book_state), text(half, R.id.tv_progress) });
		assertArrayEquals(new String[] { "已暂停", "0%" },
				new String[] { text(cell(grid, "book-small-1"), R.id.tv_book_state), text(cell(grid, "book-small-1"), R.id.tv_progress) });
		assertArrayEquals(new String[] { "等待中", "0%" },
				new String[] { text(cell(grid, "book-small-2"), R.id.tv_book_state), text(cell(grid, "book-small-2"), R.id.tv_progress) });

		// a tap pauses the downloading book
		half.findViewById(R.id.iv_book_mask).performClick();
		// The pause is stored too: the row's load state becomes 1.
		assertEquals("已暂停", text(half, R.id.tv_book_state));
		assertEquals(1, MXRDBManager.getInstance(app).getBook("book-middle-1").getLoadState());

		// at the next start with a network the waiting book downloads by itself, the paused ones stay
		online(app, true);
		// A new activity with the network up. The waiting book (state 0) must reach state 3
		// without a tap, while both paused books keep their label.
		MainManageActivity next = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		GridView again = shelf(next, 4);
		TestServer.waitFor(() -> MXRDBManager.getInstance(app).getBook("book-small-2").getLoadState() == 3);
		TestServer.waitFor(() -> cell(again, "book-small-2") != null && text(cell(again, "book-small-2"), R.id.tv_book_state) == null);
		assertEquals("已暂停", text(cell(again, "book-middle-1"), R.id.tv_book_state));

		// a tap resumes the half downloaded book where it stopped
		cell(again, "book-middle-1").findViewById(R.id.iv_book_mask).performClick();
		// Completion is read from the database first, then from the cell losing its state label.
		TestServer.waitFor(() -> MXRDBManager.getInstance(app).getBook("book-middle-1").getLoadState() == 3);
		TestServer.waitFor(() -> cell(again, "book-middle-1") != null && text(cell(again, "book-middle-1"), R.id.tv_book_state) == null);
		// The archives end up unpacked into folders named after them. The config in others/ names
		// this book's GUID, and the markers image exists.
		assertTrue(new String(Files.readAllBytes(new File(folder, "others/config.xml").toPath()), StandardCharsets.UTF_8)
				.contains("<guid>book-middle-1</guid>"));
		assertTrue(new File(folder, "markers/3.jpg").isFile());
		assertEquals("已暂停", text(cell(again, "book-small-1"), R.id.tv_book_state));

		// a downloaded book's cover opens it
		Thread.sleep(1050);
		cell(again, "guid-shelf-read").findViewById(R.id.iv_content).performClick();
		// Other activities may have been started since this activity began, so the queue is
		// drained until the reader's intent appears. If none is found, reader stays null and the
		// last assertion fails.
		Intent reader = shadowOf(next).getNextStartedActivity();
		while (reader != null && !MXRARActivity.class.getName().equals(reader.getComponent().getClassName())) {
			reader = shadowOf(next).getNextStartedActivity();
		}
		assertEquals("guid-shelf-read", reader.getStringExtra("guid"));
	}

	@Test
	public void inEditModeABookIsDeletedKeepingOrDroppingItsNotes() throws Exception {
		// Two downloaded books, each with a notes file under ugcEdit and a saved note count of 2.
		for (String guid : new String[] { "guid-keep", "guid-drop" }) {
			save(app, guid, guid, 3, 100, 4096, 1);
			File notes = new File(ARUtil.getInstance().getBookAbsolutePath(guid), "ugcEdit/notes.json");
			notes.getParentFile().mkdirs();
			Files.write(notes.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
			MethodUtil.getInstance().saveUgcCount(app, guid, 2);
		}
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		GridView grid = shelf(main, 2);
		Button edit = main.findViewById(R.id.iv_edit);
		assertEquals("编辑", edit.getText().toString());
		Thread.sleep(450);
		edit.performClick();
		// The edit button's text switches from "编辑" to "取消" on entering edit mode.
		assertEquals("取消", edit.getText().toString());
		TestServer.waitFor(() -> cell(grid, "guid-keep").findViewById(R.id.iv_delete).isShown());

		// × leaves the book
		cell(grid, "guid-keep").findViewById(R.id.iv_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// btn_cancel_del only closes the dialog; the adapter still holds both books.
		ask.findViewById(R.id.btn_cancel_del).performClick();
		assertFalse(ask.isShowing());
		assertEquals(2, grid.getAdapter().getCount());

		// "保留笔记" deletes the book and keeps its notes for when it is downloaded again
		Thread.sleep(1050);
		cell(grid, "guid-keep").findViewById(R.id.iv_delete).performClick();
		// btn_confirm is the keep-notes choice. The book's row and folder go away, but the notes
		// file survives under the book's temporary path.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		TestServer.waitFor(() -> grid.getChildCount() == 1);
		assertNull(MXRDBManager.getInstance(app).getBook("guid-keep"));
		TestServer.waitFor(() -> !new File(ARUtil.getInstance().getBookAbsolutePath("guid-keep")).exists());
		assertTrue(new File(ARUtil.getInstance().getTemporaryAbsolutePath("guid-keep"), "ugcEdit/notes.json").isFile());

		// "不保留笔记" deletes the book and its notes
		Thread.sleep(1050);
		cell(grid, "guid-drop").findViewById(R.id.iv_delete).performClick();
		// btn_cancel is the drop-notes choice. It removes the folder, the temporary path and the
		// note count, which then reads 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		TestServer.waitFor(() -> grid.getChildCount() == 0);
		assertNull(MXRDBManager.getInstance(app).getBook("guid-drop"));
		TestServer.waitFor(() -> !new File(ARUtil.getInstance().getBookAbsolutePath("guid-drop")).exists());
		assertFalse(new File(ARUtil.getInstance().getTemporaryAbsolutePath("guid-drop")).exists());
		assertEquals(0, MethodUtil.getInstance().getUgcCount(app, "guid-drop"));
		// an empty shelf leaves edit mode
		assertEquals("编辑", edit.getText().toString());
	}
}
