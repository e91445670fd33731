// Part of the backend stand-in (see Backend.java): the message centre. Messages live in data/messages.json
// (who sent each one, to which teachers and parents, who has fetched and who has read it), the class lists in
// data/contacts.json, the teaching-book templates in data/templates.json; pages, thumbnails and pictures are
// files under data/files/messages. A message the app sends is kept there, with its page and pictures, so the
// sender's GetMyMessages and the receivers' GetMessages list it.
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Messages {

	private static final String MESSAGES = "messages.json";

	static void register(Backend backend) {
		// Para1 user ID, Para2 "1": the messages to this teacher that it has not fetched yet, which count as
		// fetched from now on (the app adds them to its inbox)
		backend.soap.put("GetMessages", (para, named) -> {
			synchronized (backend) {
				String user = para.optString("Para1");
				JSONArray messages = backend.readArray(MESSAGES);
				JSONArray reply = new JSONArray();
				for (int i = 0; i < messages.length(); i++) {
					JSONObject message = messages.getJSONObject(i);
					if (contains(message.getJSONArray("Teachers"), user) && !contains(message.getJSONArray("FetchedBy"), user)) {
						message.getJSONArray("FetchedBy").put(user);
						reply.put(new JSONObject().put("MessageID", message.getString("MessageID"))
								.put("MessageTitle", message.getString("MessageTitle"))
								.put("MessageUrl", pageUrl(backend, message))
								.put("IsImportant", message.getInt("IsImportant"))
								.put("MessageThumbImg", fileUrl(backend, message.getString("MessageThumbImg")))
								.put("CreateDate", message.getString("CreateDate"))
								.put("CreaterName", message.getString("CreaterName"))
								.put("CreaterType", message.getString("CreaterType")));
					}
				}
				backend.write(MESSAGES, messages.toString(1));
				return Backend.result(0, "", reply);
			}
		});
		// Para1 user ID: what this teacher sent, newest first, each with the students none of whose parents
		// has read it yet when a read receipt was asked for
		backend.soap.put("GetMyMessages", (para, named) -> {
			String user = para.optString("Para1");
			JSONArray messages;
			synchronized (backend) {
				messages = backend.readArray(MESSAGES);
			}
			JSONObject contacts = backend.readObject("contacts.json");
			List<JSONObject> mine = new ArrayList<>();
			for (int i = 0; i < messages.length(); i++) {
				if (messages.getJSONObject(i).getString("CreaterID").equals(user)) {
					mine.add(messages.getJSONObject(i));
				}
			}
			mine.sort((a, b) -> {
				int byDate = b.optString("CreateDate").compareTo(a.optString("CreateDate"));
				return byDate != 0 ? byDate : Integer.compare(b.optInt("MessageID"), a.optInt("MessageID"));
			});
			JSONArray reply = new JSONArray();
			for (JSONObject message : mine) {
				reply.put(new JSONObject().put("MessageID", message.getString("MessageID"))
						.put("MessageUrl", pageUrl(backend, message))
						.put("MessageTitle", message.getString("MessageTitle"))
						.put("Up", message.getString("Up"))
						.put("Down", message.getString("Down"))
						.put("MessageThumbImg", fileUrl(backend, message.getString("MessageThumbImg")))
						.put("IsImportant", message.getInt("IsImportant"))
						.put("NeedFeedBack", message.getInt("NeedFeedBack"))
						.put("CreateTime", message.getString("CreateDate"))
						.put("UnReadList", message.getInt("NeedFeedBack") == 1 ? unread(message, contacts) : new JSONArray()));
			}
			return Backend.result(0, "", reply);
		});
		// Para1 user ID: the parents of the teacher's class and the other teachers
		backend.soap.put("GetContacterList", (para, named) -> {
			JSONObject contacts = backend.readObject("contacts.json");
			JSONObject teacher = find(contacts.getJSONArray("teachers"), "TeacherID", para.optString("Para1"));
			if (teacher == null) {
				return Backend.result(1, "用户不存在", null);
			}
			JSONArray parents = new JSONArray();
			JSONArray all = contacts.getJSONArray("parents");
			for (int i = 0; i < all.length(); i++) {
				JSONObject parent = all.getJSONObject(i);
				if (parent.getString("ClassID").equals(teacher.getString("ClassID"))) {
					parents.put(new JSONObject().put("ParentID", parent.getString("ParentID")).put("ParentName", parent.getString("ParentName")));
				}
			}
			JSONArray teachers = new JSONArray();
			all = contacts.getJSONArray("teachers");
			for (int i = 0; i < all.length(); i++) {
				JSONObject other = all.getJSONObject(i);
				if (other != teacher) {
					teachers.put(new JSONObject().put("TeacherID", other.getString("TeacherID")).put("TeacherName", other.getString("TeacherName")));
				}
			}
			return Backend.result(0, "", new JSONArray().put(new JSONObject().put("ParentList", parents))
					.put(new JSONObject().put("TeacherList", teachers)));
		});
		// Para1 user ID, Para2 teacher IDs, Para3 parent IDs (comma-separated), Para4 title, Para5 important,
		// Para6 read receipt, Para7 [{"Para1":"1","Para2":html}, {"Para1":"2","Para2":base64 JPEG}...]
		backend.soap.put("SendMessage", (para, named) -> {
			synchronized (backend) {
				JSONObject contacts = backend.readObject("contacts.json");
				JSONObject sender = find(contacts.getJSONArray("teachers"), "TeacherID", para.optString("Para1"));
				List<String> teachers = ids(para.optString("Para2"));
				List<String> parents = ids(para.optString("Para3"));
				if (sender == null || para.optString("Para4").trim().isEmpty() || teachers.isEmpty() && parents.isEmpty()) {
					return Backend.result(1, "消息不完整", null);
				}
				for (String id : teachers) {
					if (find(contacts.getJSONArray("teachers"), "TeacherID", id) == null) {
						return Backend.result(1, "接收人不存在", null);
					}
				}
				for (String id : parents) {
					if (find(contacts.getJSONArray("parents"), "ParentID", id) == null) {
						return Backend.result(1, "接收人不存在", null);
					}
				}
				JSONArray messages = backend.readArray(MESSAGES);
				int last = 100;
				for (int i = 0; i < messages.length(); i++) {
					last = Math.max(last, messages.getJSONObject(i).getInt("MessageID"));
				}
				String id = String.valueOf(last + 1);
				// the page: the title, the text and the pictures, which are kept as files beside it
				File folder = new File(backend.data, "files/messages");
				StringBuilder body = new StringBuilder();
				String thumb = "";
				JSONArray parts = para.getJSONArray("Para7");
				for (int i = 0; i < parts.length(); i++) {
					JSONObject part = parts.getJSONObject(i);
					if ("2".equals(part.optString("Para1"))) {
						String picture = "/messages/pictures/" + id + "-" + i + ".jpg";
						new File(folder, "pictures").mkdirs();
						Files.write(new File(folder.getParentFile(), picture).toPath(),
								java.util.Base64.getMimeDecoder().decode(part.getString("Para2")));
						thumb = thumb.isEmpty() ? picture : thumb;
						body.append("<p><img src='").append(picture).append("'/></p>");
					} else {
						body.append("<p>").append(part.optString("Para2")).append("</p>");
					}
				}
				String title = para.getString("Para4");
				Files.write(new File(folder, "pages/" + id + ".html").toPath(), ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
						+ Backend.escape(title) + "</title></head>\n<body><h3>" + Backend.escape(title) + "</h3>" + body + "</body></html>\n")
						.getBytes(StandardCharsets.UTF_8));
				messages.put(new JSONObject().put("MessageID", id).put("MessageTitle", title)
						.put("MessageUrl", "/messages/pages/" + id + ".html").put("MessageThumbImg", thumb)
						.put("IsImportant", "1".equals(para.optString("Para5")) ? 1 : 0)
						.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("CreaterID", sender.getString("TeacherID")).put("CreaterName", sender.getString("TeacherName"))
						.put("CreaterType", "1").put("Teachers", new JSONArray(teachers)).put("Parents", new JSONArray(parents))
						.put("NeedFeedBack", "1".equals(para.optString("Para6")) ? 1 : 0).put("Up", "0").put("Down", "0")
						.put("ReadBy", new JSONArray()).put("FetchedBy", new JSONArray()));
				backend.write(MESSAGES, messages.toString(1));
				return Backend.result(0, "发送成功", null);
			}
		});
		// Para1 the GUIDs of the downloaded books, comma-separated: their templates, one entry per book
		backend.soap.put("GetTemplateList", (para, named) -> {
			List<String> guids = ids(para.optString("Para1"));
			JSONArray books = backend.readArray("templates.json");
			JSONArray reply = new JSONArray();
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = books.getJSONObject(i);
				if (guids.contains(book.getString("BookGUID"))) {
					JSONArray list = new JSONArray();
					JSONArray templates = book.getJSONArray("TmpList");
					for (int j = 0; j < templates.length(); j++) {
						JSONObject template = templates.getJSONObject(j);
						list.put(new JSONObject().put("TemplateID", template.getInt("TemplateID"))
								.put("TemplateTitle", template.getString("TemplateTitle"))
								.put("TemplateNotice", template.getString("TemplateNotice")));
					}
					reply.put(new JSONObject().put("BookID", book.getInt("BookID")).put("BookName", book.getString("BookName")).put("TmpList", list));
				}
			}
			return Backend.result(0, "", reply);
		});
		// Para1 template ID, Para2 its title: the text (type 1) and the picture addresses (type 2)
		backend.soap.put("GetTemplateContent", (para, named) -> {
			JSONArray books = backend.readArray("templates.json");
			for (int i = 0; i < books.length(); i++) {
				JSONObject template = find(books.getJSONObject(i).getJSONArray("TmpList"), "TemplateID", para.optString("Para1"));
				if (template != null && template.getString("TemplateTitle").equals(para.optString("Para2"))) {
					JSONArray content = new JSONArray();
					JSONArray parts = template.getJSONArray("ContentList");
					for (int j = 0; j < parts.length(); j++) {
						JSONObject part = parts.getJSONObject(j);
						content.put(new JSONObject().put("Type", part.getInt("Type"))
								.put("Content", part.getInt("Type") == 2 ? fileUrl(backend, part.getString("Content")) : part.getString("Content")));
					}
					return Backend.result(0, "", new JSONObject().put("TmpTitle", template.getString("TemplateTitle")).put("ContentList", content));
				}
			}
			return Backend.result(1, "模板不存在", null);
		});
	}

	/** The page address; the app appends "$" and the encrypted user parts, which land in the query. */
	private static String pageUrl(Backend backend, JSONObject message) throws Exception {
		return backend.url() + message.getString("MessageUrl") + "?user=";
	}

	private static String fileUrl(Backend backend, String path) {
		return path.isEmpty() ? "" : backend.url() + path;
	}

	/** The students none of whose parents that got the message has read it, each with those parents' phones. */
	private static JSONArray unread(JSONObject message, JSONObject contacts) throws Exception {
		Map<String, JSONArray> students = new LinkedHashMap<>();
		List<String> readers = new ArrayList<>();
		JSONArray parents = contacts.getJSONArray("parents");
		for (int i = 0; i < parents.length(); i++) {
			JSONObject parent = parents.getJSONObject(i);
			if (contains(message.getJSONArray("Parents"), parent.getString("ParentID"))) {
				students.computeIfAbsent(parent.getString("StudentName"), name -> new JSONArray())
						.put(new JSONObject().put("ParentPhone", parent.getString("ParentPhone")));
				if (contains(message.getJSONArray("ReadBy"), parent.getString("ParentID"))) {
					readers.add(parent.getString("StudentName"));
				}
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> student : students.entrySet()) {
			if (!readers.contains(student.getKey())) {
				list.put(new JSONObject().put("StudentName", student.getKey()).put("ParentList", student.getValue()));
			}
		}
		return list;
	}

	private static List<String> ids(String joined) {
		List<String> ids = new ArrayList<>();
		for (String id : Arrays.asList(joined.split(","))) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}
}
