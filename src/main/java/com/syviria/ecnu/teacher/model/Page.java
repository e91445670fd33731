/*
 * Stores a page area as three string fields: an ID, a marker ID and a page index. All three start
 * null.
 */
package com.syviria.ecnu.teacher.model;

/**
 * <p>
 * 页码区域实体类
 * </p>
 */
public class Page {

	/**
	 * 标识
	 */
	private String mID = null;
	/**
	 * Marker标识ID
	 */
	private String mMarkerID = null;
	/**
	 * 页码
	 */
	private String mPageIndex = null;

	public String getID() {
		return mID;
	}

	public void setID(String iD) {
		mID = iD;
	}

	public String getMarkerID() {
		return mMarkerID;
	}

	public void setMarkerID(String markerID) {
		mMarkerID = markerID;
	}

	public String getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(String pageIndex) {
		mPageIndex = pageIndex;
	}

	// ---下面写自定义的方法---
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Joins the fields with labels and "|" separators, and a null field prints as "null". For
		// example, mID "1", mMarkerID null and mPageIndex "3" give
		// "mID:1|mMarkerID:null|mPageIndex:3".
		sb.append("mID:").append(mID).append("|mMarkerID:").append(mMarkerID).append("|mPageIndex:").append(mPageIndex);
		return sb.toString();
	}
}
