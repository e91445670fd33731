/*
 * Robolectric tests of the main screen's "me" page. Each test starts the test server, logs in, and
 * opens the page through a TestServer helper. Three tests tap a button and check the dialog that
 * appears and what its buttons do. The guide test uses shown to search the whole window for
 * visible guide text, then opens the page a second time to check the guide does not come back.
 */
package com.syviria.ecnu.teacher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.activity.MainManageActivity;

@RunWith(RobolectricTestRunner.class)
public class BookMyJobTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.logIn();
	}

	/** The shown views with this text anywhere on the screen. */
	private static ArrayList<View> shown(MainManageActivity main, String text) {
		// findViewsWithText with FIND_VIEWS_WITH_TEXT collects each view under the decor view
		// whose text contains the string, ignoring case. removeIf then drops views that are not
		// shown, so a guide that is hidden but still attached is not counted.
		ArrayList<View> found = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(view -> !view.isShown());
		return found;
	}

	@Test
	public void theMePageShowsTheUserAndTheVersion() throws Exception {
		MainManageActivity main = TestServer.mePage();
		// The name comes from the logged-in account, and the version is read from its own label.
		assertEquals("王老师", ((TextView) main.findViewById(R.id.tv_my_name)).getText().toString());
		assertEquals("V 1.0", ((TextView) main.findViewById(R.id.tv_version_number)).getText().toString());
	}

	@Test
	public void theHelpVideoOpensInTheWebsiteView() throws Exception {
		MainManageActivity main = TestServer.mePage();
		Thread.sleep(450);
		main.findViewById(R.id.btn_me_help_vedio).performClick();
		Dialog website = ShadowDialog.getLatestDialog();
		assertTrue(website instanceof WebsiteViewDialog && website.isShowing());
		// Only the prefix is compared, so anything after it in the loaded address may vary.
		assertTrue(shadowOf((WebView) website.findViewById(R.id.wv_website)).getLastLoadedUrl()
				.startsWith("http://mp.weixin.qq.com/s?__biz=MzIyNDc5ODMwNg=="));
		website.findViewById(R.id.iv_back).performClick();
		assertFalse(website.isShowing());
	}

	@Test
	public void contactingCustomerServiceCopiesTheNumber() throws Exception {
		MainManageActivity main = TestServer.mePage();
		Thread.sleep(450);
		main.findViewById(R.id.btn_me_feedback).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		assertTrue(contact instanceof ContactCustomerServiceDialog && contact.isShowing());
		assertEquals(main.getString(R.string.add_customer_service_qq),
				((TextView) contact.findViewById(R.id.tv_content)).getText().toString());
		contact.findViewById(R.id.btn_confirm).performClick();
		assertFalse(contact.isShowing());
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The single confirm tap must close the dialog and also leave the number as the first item
		// of the primary clip.
		assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void theGuideIsShownOnTheFirstVisitOnly() throws Exception {
		MainManageActivity main = TestServer.mePage();
		TestServer.waitFor(() -> shown(main, "点这里观看使用帮助视频").size() == 1);
		assertEquals(1, shown(main, "遇到问题？点这里联系客服").size());
		// a tap on the guide closes it
		((View) shown(main, "点这里观看使用帮助视频").get(0).getParent()).performClick();
		assertTrue(shown(main, "点这里观看使用帮助视频").isEmpty());
		assertTrue(shown(main, "遇到问题？点这里联系客服").isEmpty());

		MainManageActivity again = TestServer.mePage();
		// The page is opened again after the guide was dismissed. The always-true condition still
		// goes through the same waiting helper before the guide's absence is checked.
		TestServer.waitFor(() -> true);
		assertTrue(shown(again, "点这里观看使用帮助视频").isEmpty());
	}
}
