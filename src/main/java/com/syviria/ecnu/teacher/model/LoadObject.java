/*
 * A Book extended with the URLs and the array of LoadModel records needed for a download. The
 * array is stored and returned by reference, so a change made through either side is seen by the
 * other.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 下载对象
 */
public class LoadObject extends Book {
	private String activityURL;
	private String markersURL;
	private String othersURL;
	private LoadModel[] loadModels;
	
	public LoadModel[] getLoadModels() {
		return loadModels;
	}
	public void setLoadModels(LoadModel[] loadModels) {
		this.loadModels = loadModels;
	}
	public String getOthersURL() {
		return othersURL;
	}
	public void setOthersURL(String othersURL) {
		this.othersURL = othersURL;
	}
	public String getMarkersURL() {
		return markersURL;
	}
	public void setMarkersURL(String markersURL) {
		this.markersURL = markersURL;
	}
	public String getActivityURL() {
		return activityURL;
	}
	public void setActivityURL(String activityURL) {
		this.activityURL = activityURL;
	}
	
	
}
