package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.ClassSchedule;
import com.syviria.ecnu.teacher.model.TableCell;
import com.syviria.ecnu.teacher.model.TableRow;

/** How ConnectServer reads the stand-in's timetables of class 21, and keeps the last one for offline use. */
@RunWith(RobolectricTestRunner.class)
public class ClassScheduleReadingTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	private static TableCell cell(List<TableRow> rows, int row, int column) {
		return rows.get(row).getTableCells()[column];
	}

	@Test
	public void themeContentsComeColumnByColumnAndAreReadIntoRows() throws Exception {
		ClassSchedule november = ConnectServer.getInstance().getClassScheduleThemeInfo(new String[] { "21", "2026", "11" });
		assertEquals("美食乐园", november.getThemeName());
		assertTrue(november.getThemeDesc().startsWith("秋天是收获的季节"));
		// five columns (the row titles, then four weeks) of five cells each
		List<TableRow> rows = november.getTable().getTableRowList();
		assertEquals(5, rows.size());
		assertEquals(5, rows.get(0).getSize());
		assertEquals(new JSONArray().put("11.9-11.13").toString(), cell(rows, 0, 2).value.toString());
		assertEquals(new JSONArray().put("活动").toString(), cell(rows, 3, 0).value.toString());
		assertEquals(new JSONArray().put("社会：小小超市").put("健康：我不挑食").toString(), cell(rows, 3, 4).value.toString());
		// an empty text cell has no value; a book cell holds the book
		assertEquals(2, cell(rows, 0, 0).getType());
		assertNull(cell(rows, 0, 0).value);
		assertEquals(1, cell(rows, 1, 3).getType());
		JSONObject book = (JSONObject) cell(rows, 1, 3).value;
		assertEquals("book-small-2", book.getString("BookGUID"));
		assertEquals("好吃的水果", book.getString("BookName"));

		List<TableRow> fields = ConnectServer.getInstance().getClassScheduleFeildInfo(new String[] { "21", "2026", "11" }).getTable()
				.getTableRowList();
		assertEquals(6, fields.size());
		assertEquals(new JSONArray().put("艺术").toString(), cell(fields, 5, 0).value.toString());
		assertEquals(new JSONArray().put("水果拼盘").toString(), cell(fields, 5, 4).value.toString());

		// a month without a timetable gives no table
		ClassSchedule none = ConnectServer.getInstance().getClassScheduleThemeInfo(new String[] { "21", "2025", "1" });
		assertEquals(1, none.getResultCode());
		assertNull(none.getTable());
	}

	@Test
	public void weekContentsAreAllTextCells() throws Exception {
		ClassSchedule week = ConnectServer.getInstance().getClassScheduleWeeKInfo(new String[] { "21", "2026", "11", "3" });
		assertEquals("好吃的水果", week.getBookName());
		assertEquals("book-small-2", week.getBookGUID());
		assertTrue(week.getBookDesc().startsWith("本周认识常见的蔬菜"));
		// the row titles and five days, over the day names and four rows
		List<TableRow> rows = week.getTable().getTableRowList();
		assertEquals(5, rows.size());
		assertEquals(6, rows.get(0).getSize());
		for (TableRow row : rows) {
			for (TableCell cell : row.getTableCells()) {
				assertEquals(2, cell.getType());
			}
		}
		assertEquals(new JSONArray().put("星期五").toString(), cell(rows, 0, 5).value.toString());
		assertEquals(new JSONArray().put("区域活动").toString(), cell(rows, 2, 0).value.toString());
		// the goals are one text under Monday; the week screen measures it as its lines joined by "#n"
		assertEquals("1. 认识青菜、萝卜、土豆#n2. 知道多吃蔬菜身体好", cell(rows, 3, 1).getValue());
		assertNull(cell(rows, 3, 2).getValue());
	}

	@Test
	public void theLastReplyIsKeptAndReadWhenTheServerGivesNone() throws Exception {
		// JSONBuild writes a text into a file, making its folders, and replaces it the next time
		String file = MXRConstant.SCHEDULE_PATH + "kept" + File.separator + "reply";
		assertTrue(JSONBuild.getInstance().createJSONFile(file, "first"));
		assertTrue(JSONBuild.getInstance().createJSONFile(file, "second"));
		assertEquals("second", JSONParse.getInstance().getStringFromFilePath(file));

		ConnectServer.getInstance().getClassScheduleThemeInfo(new String[] { "21", "2026", "11" });
		String kept = JSONParse.getInstance().getStringFromFilePath(MXRConstant.SCHEDULE_PATH + "themeInfo");
		assertEquals("美食乐园", new JSONObject(Cryption.decryption(kept)).getJSONObject("ResultData").getString("ThemeName"));

		// the server fails: December's request gives November's timetable, the last one kept
		Path schedule = TestServer.DATA.toPath().resolve("schedule.json");
		byte[] saved = Files.readAllBytes(schedule);
		Files.delete(schedule);
		try {
			ClassSchedule offline = ConnectServer.getInstance().getClassScheduleThemeInfo(new String[] { "21", "2026", "12" });
			assertEquals("美食乐园", offline.getThemeName());
			assertEquals(5, offline.getTable().getTableRowList().size());
		} finally {
			Files.write(schedule, saved);
		}
	}
}
