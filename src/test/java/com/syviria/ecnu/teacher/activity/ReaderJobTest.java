/*
 * Runs the reader's jobs under Robolectric against a book fetched from TestServer. setUp starts
 * the server, points external storage at the parent of the app root, fixes the device id and the
 * media lengths, and then installBook downloads, unzips and records the book as the download
 * manager leaves it. open builds MXRARActivity through a controller kept in a static field, which
 * leave, coverReader and uncoverReader drive later, so those work only after open. The static
 * helpers synthesize touches and read the thumbnail strip and image views, and PaletteJobTest
 * reuses them. The tests cover page turning, field resources, user buttons, added pages and the AR
 * hand-off.
 */
package com.syviria.ecnu.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.Button3D;
import com.syviria.ecnu.teacher.model.LoadObject;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.FileOperator;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.OperateAudioToast;
import com.syviria.ecnu.teacher.util.XMLParse;
import com.syviria.ecnu.teacher.view.ARDialog;
import com.syviria.ecnu.teacher.view.AudioCaptureDialog;
import com.syviria.ecnu.teacher.view.ImageViewDialog;
import com.syviria.ecnu.teacher.view.NotInstallAppDialog;
import com.syviria.ecnu.teacher.view.OffLineReadFragment;
import com.syviria.ecnu.teacher.view.VideoViewDialog;
import com.syviria.ecnu.teacher.view.WebsiteCaptureDialog;
import com.syviria.ecnu.teacher.view.WebsiteViewDialog;

