/*
 * Drives a book from the store grid to the reader against the running TestServer. setUp logs in,
 * mounts a shadowed external card with free space and empties the app folder so no book is on the
 * card yet. The test builds the detail screen from the intent the grid click started, then presses
 * the download button three times: first on the default mobile network (a traffic warning), then
 * on Wi-Fi (a confirmation and the download), and finally to open the reader. useWifi rewires the
 * shadowed connectivity state between these presses, and shownDialog waits for each dialog.
 */
package com.syviria.ecnu.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.FileOperator;
import com.syviria.ecnu.teacher.util.MXRDBManager;

@RunWith(RobolectricTestRunner.class)
public class BookDetailJobTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.logIn();
		// a card with room to spare
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are block count, free blocks and available blocks: 1 << 20 is 1048576
		// blocks, of which 1 << 19 (524288) are free and available. Half the card therefore reads
		// as free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// no book on the card yet
		FileOperator.delFolder(MXRConstant.APP_ROOT_PATH);
	}

	/** Only the Wi-Fi network is connected. */
	private static void useWifi(Context context) {
		// Every NetworkInfo the shadow reports is marked connected only if it is the Wi-Fi type,
		// and that one also becomes the active network. Every other type is marked disconnected.
		// Until this runs, Robolectric's default active network is a mobile one, which the first
		// download press relies on to get the traffic warning.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			boolean on = info.getType() == ConnectivityManager.TYPE_WIFI;
			shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			if (on) {
				shadowOf(manager).setActiveNetworkInfo(info);
			}
		}
	}

	private static Dialog shownDialog() throws Exception {
		// Polls until the latest dialog exists and is showing. The isShowing check matters after
		// the warning is cancelled: the latest dialog is then the dismissed warning, so the wait
		// holds until the confirmation replaces it.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aBookDownloadedFromItsDetailsOpensInTheReader() throws Exception {
		// the store's first small-class cover
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		Thread.sleep(450);
		main.findViewById(R.id.iv_bookstore).performClick();
		TestServer.waitFor(() -> main.findViewById(R.id.grid_view) != null && ((GridView) main.findViewById(R.id.grid_view)).getChildCount() > 0);
		GridView grid = main.findViewById(R.id.grid_view);
		// Clicks the first cell. The intent it starts carries the extras (such as bookSize) that
		// the detail screen is then built from.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		assertEquals("小动物的家", ((TextView) detail.findViewById(R.id.tv_book_name)).getText().toString());
		// The expected size is derived from the bookSize extra, in bytes, divided by 1048576 with
		// two decimals. For example, "1572864" gives "1.50MB".
		assertEquals(String.format("%.2fMB", Integer.parseInt(intent.getStringExtra("bookSize")) / 1048576.0),
				((TextView) detail.findViewById(R.id.tv_size)).getText().toString());
		assertEquals("动物世界", ((TextView) detail.findViewById(R.id.tv_theme_name)).getText().toString());
		assertEquals("小班", ((TextView) detail.findViewById(R.id.tv_grade_name)).getText().toString());
		assertEquals("内容简介：认识小动物和它们住的地方。", ((TextView) detail.findViewById(R.id.tv_book_contents)).getText().toString());
		Button button = detail.findViewById(R.id.btn_download_pause);
		assertEquals("下载", button.getText().toString());

		// on a mobile network the app first warns about the traffic
		button.performClick();
		Dialog warning = shownDialog();
		assertEquals("当前处于2G/3G网络，下载将消耗较多流量，是否继续下载？",
				((TextView) warning.findViewById(R.id.tv_title)).getText().toString());
		warning.findViewById(R.id.btn_cancel).performClick();
		assertFalse(warning.isShowing());
		// Cancelling the warning must leave no database row for the book, so nothing was queued.
		assertEquals(null, MXRDBManager.getInstance(detail).getBook("book-small-1"));

		// on Wi-Fi it asks to confirm the book and its size
		useWifi(detail);
		Thread.sleep(450);
		button.performClick();
		Dialog confirm = shownDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.tv_title)).getText().toString().startsWith("确定下载《小动物的家》吗？"));
		Thread.sleep(450);
		confirm.findViewById(R.id.btn_confirm).performClick();

		// Waits on the button label rather than on a fixed delay. The download and unpacking
		// finish asynchronously.
		TestServer.waitFor(() -> button.isShown() && "开始阅读".equals(button.getText().toString()));
		assertEquals("100%", ((TextView) detail.findViewById(R.id.tv_progress)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.fl_progress_parent).getVisibility());
		Book book = MXRDBManager.getInstance(detail).getBook("book-small-1");
		// Load state 3 with 100 percent is the finished state. MessageWriteJobTest writes the same
		// pair to mark a book downloaded.
		assertEquals(3, book.getLoadState());
		assertEquals(100f, book.getDownloadPercent(), 0);
		String folder = ARUtil.getInstance().getBookAbsolutePath("book-small-1");
		for (String file : new String[] { "others/config.xml", "others/splash.png", "markers/1.jpg", "markers/3.jpg", "files/picture.png" }) {
			assertTrue(file, new File(folder, file).isFile());
		}
		// After unpacking, the archive must not remain beside the extracted others folder.
		assertFalse(new File(folder, "others.zip").exists());

		Thread.sleep(450);
		button.performClick();
		// Pressing the button once the label has switched starts the reader, with the book's guid
		// as the "guid" extra.
		Intent reader = shadowOf(detail).getNextStartedActivity();
		assertEquals(MXRARActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("book-small-1", reader.getStringExtra("guid"));
		// the reader shows its first page and the strip its pages
		MXRARActivity read = Robolectric.buildActivity(MXRARActivity.class, reader).setup().get();
		// Builds the reader from that intent and waits until its page fragment has a view. The
		// image and the strip are only checked after that.
		TestServer.waitWithClock(() -> ReaderJobTest.fragment(read) != null && ReaderJobTest.fragment(read).getView() != null);
		assertEquals(folder + "/markers/1.jpg", ReaderJobTest.shownImage(ReaderJobTest.fragment(read).getView().findViewById(R.id.iv_fullscreen)));
		assertEquals("[1] 2 3", ReaderJobTest.thumbnails(read));
	}
}
