// Part of the backend stand-in (see Backend.java): feedback (FeedBack), kept in data/feedback.json
// as {"text","time"} in the order it came.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class Feedback {

	static void register(Backend backend) {
		backend.soap.put("FeedBack", (para, named) -> {
			try {
				synchronized (Feedback.class) {
					JSONArray kept = backend.readArray("feedback.json");
					kept.put(new JSONObject().put("text", para.optString("Para1")).put("time", System.currentTimeMillis()));
					backend.write("feedback.json", kept);
				}
			} catch (Exception e) {
				return Backend.result(1, "反馈保存失败", null);
			}
			return Backend.result(0, "感谢您的反馈", null);
		});
	}
}
