/*
 * Holds one template as an int ID and int type, with string title, content and notice. Every field
 * is read and written through plain accessors with no checks.
 */
package com.syviria.ecnu.teacher.model;

public class Tem {

	// 模板ID
	private int mTmpID;
	// 模板名称
	private String mTmpTitle;
	// 模板类型
	private int mTmpType;

	// 模板内容
	private String mTmpContent;
	// 提示
	private String mTmpNotice;

	public int getTmpID() {
		return mTmpID;
	}

	public void setTmpID(int tmpID) {
		mTmpID = tmpID;
	}

	public String getTmpTitle() {
		return mTmpTitle;
	}

	public void setTmpTitle(String tmpTitle) {
		mTmpTitle = tmpTitle;
	}

	public int getTmpType() {
		return mTmpType;
	}

	public void setTmpType(int tmpType) {
		mTmpType = tmpType;
	}

	public String getTmpContent() {
		return mTmpContent;
	}

	public void setTmpContent(String content) {
		mTmpContent = content;
	}

	public String getTmpNotice() {
		return mTmpNotice;
	}

	public void setTmpNotice(String notice) {
		mTmpNotice = notice;
	}
}
