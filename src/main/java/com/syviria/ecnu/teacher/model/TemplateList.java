/*
 * Holds a book's template data as an int book ID and string fields for title, type, content, book
 * name, content list, template list and template ID. It has only a no-argument constructor, so
 * each field is null or 0 until its setter runs.
 */
package com.syviria.ecnu.teacher.model;

public class TemplateList {

	/**
	 * An int, while mTmpID in this class is a string.
	 */
	private int mBookID;

	private String mTmpTitle;

	private String mType;

	private String mContent;

	private String mBookName;

	/**
	 * Held as one string; nothing in this class splits or parses it into entries.
	 */
	private String mContentList;

	/**
	 * Also a single string and, like mContentList, never parsed here.
	 */
	private String mTmpList;

	private String mTmpID;

	public TemplateList() {
	};

	public int getBookID() {
		return mBookID;
	}

	public void setBookID(int bookID) {
		mBookID = bookID;
	}

	/**
	 * The getter is named getmBookName while its setter is setBookName; callers must use these
	 * exact names.
	 */
	public String getmBookName() {
		return mBookName;
	}

	public void setBookName(String bookName) {
		mBookName = bookName;
	}

	public String getTmpList() {
		return mTmpList;
	}

	public void setTmpList(String tmpList) {
		mTmpList = tmpList;
	}

	public String getTmpID() {
		return mTmpID;
	}

	public void setTmpID(String tmpID) {
		mTmpID = tmpID;
	}

	public String getTmpTitle() {
		return mTmpTitle;
	}

	public void setTmpTitle(String title) {
		mTmpTitle = title;
	}

	public String getContentList() {
		return mContentList;
	}

	public void setContentList(String contentList) {
		mContentList = contentList;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

}
