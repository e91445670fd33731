// Part of the backend stand-in (see Backend.java): the reader's calls. A teacher's lesson plans for a
// book (SOAP TeachingPlan) from data/teaching-plans.json, with the plan files under data/files/plans;
// and the AR book bound to a book (GET /api/BindBookData/<guid>) from the book's BindBookGUID in
// data/books/<guid>.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class Reading {

	static void register(Backend backend) {
		// Para1 the teacher's user ID, Para2 the book's GUID; a plan file's path becomes a full address
		backend.soap.put("TeachingPlan", (para, named) -> {
			JSONArray plans = backend.readArray("teaching-plans.json");
			JSONArray found = new JSONArray();
			for (int i = 0; i < plans.length(); i++) {
				JSONObject plan = plans.getJSONObject(i);
				if (plan.optString("AccountID").equals(para.optString("Para1")) && plan.optString("BookGUID").equals(para.optString("Para2"))) {
					String path = plan.getString("PlanPath");
					found.put(new JSONObject().put("PlanName", plan.getString("PlanName"))
							.put("PlanPath", path.startsWith("/") ? backend.url() + path : path)
							.put("PlanFileType", plan.getInt("PlanFileType")));
				}
			}
			return Backend.result(0, "", found);
		});
		// the last part of the path is the book's GUID; an unknown or unbound book gets an empty BookGuid
		backend.json.put("/api/BindBookData/", (path, body) -> {
			JSONObject book = Books.find(backend, path.substring(path.lastIndexOf('/') + 1));
			return new JSONObject().put("BookGuid", book == null ? "" : book.optString("BindBookGUID")).toString();
		});
	}
}
