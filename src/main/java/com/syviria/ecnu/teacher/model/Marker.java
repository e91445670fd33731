package com.syviria.ecnu.teacher.model;

import java.util.ArrayList;

/**
 * Marker类
 * 
 */
public class Marker {
	/** marker id */
	private String mID = null;
	
	/** 显示路径 */
	private String mPath = null;
	
	/** 页面 */
	private Page mPage = null;
	
	/** 作用区域 */
	private ArrayList<MarkerRegion> mMarkerRegions = null;
	
	/**
	 * 获取显示Marker Path
	 * @return Marker显示的路径
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * 设置显示Marker Path
	 * @param path Marker显示的路径
	 */
	public void setPath(String path) {
		mPath = path;
	}
	
	/**
	 * 获取Marker ID
	 * @return Marker ID
	 */
	public String getMarkerID() {
		return mID;
	}

	/**
	 * 设置Marker ID
	 * @param id Marker ID
	 */
	public void setMarkerId(String id) {
		mID = id;
	}

	/**
	 * 获取Page 信息
	 * @return Page 信息
	 */
	public Page getPage() {
		return mPage;
	}

	/**
	 * 设置Page 信息
	 * @param page Page 信息
	 */
	public void setPage(Page page) {
		mPage = page;
	}
	
	/**
	 * 添加作用区域
	 * 
	 * @param markerRegion 作用区域
	 */
	public void pushMarkerRegion(MarkerRegion markerRegion) {
		// Null regions are dropped. The list is created on the first non-null region, so it stays
		// null until then.
		if (markerRegion != null) {
			if (mMarkerRegions == null) {
				mMarkerRegions = new ArrayList<MarkerRegion>();
			}
			mMarkerRegions.add(markerRegion);
		}
	}
	
	/**
	 * 获取作用区域
	 * 
	 * @return 作用区域
	 */
	public ArrayList<MarkerRegion> getMarkerRegions() {
		// Returns the live list, or null if no region was ever added; callers must handle both.
		return mMarkerRegions;
	}
	
	@Override
	public String toString() {
		// Regions are left out of this output. mPage appears only when set, while a null ID or
		// path prints as "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append("mID:");
		buffer.append(mID);
		buffer.append("|mPath:");
		buffer.append(mPath);
		
		if (mPage != null) {
			buffer.append("|mPage:");
			buffer.append(mPage.toString());
		}
		
		return buffer.toString();
	}
}
