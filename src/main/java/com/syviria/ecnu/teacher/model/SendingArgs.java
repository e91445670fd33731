/*
 * Mutable bag of the values for one outgoing message: ids, title, content, two flags and a list of
 * picture references.
 */
package com.syviria.ecnu.teacher.model;

import java.util.List;

/**
 * 正在发送的消息的参数
 */
public class SendingArgs {

	private String mUserID;
	private String mTeacherID;
	private String mStudentID;
	private String mTitle;
	private String mIsimportant;
	/**
	 * Both flags are Strings, so any value the caller sets is kept as given.
	 */
	private String mIsread;
	private String mContent;
	private List<String> mPicture;

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String userID) {
		mUserID = userID;
	}

	public String getTeacherID() {
		return mTeacherID;
	}

	public void setTeacherID(String teacherID) {
		mTeacherID = teacherID;
	}

	public String getStudentID() {
		return mStudentID;
	}

	public void setStudentID(String studentID) {
		mStudentID = studentID;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getIsimportant() {
		return mIsimportant;
	}

	public void setIsimportant(String isimportant) {
		mIsimportant = isimportant;
	}

	public String getIsread() {
		return mIsread;
	}

	public void setIsread(String isread) {
		mIsread = isread;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public List<String> getPicture() {
		return mPicture;
	}

	/**
	 * Keeps the caller's list itself, and getPicture returns that same list, so later changes on
	 * either side are shared.
	 */
	public void setPicture(List<String> picture) {
		mPicture = picture;
	}
}
