/*
 * Writes a small config.xml into a temporary book folder, parses it with XMLParse and checks the
 * environment, the resource map and the markers. Each path in the file comes back as the book
 * folder plus that path.
 */
package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syviria.ecnu.teacher.model.Marker;

@RunWith(RobolectricTestRunner.class)
public class XMLParseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsMarkersPagesAndResourcesOfTheBook() throws Exception {
		String book = folder.getRoot().getPath();
		// an empty track_mode leaves the mode unset
		File config = new File(book, "others/config.xml");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), ("<root><environment><guid>g1</guid><track_mode></track_mode><splash_image>/others/s.png</splash_image></environment>"
				+ "<resources><markers>"
				+ "<marker><id>m2</id><path>/markers/2.jpg</path><region><x>1</x><y>2</y><w>3</w><h>4</h></region></marker>"
				+ "<marker><id>m1</id><path>/markers/1.jpg</path></marker></markers>"
				+ "<images><image><id>i1</id><path>/files/a.png</path></image></images></resources>"
				+ "<book_pages><book_page><id>p1</id><page_index>10</page_index><marker_id>m2</marker_id></book_page>"
				+ "<book_page><id>p2</id><page_index>9</page_index><marker_id>m1</marker_id></book_page></book_pages></root>")
				.getBytes(StandardCharsets.UTF_8));

		XMLParse parse = XMLParse.getInstance();
		parse.parse(book, book, config.getPath());

		assertEquals("g1", parse.getEnvironment().getGUID());
		assertEquals(book + "/others/s.png", parse.getEnvironment().getSplashImage());
		// Resources map an id to its absolute path.
		assertEquals(book + "/files/a.png", parse.getResources().get("i1"));
		// page "9" sorts before "10"
		Marker first = parse.getMarkers().get(0);
		// m1 is listed second among the markers, but its page index is 9, so it comes first;
		// compared as text, 10 would sort before 9.
		assertEquals(book + "/markers/1.jpg", first.getPath());
		// m2's single region element gives it one region.
		assertEquals(1, parse.getMarkers().get(1).getMarkerRegions().size());
	}
}
