/*
 * Describes one book in the download queue, with its identity, size, load state, preview flag and
 * creation time held as plain mutable fields.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 下载队列中的信息
 */
public class LoadInfor {
	/**
	 * Neither constructor sets id, so it stays 0 until setId is called.
	 */
	private int id;
	// 绘本名称
	private String bookName;
	// 文件大小
	private long bookSize;
	// 绘本GUID
	private String bookGUID;
	// 加载状态
	private int loadState;
	// 是否为预览
	private boolean isPreview;
	// 创建时间
	private String createTime;
	
	public LoadInfor() {
		
	}
	/**
	 * The parameters come in a different order from the fields, with the GUID first and then the
	 * name, so check the order when calling.
	 */
	public LoadInfor(String bookGUID, String bookName, long bookSize, int loadState, boolean isPreView, String createTime) {
		this.bookName = bookName;
		this.bookSize = bookSize;
		// The load state is a bare int whose meaning is left to callers, and no range is checked.
		this.loadState = loadState;
		this.bookGUID = bookGUID;
		this.isPreview = isPreView;
		this.createTime = createTime;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getBookName() {
		return bookName;
	}
	
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	
	public long getBookSize() {
		return bookSize;
	}
	
	public void setBookSize(long bookSize) {
		this.bookSize = bookSize;
	}
	
	public int getLoadState() {
		return loadState;
	}
	
	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}
	
	public String getBookGUID() {
		return bookGUID;
	}
	
	public void setBookGUID(String bookGUID) {
		this.bookGUID = bookGUID;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isPreview() {
		return isPreview;
	}
	
	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}
}
