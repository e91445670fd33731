/*
 * Groups the Button3D objects of one marker in a map keyed by each button's ID, alongside the
 * marker's int ID and two paths. pushButton3D skips null buttons and empty IDs and replaces any
 * button already stored under the same ID. popButton3D removes a button by its ID.
 */
package com.syviria.ecnu.teacher.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Marker类
 * 
 */
public class JSONMarker {
	private int mID = 0;
	private HashMap<String, Button3D> mButton3Ds = null;
	private String mJSONPath = null;
	private String mResourcePath = null;
	
	public JSONMarker() {
		mButton3Ds = new HashMap<String, Button3D>();
	}

	public HashMap<String, Button3D> getButton3Ds() {
		return mButton3Ds;
	}
	
	public void pushButton3D(Button3D button) {
		// A button without an ID has no map key, so it is dropped silently.
		if (button == null || TextUtils.isEmpty(button.getID())) {
			return;
		}
		
		if (mButton3Ds == null) {
			mButton3Ds = new HashMap<String, Button3D>();
		}
		mButton3Ds.put(button.getID(), button);
	}
	
	public void popButton3D(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		
		// Removing an ID that is not present leaves the map unchanged.
		mButton3Ds.remove(id);
	}
	
	public int getMarkerID() {
		return mID;
	}

	public void setMarkerID(int id) {
		mID = id;
	}
	
	public String getJSONPath() {
		return mJSONPath;
	}

	public void setJSONPath(String path) {
		mJSONPath = path;
	}

	public String getResourcePath() {
		return mResourcePath;
	}

	public void setResourcePath(String path) {
		mResourcePath = path;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("mID:");
		buffer.append(mID);
		
		if (mButton3Ds != null && mButton3Ds.size() > 0) {
			// HashMap iteration order is unspecified, so the buttons may appear in any order after
			// the marker ID.
			Iterator<Map.Entry<String, Button3D>> iterator = mButton3Ds.entrySet().iterator();
			if (iterator != null) {
				while (iterator.hasNext()) {
					Map.Entry<String, Button3D> entry = iterator.next();
					if (entry != null && entry.getValue() instanceof Button3D) {
						buffer.append("|****|");
						buffer.append(entry.getValue().toString());
					}
				}
			}
		}
		
		return buffer.toString();
	}
}
