// Part of the backend stand-in (see Backend.java): log-in, password retrieval and the version check,
// answered from data/accounts.json and data/version.json.
package backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {

	static void register(Backend backend) {
		// the token each account was last given, handed back as oldToken at its next log-in
		Map<String, String> tokens = new ConcurrentHashMap<>();
		backend.soap.put("UserLogin", (para, named) -> {
			JSONObject account = find(backend, "account", para.optString("Para1"));
			if (account == null || !account.optString("password").equals(para.optString("Para2"))) {
				return Backend.result(1, "账号或密码错误", null);
			}
			JSONObject user = new JSONObject(account.toString());
			user.remove("password");
			user.remove("email");
			String newToken = UUID.randomUUID().toString().replace("-", "");
			// Tokens are held only in this in-memory map, so after a restart the next log-in of
			// each account gets an empty oldToken.
			String oldToken = tokens.put(account.getString("account"), newToken);
			user.put("newToken", newToken);
			user.put("oldToken", oldToken == null ? "" : oldToken);
			return Backend.result(0, "登录成功", new JSONArray().put(user));
		});
		backend.soap.put("RetrievePassword", (para, named) -> {
			// The reply depends only on whether some account in accounts.json has that email; no
			// mail is sent.
			JSONObject account = find(backend, "email", para.optString("Para1"));
			return account == null ? Backend.result(1, "该邮箱未注册", null)
					: Backend.result(0, "密码已发送到您的邮箱", null);
		});
		backend.soap.put("CheckVersion", (para, named) -> {
			JSONObject latest = backend.readObject("version.json").getJSONObject(para.optString("Para1"));
			boolean newer = compare(latest.getString("version"), para.optString("Para2")) > 0;
			return Backend.result(0, "", newer ? backend.url() + latest.getString("url") : "");
		});
	}

	static JSONObject find(Backend backend, String key, String value) throws Exception {
		JSONArray accounts = backend.readArray("accounts.json");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).optString(key).equals(value)) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** Compares dotted version names part by part as numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}
}
