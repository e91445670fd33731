// Part of the backend stand-in (see Backend.java): the book store (GetBookList by grade and theme,
// SearchBook), a book's download addresses (DownLoadBook), the look-up of a scanned code
// (GetBookSummarization_2_2 on the preview service) and the shelf's update check (POST
// /book/check/update), answered from data/books/<guid>.json (one file per book) and the book's folders
// in data/files/books/<guid>/ (others, markers, activity), each served as <folder>.zip.
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


class Books {

	/** The folders of a book that DownLoadBook hands out, each as a zip. */
	private static final String[] FOLDERS = { "others", "markers", "activity" };

	static void register(Backend backend) {
		// Para1 grade "1"/"2"/"3", Para2 theme id ("0" = every theme)
		backend.soap.put("GetBookList", (para, named) -> {
			JSONArray found = new JSONArray();
			for (JSONObject book : all(backend)) {
				if (book.optString("Grade").equals(para.optString("Para1"))
						&& ("0".equals(para.optString("Para2", "0")) || book.optString("ThemeID").equals(para.optString("Para2")))) {
					found.put(storeEntry(backend, book));
				}
			}
			return Backend.result(0, "", found);
		});
		// Para1 the keyword, found in a book's name or description
		backend.soap.put("SearchBook", (para, named) -> {
			String keyword = para.optString("Para1");
			JSONArray found = new JSONArray();
			for (JSONObject book : all(backend)) {
				if (!keyword.isEmpty() && (book.optString("BookName").contains(keyword) || book.optString("BookDesc").contains(keyword))) {
					found.put(storeEntry(backend, book));
				}
			}
			return Backend.result(0, "", found);
		});
		// Para1 the book's GUID; ResultData is the JSON text of the book's download addresses
		backend.soap.put("DownLoadBook", (para, named) -> {
			JSONObject book = find(backend, para.optString("Para1"));
			if (book == null) {
				return Backend.result(1, "没有这本书", null);
			}
			String files = backend.url() + "/books/" + book.getString("BookGUID") + "/";
			JSONObject load = new JSONObject();
			load.put("BookGUID", book.getString("BookGUID"));
			load.put("BarCode", book.optString("BarCode"));
			load.put("BookName", book.optString("BookName"));
			load.put("BookCover", address(backend, book.optString("BookCover")));
			load.put("TotalSize", Long.parseLong(size(backend, book)));
			load.put("OthersURL", files + "others.zip");
			load.put("MarkersURL", files + "markers.zip");
			load.put("ActivityURL", files + "activity.zip");
			load.put("CreateTime", book.optString("CreateTime"));
			load.put("ModelsData", book.optJSONArray("ModelsData"));
			return Backend.result(0, "", load.toString());
		});
		// named barcode; the reply is XML with a BookGUID, BookName and TotalSize for each book of that code
		backend.soap.put("GetBookSummarization_2_2", (para, named) -> {
			StringBuilder guids = new StringBuilder(), names = new StringBuilder(), sizes = new StringBuilder();
			for (JSONObject book : all(backend)) {
				if (book.optString("BarCode").equals(named.get("barcode"))) {
					guids.append("<BookGUID>").append(Backend.escape(book.getString("BookGUID"))).append("</BookGUID>");
					names.append("<BookName>").append(Backend.escape(book.optString("BookName"))).append("</BookName>");
					sizes.append("<TotalSize>").append(size(backend, book)).append("</TotalSize>");
				}
			}
			return "<BookSummarization>" + guids + names + sizes + "</BookSummarization>";
		});
		// body: Base64(encrypt([{"bookGuid","createTime"}])); a book whose CreateTime here is later needs an update
		backend.json.put("/book/check/update", (path, body) -> {
			JSONArray sent = new JSONArray(Backend.decrypt(body));
			JSONArray reply = new JSONArray();
			for (int i = 0; i < sent.length(); i++) {
				JSONObject shelf = sent.getJSONObject(i);
				JSONObject book = find(backend, shelf.optString("bookGuid"));
				boolean newer = book != null && book.optString("CreateTime").compareTo(shelf.optString("createTime")) > 0;
				reply.put(new JSONObject().put("bookGuid", shelf.optString("bookGuid")).put("isNeedUpdate", newer ? 1 : 0));
			}
			return reply.toString();
		});
	}

	/** Every book in data/books, by file name. */
	static List<JSONObject> all(Backend backend) throws Exception {
		List<JSONObject> books = new ArrayList<>();
		File[] files = new File(backend.data, "books").listFiles((dir, name) -> name.endsWith(".json"));
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				books.add(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
			}
		}
		return books;
	}

	static JSONObject find(Backend backend, String guid) throws Exception {
		for (JSONObject book : all(backend)) {
			if (book.optString("BookGUID").equals(guid)) {
				return book;
			}
		}
		return null;
	}

	/** The fields of GetBookList's ResultData, with the cover as a full address and the real size. */
	private static JSONObject storeEntry(Backend backend, JSONObject book) throws Exception {
		JSONObject entry = new JSONObject();
		for (String key : new String[] { "ThemeID", "BookID", "BookDesc", "BookName", "SemesterName", "BookGUID", "ThemeName",
				"GradeName", "CreateTime" }) {
			entry.put(key, book.optString(key));
		}
		entry.put("TotalSize", size(backend, book));
		entry.put("BookCover", address(backend, book.optString("BookCover")));
		return entry;
	}

	private static String address(Backend backend, String path) {
		return path.startsWith("/") ? backend.url() + path : path;
	}

	/** The bytes of the book's zips as Backend serves them, or the book's TotalSize when it has no folders. */
	private static String size(Backend backend, JSONObject book) throws Exception {
		File folder = new File(backend.data, "files/books/" + book.getString("BookGUID"));
		if (!folder.isDirectory()) {
			return book.optString("TotalSize", "0");
		}
		long total = 0;
		for (String name : FOLDERS) {
			if (new File(folder, name).isDirectory()) {
				total += Backend.zip(new File(folder, name)).length;
			}
		}
		return String.valueOf(total);
	}
}
