/*
 * Covers the main screen's five bottom tabs, the back-key exit dialog and the permission requests
 * made at start, with a user logged in on TestServer. The four parallel arrays describe each tab
 * by its position: the tab view, its normal and pressed images, and the fragment class it shows.
 * assertTab walks all positions and checks that only the chosen page is visible and only its image
 * is the pressed one. The permission test drains the intents the screen started, builds the
 * permission library's activity from the matching one, and inspects the overlay settings request.
 */
package com.syviria.ecnu.teacher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.view.BookMyFragment;
import com.syviria.ecnu.teacher.view.BookShelfFragment;
import com.syviria.ecnu.teacher.view.BookStoreFragment;
import com.syviria.ecnu.teacher.view.ClassScheduleFragment;
import com.syviria.ecnu.teacher.view.MessageCenterFragment;
import com.yanzhenjie.permission.PermissionActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

	/**
	 * Index i pairs TABS[i], IMAGES[i], PRESSED[i] and PAGES[i]: 0 is the shelf, 1 the store, 2
	 * the schedule, 3 messages and 4 the Me page. Reordering one array without the others breaks
	 * assertTab.
	 */
	private static final int[] TABS = { R.id.iv_bookshelf, R.id.iv_bookstore, R.id.iv_class_schedule, R.id.iv_message_center,
			R.id.iv_bookmy };
	private static final int[] IMAGES = { R.drawable.tab_bar_bookshelf, R.drawable.tab_bar_bookstore, R.drawable.tab_bar_curriculum,
			R.drawable.tab_bar_mail, R.drawable.tab_bar_me };
	private static final int[] PRESSED = { R.drawable.tab_bar_bookshelf_press, R.drawable.tab_bar_bookstore_press,
			R.drawable.tab_bar_curriculum_press, R.drawable.tab_bar_mail_press, R.drawable.tab_bar_me_press };
	private static final Class<?>[] PAGES = { BookShelfFragment.class, BookStoreFragment.class, ClassScheduleFragment.class,
			MessageCenterFragment.class, BookMyFragment.class };

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.logIn();
	}

	/** Only the page of the given tab is shown, and only its tab image is the pressed one. */
	private static void assertTab(MainManageActivity main, int tab) throws Exception {
		TestServer.waitFor(() -> true);
		for (int i = 0; i < TABS.length; i++) {
			Fragment page = null;
			// Scans every attached fragment for the page class. A page never created stays null
			// and counts as not shown.
			for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
				if (fragment.getClass() == PAGES[i]) {
					page = fragment;
				}
			}
			// The message names the page, so a failure says which tab was wrong.
			assertEquals(PAGES[i].getSimpleName(), i == tab, page != null && page.getView().isShown());
			ImageView image = main.findViewById(TABS[i]);
			// Drawables are compared by the resource id they were created from. The chosen tab
			// must show PRESSED[i], and every other tab must show IMAGES[i].
			assertEquals(i == tab ? PRESSED[i] : IMAGES[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void eachTabShowsItsPageAndTheShelfShownAgainReadsItsBooks() throws Exception {
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		// The screen opens on the schedule tab, position 2. The loop visits every other tab and
		// ends back on 2.
		assertTab(main, 2);
		for (int tab : new int[] { 0, 1, 3, 4, 2 }) {
			Thread.sleep(450);
			main.findViewById(TABS[tab]).performClick();
			assertTab(main, tab);
		}

		// a book finished meanwhile is on the shelf when the shelf is shown again
		Book book = new Book();
		book.setGUID("guid-main-tab");
		book.setBookName("小熊过河");
		book.setDownloadPercent(100);
		book.setLoadState(3);
		// The book is written straight to the database while the shelf is hidden. The shelf must
		// reread it when shown again, so its adapter ends with exactly this one book.
		MXRDBManager.getInstance(main).saveBook(book);
		Thread.sleep(450);
		main.findViewById(R.id.iv_bookshelf).performClick();
		assertTab(main, 0);
		GridView shelf = main.findViewById(R.id.gv_bookshelf);
		TestServer.waitFor(() -> shelf.getAdapter() != null && shelf.getAdapter().getCount() == 1);
		assertEquals("小熊过河", ((TextView) shelf.getAdapter().getView(0, null, shelf).findViewById(R.id.tv_book_name)).getText());
	}

	@Test
	public void theBackKeyAsksBeforeLeaving() throws Exception {
		ActivityController<MainManageActivity> controller = Robolectric.buildActivity(MainManageActivity.class).setup();
		MainManageActivity main = controller.get();
		// A back key-down opens the exit dialog. Cancel keeps the screen open, and confirming
		// finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_confirm).performClick();
		assertFalse(ask.isShowing());
		assertTrue(main.isFinishing());
		// Runs the rest of the lifecycle so that the finished screen is torn down.
		controller.pause().stop().destroy();
	}

	@Test
	public void theMainScreenAsksForStorageAndTheOverlay() throws Exception {
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		// the library's screen (declared, so the system finds it) first looks whether to explain, then asks the system
		PermissionActivity asking = null;
		Intent next;
		// Drains every started intent and keeps the PermissionActivity one. resolveActivity
		// returning non-null shows that the manifest declares that screen.
		while ((next = shadow.getNextStartedActivity()) != null) {
			if (next.getComponent() != null && PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
				assertNotNull(main.getPackageManager().resolveActivity(next, 0));
				asking = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
			}
		}
		ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
		// Both storage permissions and the overlay one are requested in a single request, in this
		// order.
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.SYSTEM_ALERT_WINDOW }, request.requestedPermissions);

		// drawing over other apps (the audio bar) is granted on the system's settings screen
		ShadowActivity.IntentForResult overlay = null;
		ShadowActivity.IntentForResult forResult;
		while ((forResult = shadow.getNextStartedActivityForResult()) != null) {
			if ("android.settings.action.MANAGE_OVERLAY_PERMISSION".equals(forResult.intent.getAction())) {
				overlay = forResult;
			}
		}
		assertNotNull(overlay);
		// The overlay settings screen is started for result with request code 100 and the app's
		// "package:" address as its data.
		assertEquals(100, overlay.requestCode);
		assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), overlay.intent.getDataString());

		// once it is granted the settings screen is not opened again
		ShadowSettings.setCanDrawOverlays(true);
		MainManageActivity again = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		while ((forResult = shadowOf(again).getNextStartedActivityForResult()) != null) {
			assertFalse("android.settings.action.MANAGE_OVERLAY_PERMISSION".equals(forResult.intent.getAction()));
		}
	}
}
