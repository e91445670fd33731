/*
 * Mutable result object whose result code, error message, theme fields, book fields and Table are
 * each set separately. No method checks these fields against one another.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 课程表: 主题(或书籍)信息和表格; 表格为 null 表示加载失败
 */
public class ClassSchedule {

	private int mResultCode;
	private String mErrorMsg;
	private String mThemeName;
	private String mThemeDesc;
	private String mBookName;
	private String mBookGUID;
	private String mBookDesc;
	private Table mTable;

	public void setResultCode(int resultCode) {
		mResultCode = resultCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		mErrorMsg = errorMsg;
	}

	public String getThemeName() {
		return mThemeName;
	}

	public void setThemeName(String themeName) {
		mThemeName = themeName;
	}

	public String getThemeDesc() {
		return mThemeDesc;
	}

	public void setThemeDesc(String themeDesc) {
		mThemeDesc = themeDesc;
	}

	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String bookName) {
		mBookName = bookName;
	}

	public String getBookGUID() {
		return mBookGUID;
	}

	public void setBookGUID(String bookGUID) {
		mBookGUID = bookGUID;
	}

	public String getBookDesc() {
		return mBookDesc;
	}

	public void setBookDesc(String bookDesc) {
		mBookDesc = bookDesc;
	}

	/**
	 * Returns null unless setTable was called.
	 */
	public Table getTable() {
		return mTable;
	}

	public void setTable(Table table) {
		mTable = table;
	}
}
