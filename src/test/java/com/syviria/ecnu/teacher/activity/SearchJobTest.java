/*
 * Exercises keyword search on the search screen against the test server that setUp starts. A known
 * keyword lists one book, and tapping it starts the detail screen with the book's GUID and name.
 * An unknown keyword empties the list and shows a notice dialog. The clear button disables
 * searching until text returns. A search left by pressing back must not leave a dialog showing.
 * The steps share one activity and run in order, and the last check reads the dialog left by the
 * earlier failed search.
 */
package com.syviria.ecnu.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void aKeywordListsItsBooksAndAResultOpensItsDetails() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText text = search.findViewById(R.id.et_searchtext_search);
		// the field typed in has the focus
		shadowOf(search).setCurrentFocus(text);
		text.setText("水果");
		search.findViewById(R.id.btn_search_book).performClick();
		ListView list = search.findViewById(R.id.scan_list);
		TestServer.waitFor(() -> list.getChildCount() == 1);
		assertEquals("好吃的水果", ((TextView) list.getChildAt(0).findViewById(R.id.scan_book_title)).getText().toString());
		assertEquals("美食乐园", ((TextView) list.getChildAt(0).findViewById(R.id.scan_book_press)).getText().toString());

		// Position 0 and id 0 select the first and only result row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("book-small-2", detail.getStringExtra("bookGUID"));
		assertEquals("好吃的水果", detail.getStringExtra("bookName"));

		// a word no book has empties the list and says so
		text.setText("恐龙");
		search.findViewById(R.id.btn_search_book).performClick();
		// The null checks hold the wait until a dialog with the notice view exists, since the
		// empty result arrives asynchronously.
		TestServer.waitFor(() -> list.getChildCount() == 0 && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent) != null
				&& "抱歉，没有找到相关绘本".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent)).getText().toString()));

		// the clear button empties the field and holds the search back until something is typed
		search.findViewById(R.id.ib_searchtext_delete).performClick();
		assertEquals("", text.getText().toString());
		// An empty field disables the search button, and typing enables it again.
		assertFalse(search.findViewById(R.id.btn_search_book).isEnabled());
		text.setText("水果");
		assertTrue(search.findViewById(R.id.btn_search_book).isEnabled());

		// a search left behind with the back button shows nothing when it ends
		text.setText("恐龙");
		search.findViewById(R.id.btn_search_book).performClick();
		search.findViewById(R.id.iv_back).performClick();
		assertTrue(search.isFinishing());
		// The real-time pause lets the background search finish; idling the main looper then runs
		// whatever it posted, so a late result gets its chance to show a dialog before the check.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
