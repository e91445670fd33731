// Part of the backend stand-in (see Backend.java): the class schedules (SyllabusDataByTheme,
// SyllabusDataByField, SyllabusDataByBook), answered from data/schedule.json, which holds per class,
// year and month the month's theme, its two tables (by theme and by field) and its weeks, each table
// row by row. A cell is an array of text lines (Type 2) or {"BookGUID"} (Type 1, with the name and size
// that DownLoadBook gives the book). The app reads the tables column by column, so they are sent that way.
package backend;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class Schedule {

	static void register(Backend backend) {
		backend.soap.put("SyllabusDataByTheme", (para, named) -> month(backend, para, "theme"));
		backend.soap.put("SyllabusDataByField", (para, named) -> month(backend, para, "field"));
		backend.soap.put("SyllabusDataByBook", (para, named) -> {
			JSONObject month = find(backend, para);
			JSONObject week = month == null ? null : month.getJSONObject("weeks").optJSONObject(para.optString("Para4"));
			if (week == null) {
				return Backend.result(1, "本周暂无课程表", null);
			}
			JSONObject book = book(backend, week.getString("BookGUID"));
			JSONObject data = new JSONObject();
			data.put("BookName", book.getString("BookName"));
			data.put("BookGUID", week.getString("BookGUID"));
			data.put("BookDesc", week.getString("BookDesc"));
			data.put("Contents", columns(backend, week.getJSONArray("rows")));
			return Backend.result(0, "", data);
		});
	}

	private static String month(Backend backend, JSONObject para, String table) throws Exception {
		JSONObject month = find(backend, para);
		if (month == null) {
			return Backend.result(1, "本月暂无课程表", null);
		}
		JSONObject data = new JSONObject();
		data.put("ThemeName", month.getString("ThemeName"));
		data.put("ThemeDesc", month.getString("ThemeDesc"));
		data.put("ThemeContents", columns(backend, month.getJSONArray(table)));
		return Backend.result(0, "", data);
	}

	/** The month of the class, year and month in Para1..3, or null. */
	private static JSONObject find(Backend backend, JSONObject para) throws Exception {
		JSONObject years = backend.readObject("schedule.json").optJSONObject(para.optString("Para1"));
		JSONObject months = years == null ? null : years.optJSONObject(para.optString("Para2"));
		return months == null ? null : months.optJSONObject(para.optString("Para3"));
	}

	/** The book as DownLoadBook (Books.java) describes it: BookName, TotalSize, … */
	private static JSONObject book(Backend backend, String guid) throws Exception {
		String reply = backend.soap.get("DownLoadBook").call(new JSONObject().put("Para1", guid), new HashMap<>());
		return new JSONObject(new JSONObject(reply).getString("ResultData"));
	}

	/** Turns rows of cells into columns of {"Type","Content"}: column j holds cell j of every row. */
	private static JSONArray columns(Backend backend, JSONArray rows) throws Exception {
		JSONArray columns = new JSONArray();
		for (int j = 0; j < rows.getJSONArray(0).length(); j++) {
			JSONArray column = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				Object cell = rows.getJSONArray(i).get(j);
				if (cell instanceof JSONObject) {
					String guid = ((JSONObject) cell).getString("BookGUID");
					JSONObject book = book(backend, guid);
					JSONObject content = new JSONObject().put("BookName", book.getString("BookName")).put("BookGUID", guid)
							.put("BookSize", book.getLong("TotalSize"));
					column.put(new JSONObject().put("Type", 1).put("Content", content));
				} else {
					column.put(new JSONObject().put("Type", 2).put("Content", cell));
				}
			}
			columns.put(column);
		}
		return columns;
	}
}
