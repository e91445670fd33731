package com.syviria.ecnu.teacher.model;

/**
 * A user-defined marker image: its index, name, display path and the name of the page it was added
 * on.
 */
public class CustomBitmap {
	/** marker index */
	private int mMarkerIndex = 0;
	
	/** 自定义图片显示路径 */
	private String mMarkerPath;
	
	/** 自定义marker的名字 */
	protected String mName = null;
	
	/** 添加自定义marker页面的名字 */
	protected String mAddPageName;
	
	
	/**
	 * All arguments are stored as given; none is checked for null.
	 */
	public CustomBitmap(int index, String name, String path, String addPageName) {
		mMarkerIndex = index;
		mName = name;
		mMarkerPath = path;
		mAddPageName = addPageName;
	}
	
	/**
	 * 获取图片名称
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 设置图片名称
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * 获取marker index
	 * @return marker index
	 */
	public int getMarkerIndex() {
		return mMarkerIndex;
	}

	/**
	 * 设置marker index
	 * @param index marker index
	 */
	public void setMarkerIndex(int index) {
		mMarkerIndex = index;
	}
	
	/**
	 * 获取自定义图片的显示路径
	 * 
	 * @return 显示路径
	 */
	public String getMarkerPath() {
		return mMarkerPath;
	}
	
	/**
	 * 设置自定义图片的显示路径
	 * @param path 显示路径
	 */
	public void setMarkerPath(String path) {
		mMarkerPath = path;
	}
	
	/**
	 * 设置添加自定义marker页面的名字
	 * @param pageName 添加自定义marker页面的名字
	 */
	public void setAddPageName(String pageName) {
		mAddPageName = pageName;
	}
	
	/**
	 * 获取添加自定义marker页面的名字
	 * @return 添加自定义marker页面的名字
	 */
	public String getAddPageName() {
		return mAddPageName;
	}
	
	/**
	 * Always false here. A subclass may override it to mark an add-page entry.
	 */
	public boolean isAddPage() {
		return false;
	}
}
