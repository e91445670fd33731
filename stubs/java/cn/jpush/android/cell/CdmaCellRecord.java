// Stand-in for a JPush SDK class used by src/main/java/cn/jpush/android/cell: written only so
// those files compile (members as they call them).
package cn.jpush.android.cell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CdmaCellRecord {

	private int baseStationId;
	private int networkId;
	private int systemId;
	private int mcc;
	private String tag;

	public void setBaseStationId(int baseStationId) {
		this.baseStationId = baseStationId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setSystemId(int systemId) {
		this.systemId = systemId;
	}

	public void setMcc(int mcc) {
		this.mcc = mcc;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String describe() {
		return "bid=" + baseStationId + " nid=" + networkId + " sid=" + systemId + " mcc=" + mcc + " tag=" + tag;
	}

	public JSONArray toJsonArray() {
		return new JSONArray().put(toJson());
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	private JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("bid", baseStationId);
			json.put("nid", networkId);
			json.put("sid", systemId);
			json.put("mcc", mcc);
			json.put("tag", tag);
		} catch (JSONException e) {
			// 键都是非空字符串, 不会发生
		}
		return json;
	}
}
