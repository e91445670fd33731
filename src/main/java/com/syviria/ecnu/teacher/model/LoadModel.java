/*
 * Holds one model record of a book: its own ID, model ID and book ID, and the URLs of its marker,
 * scene XML and model file. All are stored without checks.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 绘本模型
 */
public class LoadModel {
	private int id;
	// 模型id
	private int modelId;
	// 绘本ID
	private int bookId;
	// marker的url
	private String markerUrl;
	// 场景xml的url
	private String xmlUrl;
	// 绘本模型的地址
	private String modelUrl;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getModelId() {
		return modelId;
	}
	public void setModelId(int modelId) {
		this.modelId = modelId;
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public String getMarkerUrl() {
		return markerUrl;
	}
	/**
	 * Whatever string is passed here becomes the marker URL returned by getMarkerUrl.
	 */
	public void setMarkerUrl(String bgImgUrl) {
		this.markerUrl = bgImgUrl;
	}
	public String getXmlUrl() {
		return xmlUrl;
	}
	public void setXmlUrl(String xmlUrl) {
		this.xmlUrl = xmlUrl;
	}
	public String getModelUrl() {
		return modelUrl;
	}
	public void setModelUrl(String modelUrl) {
		this.modelUrl = modelUrl;
	}
}
