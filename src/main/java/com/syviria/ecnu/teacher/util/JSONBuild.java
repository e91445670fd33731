/*
 * Keeps per-marker JSON files whose root object holds a "btns" array of button records, and can
 * create such a file or add, move or delete one button entry. Each edit reads the whole file
 * through getMarkerJSON, which uses JSONParse.getStringFromFilePath, changes the parsed tree in
 * memory and rewrites the whole file with saveJSONFile. The add, edit and remove calls return
 * false when the file is missing, so a createJSONFile call must come first. The only shared state
 * is the lazily created singleton.
 */
package com.syviria.ecnu.teacher.util;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Button3D;
import com.syviria.ecnu.teacher.model.Vector3D;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONBuild {
	
	private static JSONBuild mInstance;
	
	/**
	 * Synchronized so that two threads calling at once cannot each build their own instance.
	 */
	public static synchronized JSONBuild getInstance() {
		if (mInstance == null) {
			mInstance = new JSONBuild();
		}
		return mInstance;
	}
	
	private JSONBuild() {
	}
	
	/**
	 * 创建一个新的标记对应的JSON文件
	 * @param filePath JSON文本的路径
	 * @param markID 标记的ID
	 * @return true or false
	 */
	public boolean createJSONFile(String filePath, int markID) {
		if (TextUtils.isEmpty(filePath)) 
			return false;
		File file = new File(filePath);
		// Only a missing file is created; an existing file is left as it is.
		if (file != null && !file.exists()) {
			try {
				FileOperator.newFile(filePath);
				JSONObject content = new JSONObject();
				if (content != null) {
					// The ID is written as a string, so markID 7 gives the file content
					// {"markId":"7"}.
					content.put("markId", String.valueOf(markID));
				}
				return this.saveJSONFile(filePath, content.toString());
			} catch (JSONException e) {
				Log.e("EcnuTeacherBook", "JSONBuild createJSONFile JSONException error.");
				return false;
			} catch (Exception e) {
				Log.e("EcnuTeacherBook", "JSONBuild createJSONFile Exception error.");
				return false;
			}
		}
		// An existing file counts as success without its content being read or checked.
		return true;
	}
	
	/**
	 * 创建一个新的标记对应的JSON文件，并写入指定内容
	 * @param filePath JSON文本的路径
	 * @param content 内容
	 * @return true or false
	 */
	public boolean createJSONFile(String filePath, String content) throws JSONException {
		if (TextUtils.isEmpty(filePath)) 
			return false;
		File file = new File(filePath);
		// Unlike the int overload, an existing file is not skipped here: saveJSONFile below
		// replaces its whole content.
		if (file != null && !file.exists()) {
			try {
				FileOperator.newFile(filePath);
			} catch (Exception e) {
				Log.e("EcnuTeacherBook", "JSONBuild createJSONFile Exception error.");
				return false;
			}
		}
		// saveJSONFile writes nothing when content is empty, and false is returned then.
		return this.saveJSONFile(filePath, content);
	}
	
	/**
	 * 将创建的Button3D对象保存到指定的JSON文件中
	 * @param jsonPath JSON文档路径
	 * @param resourcePath 视频/图片资源路径
	 * @param button Button3D对象
	 * @return true or false
	 */
	public boolean addButton3D(String jsonPath, String resourcePath, Button3D button) {
		if (TextUtils.isEmpty(jsonPath) || button == null) 
			return false;
		JSONObject rootObject = getMarkerJSON(jsonPath);
		if (rootObject == null) {
			return false;
		}
		// A file with no "btns" key gets a new array, so the first button added creates the key.
		JSONArray array = rootObject.optJSONArray("btns");
		if (array == null) {
			array = new JSONArray();
		}
		JSONObject object = new JSONObject();
		try {
			if (object != null) {
				Vector3D position = button.getPosition();
				// For every type except video, each occurrence of resourcePath is cut out of the
				// URL, so "/sd/res/a.png" with resourcePath "/sd/res/" is stored as "a.png";
				// JSONParse adds the prefix back when it reads the entry.
				if (button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_VIDEO) { // 相对路径（pictures）
					object.put("url", button.getUrl().replace(resourcePath, ""));
				} else { // 完整的URL
					object.put("url", button.getUrl());
				}
				object.put("type", button.getType());
				object.put("btn_y", position.getY());
				object.put("source", button.getSource());
				object.put("actionId", button.getID());
				object.put("btn_x", position.getX());
				object.put("markId", button.getMarkerID());
				// The entry is appended with no check for an existing actionId, so adding the same
				// button twice leaves two entries, and edit or remove then act on the first one.
				array.put(object);
				rootObject.put("btns", array);
			}
			// The whole tree is written back, replacing the previous file content.
			if (!this.saveJSONFile(jsonPath, rootObject.toString())) {
				return false;
			}
		} catch (JSONException e) {
			Log.e("EcnuTeacherBook", "JSONBuild addButton3D JSONException error.");
			return false;
		}
		return true;
	}
	
	/**
	 * 保存修改的JSON
	 * @param jsonPath JSON文本路径
	 * @param content JSON内容
	 * @return true once the content is written
	 */
	private boolean saveJSONFile(String jsonPath, String content) {
		// Empty content returns false before the file is opened, so the file keeps its old
		// content.
		if (TextUtils.isEmpty(jsonPath) || TextUtils.isEmpty(content)) 
			return false;
		FileWriter writer = null;
		try {
			// FileWriter with only a path truncates any existing file and writes in the platform
			// default charset.
			writer = new FileWriter(jsonPath);
			writer.write(content);
			writer.flush();
			return true;
		} catch (IOException e) {
			Log.e("EcnuTeacherBook", "JSONBuild saveJSONFile IOException error.");
			return false;
		} finally {
			// The writer is closed in finally so the file handle is released even when write or
			// flush fails.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e("EcnuTeacherBook", "JSONBuild saveJSONFile IOException error.");
				}
			}
		}
	}
	
	/**
	 * 编辑指定按钮的位置信息
	 * @param jsonPath JSON文本路径
	 * @param button Button3D对象
	 * @return true or false
	 */
	public boolean editButton3D(String jsonPath, Button3D button) {
		if (TextUtils.isEmpty(jsonPath) || button == null) 
			return false;
		JSONObject rootObject = getMarkerJSON(jsonPath);
		if (rootObject == null) {
			return false;
		}
		JSONArray array = rootObject.optJSONArray("btns");
		if (array == null) {
			return false;
		}
		JSONObject object = null;
		for (int i = 0; i < array.length(); i++) {
			try {
				object = (JSONObject) array.get(i);
				// Entries are matched by comparing the stored actionId with button.getID(); only
				// the first match gets the new x and y, and its save result is returned.
				if (object != null && object.opt("actionId").equals(button.getID()) ) {
					Vector3D position = button.getPosition();
					object.put("btn_x", position.getX());
					object.put("btn_y", position.getY());
					return this.saveJSONFile(jsonPath, rootObject.toString());
				}
			} catch (JSONException e) {
				Log.e("EcnuTeacherBook", "JSONBuild editButton3D JSONException error.");
			}
		}
		// No entry with a matching actionId gives false, and nothing is written.
		return false;
	}
	
	/**
	 * 从指定的JSON文件中移除一个Button3D对象
	 * @param jsonPath JSON文本路径
	 * @param button Button3D对象
	 * @return true or false
	 */
	public boolean removeButton3D(String jsonPath, Button3D button) {
		if (TextUtils.isEmpty(jsonPath) || button == null) 
			return false;
		JSONObject rootObject = getMarkerJSON(jsonPath);
		if (rootObject == null) {
			return false;
		}
		JSONArray array = rootObject.optJSONArray("btns");
		if (array == null) {
			return false;
		}
		JSONObject object = null;
		for (int i = 0; i < array.length(); i++) {
			try {
				object = (JSONObject) array.get(i);
				if (object != null && object.opt("actionId").equals(button.getID()) ) {
					// The array is rebuilt without index i by removeJSONArray, then put back under
					// "btns" before the file is rewritten.
					array = removeJSONArray(array, i);
					rootObject.put("btns", array);
					return this.saveJSONFile(jsonPath, rootObject.toString());
				}
			} catch (JSONException e) {
				Log.e("EcnuTeacherBook", "JSONBuild removeButton3D JSONException error.");
			}
		}
		// When no entry matches, true is returned and nothing is written, unlike editButton3D,
		// which returns false.
		return true;
	}

	/**
	 * 通过解析JSON文档，获取一个新的标记JSONObject
	 * @param jsonPath JSON文本路径
	 */
	private JSONObject getMarkerJSON(String jsonPath) {
		if (TextUtils.isEmpty(jsonPath)) 
			return null;
		File file = new File(jsonPath);
		if (file == null || !file.exists()) 
			return null;
		JSONObject rootObject = null;
		String jsonString = null;
		JSONTokener tokener = null;
		try {
			// JSONParse returns an empty string for a missing or unreadable file, which gives null
			// here.
			jsonString = JSONParse.getInstance().getStringFromFilePath(jsonPath);
			if (TextUtils.isEmpty(jsonString)) {
				return null;
			}
			tokener = new JSONTokener(jsonString);
			if (tokener != null) {
				// A top-level value that is not an object makes this cast throw, and the general
				// handler below returns null.
				rootObject = (JSONObject) tokener.nextValue();
			}
		} catch (JSONException e) {
			Log.e("EcnuTeacherBook", "JSONBuild getMarkerJSON JSONException error.");
			return null;
		} catch (Exception e) {
			Log.e("EcnuTeacherBook", "JSONBuild getMarkerJSON Exception error.");
			return null;
		}
		return rootObject;
	}
	
	/**
	 * 自定义移除JSONArray对象中的一个元素
	 * @param srcArray JSONArray
	 * @param srcIndex index
	 * @return JSONArray
	 */
	public JSONArray removeJSONArray(JSONArray srcArray, int srcIndex) {
		// Copies every element except the one at srcIndex, so [a, b, c] with index 1 gives [a, c];
		// an index outside the array returns a full copy, and if an exception stops the loop, only
		// the elements copied so far are returned.
		JSONArray dstArray = new JSONArray();
		try {
			for (int i = 0; i < srcArray.length(); i++) {
				if (i != srcIndex) {
					dstArray.put(srcArray.get(i));
				}
			}
		} catch (Exception e) {
			Log.e("EcnuTeacherBook", "JSONBuild removeJSONArray Exception error.");
		}
		return dstArray;
	}
}
