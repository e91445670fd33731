/*
 * Reads a marker's JSON file into a JSONMarker that holds one Button3D for each entry in its
 * "btns" array. parseJSON loads the file text with getStringFromFilePath, which JSONBuild also
 * uses, and hands a JSONTokener over that text to parseMarker. The lazily created singleton is the
 * only shared state.
 */
package com.syviria.ecnu.teacher.util;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Button3D;
import com.syviria.ecnu.teacher.model.JSONMarker;
import com.syviria.ecnu.teacher.model.Vector3D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParse {
	
	private static JSONParse mInstance;
	
	private JSONParse() {
	}
	
	public static synchronized JSONParse getInstance() {
		if (mInstance == null) {
			mInstance = new JSONParse();
		}
		return mInstance;
	}
	
	/**
	 * 解析JSON数据，并创建JSONMarker对象
	 * @param jsonPath 标记对应的JSON文本路径
	 * @param resourcePath 视频路径或图片路径
	 * @return JSONMarker对象
	 */
	public JSONMarker parseJSON(String jsonPath, String resourcePath) {
		// Both paths must be non-empty, even though resourcePath is used only to prefix relative
		// URLs.
		if (TextUtils.isEmpty(jsonPath) || TextUtils.isEmpty(resourcePath)) 
			return null;
		String string = getStringFromFilePath(jsonPath);
		if (TextUtils.isEmpty(string)) {
			return null;
		}
		JSONTokener jsonTokener = new JSONTokener(string);
		JSONMarker jsonMarker = this.parseMarker(jsonTokener, jsonPath, resourcePath);
		return jsonMarker;
	}
	
	/**
	 * Lines are joined with "\r\n" and no separator is added at the end, so a file with the lines
	 * "{" and "}" gives "{\r\n}". A missing file gives "", and a read error returns the text read
	 * so far.
	 */
	public String getStringFromFilePath(String jsonPath) {
		StringBuffer sb = new StringBuffer();
		File file = new File(jsonPath);
		if (file == null || !file.exists()) 
			return sb.toString();
		String line = "";
		try {
			FileInputStream input = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(isr);
			int index = 0;
			while ((line = reader.readLine()) != null) {
				if (index != 0) {
					sb.append("\r\n" + line);
				} else {
					sb.append(line);
				}
				index++;
			}
			reader.close();
			input.close();
		} catch (IOException e) {
			Log.e("EcnuTeacherBook", "JSONParse getStringFromFilePath IOException error.");
		}
		return sb.toString();
	}
	
	/**
	 * 解析JSONObject
	 * @param jsonTokener JSONTokener
	 * @param jsonPath json文本路径
	 * @param resourcePath 视频资源路径
	 * @return JSONMarker
	 */
	private JSONMarker parseMarker(JSONTokener jsonTokener, String jsonPath, String resourcePath) {
		JSONMarker marker = null;
		try {
			if (jsonTokener == null) {
				return marker;
			}
			// marker
			JSONObject markerObject = (JSONObject) jsonTokener.nextValue();
			if (markerObject == null) {
				return marker;
			}
			marker = new JSONMarker();
			marker.setJSONPath(jsonPath);
			marker.setResourcePath(resourcePath);
			// A file without "btns" still gives a marker, with no buttons.
			JSONArray array = markerObject.optJSONArray("btns");
			if (array != null) {
				// Button3D
				JSONObject buttonObject = null;
				for (int i = 0; i < array.length(); i++) {
					buttonObject = (JSONObject) array.get(i);
					if (buttonObject == null) {
						continue;
					}
					Button3D button = new Button3D();
					// An entry with no "type" gets action type 1.
					button.setActionType(buttonObject.optInt("type", 1));
					// Types other than website and video store relative paths, so "a.png" read
					// with resource path "/sd/res/" becomes "/sd/res/a.png".
					if (button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_WEBSITE &&  // 以完整URL地址保存，一般为online内容
							button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_VIDEO) { // 相对路径（pictures）
						button.setUrl(marker.getResourcePath() + buttonObject.optString("url"));
					} else { // 完整的URL
						button.setUrl(buttonObject.optString("url"));
					}
					button.setIsCustom(true);
					button.setID(buttonObject.optString("actionId"));
					button.setMarkerID(buttonObject.optString("markId"));
					// Missing coordinates default to 0, and the doubles are narrowed to float.
					float x = (float) buttonObject.optDouble("btn_x", 0.0);
					float y = (float) buttonObject.optDouble("btn_y", 0.0);
					// The z component is set to the same value as y.
					button.setPosition(new Vector3D(x, y, y));
					marker.pushButton3D(button);
				}
			}
		} catch (JSONException e) {
			// The marker is already created before the loop, so an exception partway through
			// returns it with only the buttons parsed so far.
			Log.e("EcnuTeacherBook", "JSONParse parseMarker JSONException error.");
		} catch (Exception e) {
			Log.e("EcnuTeacherBook", "JSONParse parseMarker Exception error.");
		}
		return marker;
	}
}
