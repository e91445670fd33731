/*
 * Serializable record of a stored book. It holds an int row ID and string fields for book ID,
 * name, GUID, icon path, size, theme, description, grade, semester and creation time. Every field
 * has a plain getter and setter with no checks. Some accessor names differ in form from their
 * fields, for example getId and getBookId.
 */
package com.syviria.ecnu.teacher.model;

import java.io.Serializable;

/**
 * 存储的书的实体类
 */
public class StoreBook implements Serializable {

	/**
	 * Fixed value. Changing it breaks deserialization of instances written under the old one.
	 */
	private static final long serialVersionUID = -7060210544600464481L;

	/**
	 * An int kept apart from the string mBookID; getId and setId read and write this field, not
	 * mBookID.
	 */
	private int mID;

	/**
	 * A string, unlike the int mID; getBookId and setBookId read and write this field.
	 */
	private String mBookID;

	private String mBookName;

	private String mGUID;

	private String mBookIconPath;

	/**
	 * Kept as a string; no numeric parsing or unit handling happens in this class.
	 */
	private String mBookSize;

	private String mThemeName;

	private String mThemeID;

	private String mBookDesc;

	private String mGradeName;

	private String mSemesterName;

	/**
	 * Kept as an unparsed string and placed first among the accessors; it starts null like the
	 * other strings.
	 */
	private String mCreateTime;

	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String CreateTime) {
		mCreateTime = CreateTime;
	}

	public int getId() {
		return mID;
	}

	public void setId(int ID) {
		mID = ID;
	}

	public String getBookId() {
		return mBookID;
	}

	public void setBookId(String bookId) {
		mBookID = bookId;
	}

	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String bookName) {
		mBookName = bookName;
	}

	public String getGUID() {
		return mGUID;
	}

	public void setGUID(String GUID) {
		mGUID = GUID;
	}

	public String getBookIconPath() {
		return mBookIconPath;
	}

	public void setBookIconPath(String iconPath) {
		mBookIconPath = iconPath;
	}

	public String getBookSize() {
		return mBookSize;
	}

	public void setBookSize(String bookSize) {
		mBookSize = bookSize;
	}

	public String getThemeName() {
		return mThemeName;
	}

	public void setThemeName(String themeName) {
		mThemeName = themeName;
	}

	public String getThemeID() {
		return mThemeID;
	}

	public void setThemeID(String themId) {
		mThemeID = themId;
	}

	public String getBookDesc() {
		return mBookDesc;
	}

	public void setBookDesc(String bookDesc) {
		mBookDesc = bookDesc;
	}

	public String getGradeName() {
		return mGradeName;
	}

	public void setGradeName(String gradeName) {
		mGradeName = gradeName;
	}

	public String getSemesterName() {
		return mSemesterName;
	}

	public void setSemesterName(String semesterName) {
		mSemesterName = semesterName;
	}

}
