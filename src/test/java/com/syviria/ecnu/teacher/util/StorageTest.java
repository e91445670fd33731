/*
 * Checks FileOperator on a one-entry zip in a temporary folder that is unzipped, copied and
 * deleted. It also checks FileStoreManager by saving a teaching plan twice, showing that the
 * second save updates the same record instead of adding one.
 */
package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syviria.ecnu.teacher.model.TeachingPlan;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copiesFoldersAndUnzipsBooks() throws Exception {
		File zip = folder.newFile("book.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("others/config.xml"));
			out.write("<root/>".getBytes(StandardCharsets.UTF_8));
		}
		String book = folder.getRoot() + "/book/";
		assertTrue(FileOperator.unzip(zip, book));
		assertEquals("<root/>", new String(Files.readAllBytes(new File(book, "others/config.xml").toPath()), StandardCharsets.UTF_8));

		// The copy keeps the folder layout, so the config sits under the same relative path.
		FileOperator.copyFolder(book, folder.getRoot() + "/copy");
		assertTrue(FileOperator.isFileExist(folder.getRoot() + "/copy/others/config.xml"));
		FileOperator.delFolder(book);
		assertFalse(new File(book).exists());
	}

	@Test
	public void savesFindsAndUpdatesATeachingPlan() {
		TeachingPlan plan = new TeachingPlan();
		plan.setPlanName("plan.doc");
		plan.setPlanPath("/a/plan.doc");
		plan.setPlanType(1);
		FileStoreManager manager = FileStoreManager.getInstance();
		// A first save returns a positive result.
		assertTrue(manager.saveDownloadFile(plan) > 0);

		plan.setPlanPath("/b/plan.doc");
		manager.saveDownloadFile(plan);
		// The second save, with a changed path, leaves one record, and that record holds the new
		// path.
		assertEquals(1, manager.selectAllDownloadFile().size());
		assertEquals("/b/plan.doc", manager.selectDownloadFile(plan).get(0).getPlanPath());
	}
}