/**
 * The reading jobs in MXRARActivity and OffLineReadFragment, on the stand-in's book-reader-1. The book
 * is put on the shelf as the download manager leaves it: its served zips (the addresses DownLoadBook
 * gives) unpacked into the book folder and a Book row in state 3 at 100%.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobTest {

	/**
	 * The book id behind every path helper, intent and install here.
	 */
	static final String GUID = "book-reader-1";

	/**
	 * Application context for the tests in this class; the static helpers use app() instead.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Started before anything below fetches from it, since installBook downloads from its
		// addresses.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// the app keeps its storage root from the first test of the run; on a device it never changes
		ShadowEnvironment.setExternalStorageDirectory(new File(MXRConstant.APP_ROOT_PATH).getParentFile().toPath());
		// the device's id, which the reading statistics name the reader by
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
		// the device's media decoder: every sound or video lasts one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Reinstalled before each test, so edits, pages and buttons left by one test do not carry
		// into the next.
		installBook(app, GUID);
	}

	/** Downloads and unpacks the book's zips and saves its Book row, as MXRDownloadManager does. */
	static void installBook(Context app, String guid) throws Exception {
		// The scan lookup gives the book's name, size, creation time and the three zip addresses.
		LoadObject load = ConnectServer.getInstance().getLoadObjectFromScan(guid, false);
		// Deleting the folder first removes files that earlier tests wrote into the book.
		FileOperator.delFolder(ARUtil.getInstance().getBookAbsolutePath(guid));
		// Each zip is saved under the file name the app itself derives from the URL and the guid,
		// unpacked beside itself and then deleted; a failed unzip fails the setup.
		for (String url : new String[] { load.getOthersURL(), load.getMarkersURL(), load.getActivityURL() }) {
			File zip = new File(MethodUtil.getInstance().getFileNameFromURL(url, "", guid));
			// The try block closes the download stream even when the copy fails.
			try (InputStream in = new URL(url).openStream()) {
				Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			assertTrue(FileOperator.unzip(zip, zip.getParent() + "/"));
			zip.delete();
		}
		Book book = new Book();
		book.setGUID(guid);
		book.setBookName(load.getBookName());
		book.setTotalSize(load.getTotalSize());
		book.setCreateTime(load.getCreateTime());
		// The row is saved as complete, with state 3 and 100 percent, the way a finished download
		// leaves it.
		book.setLoadState(3);
		book.setDownloadPercent(100.0F);
		MXRDBManager.getInstance(app).saveBook(book);
	}

	/** Opens the book as the shelf's tap does and waits until its first page is shown. */
	static MXRARActivity open(Context app) throws Exception {
		// Kept in the static shown field so the lifecycle helpers can move this same activity
		// later; each call to open replaces it.
		shown = Robolectric.buildActivity(MXRARActivity.class, new Intent(app, MXRARActivity.class).putExtra("guid", GUID)).setup();
		MXRARActivity reader = shown.get();
		// Loading finishes on other threads, so the clock is advanced until the fragment is
		// attached, has a view, and its strip holds at least one thumbnail.
		TestServer.waitWithClock(() -> fragment(reader) != null && fragment(reader).getView() != null
				&& ((RecyclerView) fragment(reader).getView().findViewById(R.id.recycler)).getChildCount() > 0);
		return reader;
	}

	/**
	 * Controller of the reader most recently opened by open, shared by leave, coverReader and
	 * uncoverReader; it is null until open runs.
	 */
	private static ActivityController<MXRARActivity> shown;

	/** Leaves the book with the back button, as far as the screen's end. */
	static void leave(MXRARActivity reader) {
		// The back button must finish the reader before the controller takes it through pause,
		// stop and destroy.
		reader.findViewById(R.id.iv_back).performClick();
		assertTrue(reader.isFinishing());
		// Destroying it lets the next open start a fresh activity on the same book.
		shown.pause().stop().destroy();
	}

	/** The reader goes behind a screen it started, as far as its stop. */
	static void coverReader() {
		// Only pause and stop, not destroy, so restart can bring back the same instance.
		shown.pause().stop();
	}

	/** The reader comes back in front with the result of the screen it started. */
	static void uncoverReader(Intent started, Activity other) {
		// Restart, result delivery, then resume: the result reaches the activity before onResume,
		// as it does when Android returns to it.
		shown.restart();
		shadowOf(shown.get()).receiveResult(started, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		shown.resume();
		// Lets work posted while the reader handles the result run before the caller asserts.
		idle(100);
	}

	/**
	 * Returns the first OffLineReadFragment among the support fragments, or null while none is
	 * attached; the waits in open rely on that null.
	 */
	static OffLineReadFragment fragment(MXRARActivity reader) {
		for (android.support.v4.app.Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof OffLineReadFragment) {
				return (OffLineReadFragment) fragment;
			}
		}
		return null;
	}

	/** The page names on the thumbnail strip, as its adapter shows them, the selected one in brackets. */
	@SuppressWarnings("unchecked")
	static String thumbnails(MXRARActivity reader) {
		// Binds a fresh view holder for each adapter position instead of reading the strip's
		// children, so pages scrolled off the strip are included. A page counts as selected when
		// its name's text colour is white; names 1, m1-1, 2, 3 with the second selected give "1
		// [m1-1] 2 3".
		RecyclerView strip = fragment(reader).getView().findViewById(R.id.recycler);
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = strip.getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder item = adapter.createViewHolder(strip, adapter.getItemViewType(i));
			adapter.bindViewHolder(item, i);
			TextView name = item.itemView.findViewById(R.id.tv_photo_selected);
			boolean selected = name.getCurrentTextColor() == app().getResources().getColor(R.color.white);
			names.append(selected ? "[" + name.getText() + "]" : name.getText()).append(' ');
		}
		// Trimming drops the space left after the last name.
		return names.toString().trim();
	}

	private static Context app() {
		// Static access to the application for helpers that have no instance field.
		return RuntimeEnvironment.getApplication();
	}

	/** A finger moving across the page, from x1 to x2 in 100 ms. */
	static void swipe(View page, float x1, float x2) {
		// Down, then one move after 50 ms, then up at 100 ms, all at mid-height; from 300 to 50
		// the move lands at x 175.
		long down = SystemClock.uptimeMillis();
		float y = page.getHeight() / 2f;
		page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/** A short touch on the page; the single tap is confirmed once the double-tap time has passed. */
	static void tap(View page) {
		// Touch at (100, 100) lifted after 30 ms; the tests then idle the clock so the single tap
		// can be confirmed.
		long down = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Two quick taps on the page. */
	static void doubleTap(View page) {
		long down = SystemClock.uptimeMillis();
		// The second tap starts 120 ms after the first; each is held for 30 ms.
		for (long at : new long[] { down, down + 120 }) {
			page.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 100, 100, 0));
		}
	}

	/** Two fingers moving apart on the page. */
	static void pinchOut(View page) {
		// Finger 0 goes down at the centre. Finger 1 joins 10 ms later with the fingers spread 20
		// px to each side, and ten moves widen each half by 15 px to 170. The distance between
		// them grows from 40 to 340 px before both lift.
		long down = SystemClock.uptimeMillis();
		float cx = page.getWidth() / 2f, cy = page.getHeight() / 2f;
		page.dispatchTouchEvent(fingers(down, down, MotionEvent.ACTION_DOWN, cx, cy, 1, 0));
		// Pointer index 1 goes into the action's index bits, which a second finger's POINTER_DOWN
		// and POINTER_UP need.
		page.dispatchTouchEvent(fingers(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 2, 20));
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(fingers(down, down + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx, cy, 2, 20 + 15 * i));
		}
		page.dispatchTouchEvent(fingers(down, down + 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 2, 170));
		page.dispatchTouchEvent(fingers(down, down + 260, MotionEvent.ACTION_UP, cx, cy, 1, 170));
	}

	/**
	 * Pointer 0 sits half to the left of the centre and pointer 1 half to the right, both at cy
	 * with pressure and size 1. With a count of 1 only pointer 0 exists, so a half of 0 puts it on
	 * the centre.
	 */
	private static MotionEvent fingers(long down, long at, int action, float cx, float cy, int count, float half) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -half : half);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// No meta or button state, precision 1 on both axes, and device, edge flags, source and
		// flags all 0.
		return MotionEvent.obtain(down, at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Row i of a list, scrolled into view. */
	static View row(ListView list, int i) {
		// setSelection scrolls the list, and after the idle the row is the child at i minus the
		// first visible position, because a ListView keeps views only for visible rows.
		list.setSelection(i);
		idle(100);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** The user's buttons on the page, as the JSON of page 1 holds them. */
	static JSONArray savedButtons() throws Exception {
		// Page 1's button file under customBtn, decoded as UTF-8; optJSONArray gives null when
		// there is no "btns" array.
		return new JSONObject(new String(Files.readAllBytes(new File(book("/customBtn/1.json")).toPath()), StandardCharsets.UTF_8))
				.optJSONArray("btns");
	}

	/** The user's buttons shown on the page. */
	static ViewGroup buttons(MXRARActivity reader) {
		// The container that holds the user's buttons on the current page.
		return fragment(reader).getView().findViewById(R.id.fl_custom_parent);
	}

	/** A tap on one of the reader's buttons, after the time in which it drops a second tap. */
	static void press(MXRARActivity reader, int id) throws Exception {
		// A real sleep, not a looper idle, so the wait passes in wall-clock time before the click.
		Thread.sleep(450);
		fragment(reader).getView().findViewById(id).performClick();
	}

	/** Turns edit mode on or off with the edit button. */
	static void toggleEdit(MXRARActivity reader) throws Exception {
		press(reader, R.id.iv_add_open_close);
		// The 1.5 s idle lets the work posted by the toggle run before the test goes on.
		idle(1500);
	}

	/** Drags a view by (dx, dy), with frames drawn while the finger moves. */
	static void drag(View view, int dx, int dy) {
		// Starts at (10, 10) in the view's own coordinates and moves in five steps of a fifth of
		// (dx, dy), idling 20 ms after each so frames run between moves; dx 40 moves to x 18, 26,
		// 34, 42 and 50.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 10 + dx * i / 5f, 10 + dy * i / 5f, 0));
			idle(20);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
	}

	/** Drags a button onto the bin. */
	static void dropOnBin(MXRARActivity reader, View button) {
		// The offset is the screen distance between the top-left corners of the button and the
		// bin, plus 5 px downward, so the drag ends 5 px below the bin's top edge.
		int[] from = new int[2], to = new int[2];
		button.getLocationOnScreen(from);
		fragment(reader).getView().findViewById(R.id.iv_rubbish).getLocationOnScreen(to);
		drag(button, to[0] - from[0], to[1] - from[1] + 5);
	}

	/** Adds a link in edit mode through the link dialog. */
	static void addLink(MXRARActivity reader, String link) throws Exception {
		// The link button opens a WebsiteCaptureDialog, which is reached as the latest dialog.
		press(reader, R.id.iv_add_link);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebsiteCaptureDialog);
		((EditText) dialog.findViewById(R.id.et_add_website)).setText(link);
		dialog.findViewById(R.id.btn_confirm).performClick();
		// The dialog closes whether or not the link is accepted; an empty link is reported by a
		// separate toast dialog.
		assertFalse(dialog.isShowing());
		idle(100);
	}

	/** A path in the book's folder. */
	static String book(String path) {
		// The book's absolute folder, as the app computes it, with the given path appended.
		return ARUtil.getInstance().getBookAbsolutePath(GUID) + path;
	}

	/** The file an image view shows: once Glide has put the picture in, the file its request loaded. */
	static String shownImage(View view) throws Exception {
		// Waits for a drawable, then reads the private "model" field of the request object stored
		// as the view's tag. That field holds what the request was asked to load, so a path comes
		// back as the string that was given. A tag without such a field throws
		// NoSuchFieldException.
		TestServer.waitWithClock(() -> ((ImageView) view).getDrawable() != null);
		Object request = view.getTag();
		java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
		model.setAccessible(true);
		return String.valueOf(model.get(request));
	}

	static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs every task that falls due in
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void openingABookShowsItsPagesAndTurnsThem() throws Exception {
		// Built directly rather than through open, so the loading dialog can be checked before the
		// wait.
		MXRARActivity reader = Robolectric.buildActivity(MXRARActivity.class,
				new Intent(app, MXRARActivity.class).putExtra("guid", GUID)).setup().get();
		// the loading screen comes first, over the book's splash picture
		assertTrue(ShadowDialog.getLatestDialog() instanceof ARDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		View loading = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// The test expects the loading view's background to be a bitmap 400 px wide.
		assertEquals(400, ((BitmapDrawable) loading.getBackground()).getBitmap().getWidth());
		// The same wait as open, after which the loading dialog must be closed.
		TestServer.waitWithClock(() -> fragment(reader) != null && fragment(reader).getView() != null
				&& ((RecyclerView) fragment(reader).getView().findViewById(R.id.recycler)).getChildCount() > 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[1] 2 3", thumbnails(reader));
		View root = fragment(reader).getView();
		assertEquals(book("/markers/1.jpg"), shownImage(root.findViewById(R.id.iv_fullscreen)));
		View page = root.findViewById(R.id.zv_fullscreen);

		// a fling to the left turns to the next page, one to the right back
		swipe(page, 300, 50);
		// The 2 s idle lets the page turn run to its end before the strip is read.
		idle(2000);
		assertEquals("1 [2] 3", thumbnails(reader));
		assertEquals(book("/markers/2.jpg"), shownImage(root.findViewById(R.id.iv_fullscreen)));
		swipe(page, 50, 300);
		idle(2000);
		assertEquals("[1] 2 3", thumbnails(reader));

		// a tap on a thumbnail shows that page
		((RecyclerView) root.findViewById(R.id.recycler)).getChildAt(2).performClick();
		idle(100);
		assertEquals("1 2 [3]", thumbnails(reader));
		assertEquals(book("/markers/3.jpg"), shownImage(root.findViewById(R.id.iv_fullscreen)));

		// a tap on the page hides the bars, another shows them again
		tap(page);
		// The 1 s idle passes the double-tap time, so the touch counts as a single tap.
		idle(1000);
		assertEquals(View.GONE, root.findViewById(R.id.fl_ar_head).getVisibility());
		tap(page);
		idle(1000);
		assertEquals(View.VISIBLE, root.findViewById(R.id.fl_ar_head).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.recycler).getVisibility());

		// the full-screen button hides the bars; there two fingers zoom the page
		root.findViewById(R.id.iv_fullscreenBtn).performClick();
		assertEquals(View.GONE, root.findViewById(R.id.ll_footer_parent).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.iv_exit_fullscreen_custom_display).getVisibility());
		View image = root.findViewById(R.id.iv_fullscreen);
		pinchOut(page);
		idle(100);
		// The test expects the pinch to scale the image view by more than 1.5 on x.
		assertTrue(image.getScaleX() > 1.5f);
		// a double tap leaves full screen at the page's own size
		doubleTap(page);
		idle(1000);
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_footer_parent).getVisibility());
		assertEquals(1f, image.getScaleX(), 0.001f);
		// and a double tap goes back to full screen
		doubleTap(page);
		idle(1000);
		assertEquals(View.GONE, root.findViewById(R.id.ll_footer_parent).getVisibility());
	}

	@Test
	public void aBookThatFinishesLoadingWhileTheReaderIsAwayShowsOnReturn() throws Exception {
		ActivityController<MXRARActivity> away = Robolectric.buildActivity(MXRARActivity.class,
				new Intent(app, MXRARActivity.class).putExtra("guid", GUID));
		// the book is still loading when the user leaves for another app
		synchronized (XMLParse.class) {
			// Holding the monitor of XMLParse.class during setup, pause and stop keeps any code
			// that locks the same class waiting until the reader is stopped.
			away.setup().pause().stop();
		}
		// Then waits until no thread whose class is named LoadingDataThread is alive, so loading
		// has ended while the reader is stopped.
		TestServer.waitWithClock(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getSimpleName().equals("LoadingDataThread")));
		away.restart().resume();
		TestServer.waitWithClock(() -> fragment(away.get()) != null && fragment(away.get()).getView() != null
				&& ((RecyclerView) fragment(away.get()).getView().findViewById(R.id.recycler)).getChildCount() > 0);
		// After the return the strip is filled and the loading dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aBookWithoutMarkersClosesWithItsError() throws Exception {
		File config = new File(book("/others/config.xml"));
		String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		// The dot-all, greedy pattern removes everything from the first markers start tag to the
		// last end tag, line breaks included.
		Files.write(config.toPath(), text.replaceAll("(?s)<markers>.*</markers>", "").getBytes(StandardCharsets.UTF_8));
		MXRARActivity reader = Robolectric.buildActivity(MXRARActivity.class,
				new Intent(app, MXRARActivity.class).putExtra("guid", GUID)).setup().get();
		// Waits until the latest dialog is the error toast that carries the content text view.
		TestServer.waitWithClock(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent) != null);
		assertEquals(app.getString(R.string.download_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent)).getText().toString());
		assertFalse(reader.isFinishing());
		idle(6000);
		// The reader is still open while the error shows and is finishing after 6 s of clock time.
		assertTrue(reader.isFinishing());
	}

	@Test
	public void fieldsListTheirActivitiesAndActionsShowTheirResources() throws Exception {
		MXRARActivity reader = open(app);
		View root = fragment(reader).getView();
		// the field drawer lists the six fields, each with activities
		((View) root.findViewById(R.id.iv_left).getParent()).performClick();
		idle(500);
		ListView fields = root.findViewById(R.id.lv_field);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < fields.getCount(); i++) {
			TextView field = row(fields, i).findViewById(R.id.tv_field);
			// A disabled field gets "(off)" after its name; the expected text has none, so all six
			// are enabled.
			names.append(field.getText()).append(field.isEnabled() ? " " : "(off) ");
		}
		assertEquals("健康 语言 社会 科学 数学 艺术", names.toString().trim());

		// a field lists its activities, an activity its actions
		row(fields, 0).findViewById(R.id.tv_field).performClick();
		idle(100);
		// A field's activities appear in a popup window, found as the application's latest popup.
		ListView activities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_activity_name);
		assertEquals(1, activities.getCount());
		activities.getChildAt(0).findViewById(R.id.tv_field).performClick();
		idle(500);
		assertEquals("洗手歌", ((TextView) root.findViewById(R.id.tv_current_activity_name)).getText().toString());
		ListView actions = root.findViewById(R.id.lv_activity);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < actions.getCount(); i++) {
			shown.append(((TextView) row(actions, i).findViewById(R.id.tv_activity_name)).getText()).append(' ');
		}
		assertEquals("洗手步骤图 洗手视频 洗手歌曲 活动教案 卫生小知识", shown.toString().trim());

		// the picture
		row(actions, 0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageViewDialog);
		assertEquals(book("/files/picture.jpg"), shownImage(ShadowDialog.getLatestDialog().findViewById(R.id.iv_content)));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_rootview).performClick();

		// the video plays once its surface is there
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of every player created; the last one is the one the checks read.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Waits out the tap window left by the previous click on this list.
		Thread.sleep(450);
		row(actions, 1).performClick();
		Dialog video = ShadowDialog.getLatestDialog();
		assertTrue(video instanceof VideoViewDialog);
		TextureView surface = video.findViewById(R.id.vv_content);
		// The surface callback is invoked by hand with a 320×240 texture; the test expects
		// playback to have started right after that call.
		surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
		assertEquals(DataSource.toDataSource(book("/files/video.mp4")), players.get(players.size() - 1).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		video.findViewById(R.id.iv_back).performClick();

		// the sound plays, with the audio bar at the bottom
		Thread.sleep(450);
		row(actions, 2).performClick();
		idle(100);
		// The sound action's id is "a1" in the book's data.
		assertEquals("a1", OperateAudioToast.getInstance().getCurrentAudioID());
		assertEquals(DataSource.toDataSource(book("/files/sound.wav")), players.get(players.size() - 1).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		boolean bar = false;
		// The audio bar is a window added through the window manager, not a view in the activity,
		// so every view held by the shadow window manager is searched for its seek bar.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			bar |= window.findViewById(R.id.oat_seek_bar) != null;
		}
		assertTrue(bar);

		// the office file is handed to a viewer
		Thread.sleep(450);
		row(actions, 3).performClick();
		// The document goes out as a view intent with the Word MIME type and a content URI from
		// the app's file provider.
		Intent office = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, office.getAction());
		assertEquals("application/msword", office.getType());
		assertEquals("com.syviria.ecnu.teacher.fileprovider", office.getData().getAuthority());
		assertTrue(office.getData().getPath().endsWith(GUID + "/files/lesson.doc"));

		// the link opens in the web view
		Thread.sleep(450);
		row(actions, 4).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebsiteViewDialog);
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wv_website);
		assertEquals("http://www.school.example/health", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aLinkAddedInEditModeIsSavedWithThePage() throws Exception {
		MXRARActivity reader = open(app);
		toggleEdit(reader);
		assertEquals(View.VISIBLE, fragment(reader).getView().findViewById(R.id.iv_rubbish).getVisibility());
		// an empty link only shows its error
		addLink(reader, "");
		assertEquals(app.getString(R.string.error_link),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent)).getText().toString());
		assertEquals(0, buttons(reader).getChildCount());

		// A link without a scheme is saved as typed, with type 4, and the web view loads it with
		// the http scheme put in front.
		addLink(reader, "www.school.example/my-link");
		assertEquals(1, buttons(reader).getChildCount());
		JSONObject saved = savedButtons().getJSONObject(0);
		assertEquals("www.school.example/my-link", saved.getString("url"));
		assertEquals(4, saved.getInt("type"));
		// the new button opens its link
		Thread.sleep(450);
		buttons(reader).getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebsiteViewDialog);
		assertEquals("http://www.school.example/my-link",
				shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_website)).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().dismiss();
		toggleEdit(reader);
		// Leaving and opening again shows that the button was read back from the saved JSON.
		leave(reader);

		// it is there again when the book is opened again
		MXRARActivity again = open(app);
		idle(200);
		assertEquals(1, buttons(again).getChildCount());
		// Each button view carries its Button3D as its tag, and the URL is read from there.
		assertEquals("www.school.example/my-link", ((Button3D) buttons(again).getChildAt(0).getTag()).getUrl());
	}

	@Test
	public void buttonsAreMovedDeletedOnTheBinAndHidden() throws Exception {
		MXRARActivity reader = open(app);
		toggleEdit(reader);
		addLink(reader, "www.school.example/first");
		addLink(reader, "www.school.example/second");
		assertEquals(2, buttons(reader).getChildCount());
		View first = buttons(reader).getChildAt(0);
		// The first button's saved x, kept to compare with the value saved after the drag.
		double x = savedButtons().getJSONObject(0).getDouble("btn_x");

		// a drag moves the button and saves where it is now
		int left = first.getLeft();
		drag(first, 40, 0);
		idle(100);
		// The button moves by exactly the 40 px dragged, and its saved x grows.
		assertEquals(left + 40, first.getLeft());
		assertTrue(savedButtons().getJSONObject(0).getDouble("btn_x") > x);

		// dropped on the bin it is deleted from the page and from its JSON
		dropOnBin(reader, first);
		assertEquals(1, buttons(reader).getChildCount());
		assertEquals(1, savedButtons().length());
		// Only the second link is left in the page's JSON.
		assertEquals("www.school.example/second", savedButtons().getJSONObject(0).getString("url"));

		// all buttons hide and show again
		toggleEdit(reader);
		press(reader, R.id.iv_custom_display);
		assertEquals(View.GONE, buttons(reader).getVisibility());
		press(reader, R.id.iv_custom_display);
		assertEquals(View.VISIBLE, buttons(reader).getVisibility());
	}

	/** The test device's camera: every shot it takes is the book's picture, a real JPEG. */
	@Implements(Camera.class)
	public static class ShadowPhotoCamera extends ShadowCamera {
		/**
		 * Robolectric puts the real Camera here, and it is handed back to the callback as the
		 * camera that took the shot.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The JPEG callback gets the bytes of the book's picture at once, on the calling
			// thread, and the shutter and raw callbacks are never called. A read failure is raised
			// as an AssertionError, so the test fails at once.
			try {
				jpeg.onPictureTaken(Files.readAllBytes(new File(book("/files/picture.jpg")).toPath()), camera);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A file put on the device's storage, as a gallery holds it. */
	static File galleryFile(String name, String from) throws Exception {
		// Placed in DCIM beside the app's root folder, under the storage root that setUp set, and
		// any file of the same name is replaced.
		File file = new File(new File(MXRConstant.APP_ROOT_PATH).getParentFile(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Files.copy(new File(book(from)).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	@Test
	@Config(shadows = ShadowPhotoCamera.class)
	public void aPhotoTakenWithTheCameraBecomesAButton() throws Exception {
		// One back-facing camera registered at id 0, for the capture screen to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		MXRARActivity reader = open(app);
		toggleEdit(reader);
		press(reader, R.id.iv_add_picture);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.rl_parent_image).getVisibility());
		reader.findViewById(R.id.btn_image_actual).performClick();
		Intent take = shadowOf(reader).getNextStartedActivity();
		assertEquals(ImageCaptureActivity.class.getName(), take.getComponent().getClassName());

		// The capture screen is built from the intent the reader started and taken through its
		// setup.
		ImageCaptureActivity camera = Robolectric.buildActivity(ImageCaptureActivity.class, take).setup().get();
		camera.findViewById(R.id.iv_camera_take).performClick();
		// the shot is written to the book's images and to the folder named after the book
		File[] shots = new File[1];
		// Waits until the book's images folder holds exactly one non-empty file and a non-empty
		// copy of the same name is in the folder named after the book. The lambda stores the shot
		// in shots[0], because it can write only to an array slot.
		TestServer.waitWithClock(() -> {
			File[] taken = new File(book("/images")).listFiles();
			return taken != null && taken.length == 1 && (shots[0] = taken[0]).length() > 0
					&& new File(book("/" + reader.getBookName() + "/" + shots[0].getName())).length() > 0;
		});
		Thread.sleep(450);
		camera.findViewById(R.id.btn_camera_complete).performClick();
		assertTrue(camera.isFinishing());
		// The camera's result is handed back by hand, since the reader is not stopped in this
		// test.
		shadowOf(reader).receiveResult(take, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		assertEquals(1, buttons(reader).getChildCount());
		assertEquals(5, savedButtons().getJSONObject(0).getInt("type"));
		// Type 5, with the URL relative to the book folder.
		assertEquals("/images/" + shots[0].getName(), savedButtons().getJSONObject(0).getString("url"));
		Thread.sleep(450);
		buttons(reader).getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageViewDialog);
		assertEquals(shots[0].getPath(), shownImage(ShadowDialog.getLatestDialog().findViewById(R.id.iv_content)));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_rootview).performClick();

		// on the bin the photo goes, and with it both its files
		File copy = new File(book("/" + reader.getBookName() + "/" + shots[0].getName()));
		dropOnBin(reader, buttons(reader).getChildAt(0));
		assertEquals(0, buttons(reader).getChildCount());
		// Both files are deleted off the main thread, so the clock is advanced until neither
		// exists.
		TestServer.waitWithClock(() -> !shots[0].exists() && !copy.exists());
	}

	@Test
	public void aVideoFromTheGalleryBecomesAButton() throws Exception {
		File clip = galleryFile("clip.mp4", "/files/video.mp4");
		MXRARActivity reader = open(app);
		toggleEdit(reader);
		press(reader, R.id.iv_add_video);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.rl_parent_video).getVisibility());
		reader.findViewById(R.id.btn_video_local).performClick();
		Intent pick = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		// Answers the picker with the gallery clip as if the user had chosen it.
		shadowOf(reader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

		assertEquals(1, buttons(reader).getChildCount());
		assertEquals(1, savedButtons().getJSONObject(0).getInt("type"));
		// Type 1, and the URL is the clip's absolute path, not a copy in the book.
		assertEquals(clip.getPath(), savedButtons().getJSONObject(0).getString("url"));
		Thread.sleep(450);
		buttons(reader).getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof VideoViewDialog);
	}

	@Test
	public void aRecordedSoundBecomesAButtonThatPlays() throws Exception {
		MXRARActivity reader = open(app);
		toggleEdit(reader);
		press(reader, R.id.iv_add_record);
		Dialog record = ShadowDialog.getLatestDialog();
		assertTrue(record instanceof AudioCaptureDialog);
		record.findViewById(R.id.btn_start_stop).performClick();
		assertEquals(app.getString(R.string.audio_ongoing_message), ((TextView) record.findViewById(R.id.tv_title)).getText().toString());
		// Records for a little over one second of real time before the same button stops it.
		Thread.sleep(1050);
		record.findViewById(R.id.btn_start_stop).performClick();
		assertFalse(record.isShowing());

		assertEquals(1, buttons(reader).getChildCount());
		JSONObject saved = savedButtons().getJSONObject(0);
		assertEquals(2, saved.getInt("type"));
		// The URL must match "/multimedia/1/" followed by digits and ".3gpp", and that file must
		// exist in the book.
		assertTrue(saved.getString("url").matches("/multimedia/1/\\d+\\.3gpp"));
		assertTrue(new File(book(saved.getString("url"))).exists());
		Thread.sleep(450);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener is set after recording, so the last player in the list comes from the
		// button's click.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		buttons(reader).getChildAt(0).performClick();
		// The player's current id is the saved action id.
		assertEquals(saved.getString("actionId"), OperateAudioToast.getInstance().getCurrentAudioID());
		assertEquals(DataSource.toDataSource(book(saved.getString("url"))), players.get(players.size() - 1).getDataSource());
	}

	@Test
	public void aPageIsAddedFromAPictureAndDeleted() throws Exception {
		File picture = galleryFile("drawing.jpg", "/files/picture.jpg");
		MXRARActivity reader = open(app);
		toggleEdit(reader);
		press(reader, R.id.iv_add_custom);
		reader.findViewById(R.id.btn_image_local).performClick();
		Intent pick = shadowOf(reader).getNextStartedActivity();
		assertEquals("image/*", pick.getType());
		// The picker result adds a page after the one selected.
		shadowOf(reader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle(100);
		// the new page follows the page it was added to
		assertEquals("1 [m1-1] 2 3", thumbnails(reader));
		View delete = fragment(reader).getView().findViewById(R.id.iv_delete_addpage);
		// The delete button for added pages shows while that page is selected.
		assertEquals(View.VISIBLE, delete.getVisibility());
		toggleEdit(reader);
		leave(reader);

		MXRARActivity again = open(app);
		// After reopening, the first page is selected and the added page keeps its place.
		assertEquals("[1] m1-1 2 3", thumbnails(again));
		((RecyclerView) fragment(again).getView().findViewById(R.id.recycler)).getChildAt(1).performClick();
		idle(100);
		String page = shownImage(fragment(again).getView().findViewById(R.id.iv_fullscreen));
		// An added page's image lies in the book's images folder.
		assertTrue(page, page.startsWith(book("/images/")));
		press(again, R.id.iv_delete_addpage);
		idle(100);
		// Deleting the added page selects page 2, the next one.
		assertEquals("1 [2] 3", thumbnails(again));
	}

	@Test
	public void theARButtonOpensTheBoundBookInTheARApp() throws Exception {
		MXRARActivity reader = open(app);
		View ar = fragment(reader).getView().findViewById(R.id.iv_ar);
		ar.performClick();
		// Without the other app installed, the AR button shows a NotInstallAppDialog with this
		// text.
		assertTrue(ShadowDialog.getLatestDialog() instanceof NotInstallAppDialog);
		assertEquals("请下载4D书城APP", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

		PackageInfo dreamBook = new PackageInfo();
		dreamBook.packageName = "com.syviria.dreambook";
		// Registers a package with this name, so the second click finds the app installed.
		shadowOf(app.getPackageManager()).installPackage(dreamBook);
		Thread.sleep(450);
		ar.performClick();
		Intent[] opened = new Intent[1];
		// The view intent is started only later, so the clock is advanced until the reader has
		// started one.
		TestServer.waitWithClock(() -> (opened[0] = shadowOf(reader).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		// The intent's data carries the bound book's GUID as a query parameter.
		assertEquals("multimediabook://?GUID=dreambook-301", opened[0].getDataString());
	}
}
