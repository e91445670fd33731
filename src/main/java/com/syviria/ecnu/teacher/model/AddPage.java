/*
 * Plain record of one added page: its index, image path and name, read and written through getters
 * and setters.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 用于记录添加的页
 */
public class AddPage {

	//添加页的默认页标
	public static final int DEFAULT_INDEX = 1;
	/**
	 * 添加页的页号
	 */
	private int index = DEFAULT_INDEX;
	/**
	 * 添加页对应的图片路径
	 */
	private String imagPath;
	/**
	 * 添加页的名字
	 */
	private String addPageName;
	
	/**
	 * Leaves index at DEFAULT_INDEX (1) and both the path and the name null.
	 */
	public AddPage(){}

	/**
	 * Stores all three values as given, with no check on the index.
	 */
	public AddPage(int index, String imagPath, String addPageName) {
		super();
		this.index = index;
		this.imagPath = imagPath;
		this.addPageName = addPageName;
	}

	public String getImagPath() {
		return imagPath;
	}

	public void setImagPath(String imagPath) {
		this.imagPath = imagPath;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getAddPageName() {
		return addPageName;
	}

	public void setAddPageName(String addPageName) {
		this.addPageName = addPageName;
	}
}
