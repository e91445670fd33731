package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.LoadObject;
import com.syviria.ecnu.teacher.model.StoreBook;

/** How ConnectServer reads each of the store's replies. */
@RunWith(RobolectricTestRunner.class)
public class ConnectServerBooksTest {

	private final ConnectServer server = ConnectServer.getInstance();
	private final List<MXRConstant.HTTP_STATE_TYPE> states = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	private static long served(String address) throws Exception {
		try (InputStream in = new URL(address).openStream()) {
			return in.readAllBytes().length;
		}
	}

	private static List<String> guids(List<StoreBook> books) {
		List<String> guids = new ArrayList<>();
		for (StoreBook book : books) {
			guids.add(book.getGUID());
		}
		return guids;
	}

	@Test
	public void aGradesListIsReadWithAllItsFieldsAndFilteredByTheme() throws Exception {
		List<StoreBook> books = server.getSmallClassBooks(states::add, MXRConstant.ClassTheme.ALL);
		assertEquals(List.of(MXRConstant.HTTP_STATE_TYPE.GETTING, MXRConstant.HTTP_STATE_TYPE.SUCCESS), states);
		assertEquals(List.of("book-small-1", "book-small-2"), guids(books));
		StoreBook book = books.get(0);
		assertEquals("1", book.getThemeID());
		assertEquals("101", book.getBookId());
		assertEquals("小动物的家", book.getBookName());
		assertEquals("认识小动物和它们住的地方。", book.getBookDesc());
		assertEquals("上学期", book.getSemesterName());
		assertEquals("动物世界", book.getThemeName());
		assertEquals("小班", book.getGradeName());
		assertEquals("2016-09-01 10:00:00", book.getCreateTime());
		assertEquals(URLS.serverFileHost + "/covers/book-small-1.png", book.getBookIconPath());
		assertEquals(served(book.getBookIconPath()), new java.io.File(TestServer.DATA, "files/covers/book-small-1.png").length());

		assertEquals(List.of("book-small-2"), guids(server.getSmallClassBooks(states::add, MXRConstant.ClassTheme.FOOD_ZOO)));
		assertEquals(List.of("book-middle-1"), guids(server.getMiddleClassBooks(states::add, MXRConstant.ClassTheme.ALL)));
		assertEquals(List.of(), guids(server.getMiddleClassBooks(states::add, MXRConstant.ClassTheme.OTHER)));
	}

	@Test
	public void aSearchFindsTheKeywordInNamesAndDescriptions() {
		assertEquals(List.of("book-small-2"), guids(server.searchBooks("水果", null)));
		assertEquals(List.of("book-middle-1"), guids(server.searchBooks("马路", null)));
		assertEquals(List.of(), guids(server.searchBooks("恐龙", null)));
	}

	@Test
	public void aBooksDownloadAddressesAndSizeMatchItsFiles() throws Exception {
		LoadObject load = server.getLoadObjectFromScan("book-small-1", false);
		assertEquals("book-small-1", load.getGUID());
		assertEquals("小动物的家", load.getBookName());
		assertEquals("9787000000100", load.getISBN());
		assertEquals("2016-09-01 10:00:00", load.getCreateTime());
		assertEquals(URLS.serverFileHost + "/books/book-small-1/others.zip", load.getOthersURL());
		assertTrue(load.getMarkersURL().endsWith("/books/book-small-1/markers.zip"));
		assertTrue(load.getActivityURL().endsWith("/books/book-small-1/activity.zip"));
		assertNull(load.getLoadModels());
		assertEquals(served(load.getOthersURL()) + served(load.getMarkersURL()) + served(load.getActivityURL()), load.getTotalSize());
		// the store lists the same size
		assertEquals(String.valueOf(load.getTotalSize()), server.searchBooks("小动物", null).get(0).getBookSize());

		assertNull(server.getLoadObjectFromScan("no-such-book", false));
	}

	@Test
	public void aScannedCodeGivesEachOfItsBooksWithNameAndSize() {
		List<Book> books = server.getGUIDsFromScan("9787000000209");
		assertEquals(1, books.size());
		assertEquals("book-middle-1", books.get(0).getGUID());
		assertEquals("城市里的车", books.get(0).getBookName());
		assertEquals("9787000000209", books.get(0).getISBN());
		assertEquals(server.getLoadObjectFromScan("book-middle-1", false).getTotalSize(), books.get(0).getTotalSize());

		assertEquals(0, server.getGUIDsFromScan("9780000000002").size());
	}
}
