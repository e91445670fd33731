/*
 * Contact model with id and name strings plus a checked flag toggled through setIsChecked; the
 * flag starts false.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 家长(学生)联系人, 带选中状态
 */
public class Student {

	private String mStudentID;
	private String mStudentName;
	private boolean mChecked;

	public String getStudentID() {
		return mStudentID;
	}

	public void setStudentID(String studentID) {
		mStudentID = studentID;
	}

	public String getStudentName() {
		return mStudentName;
	}

	public void setStudentName(String studentName) {
		mStudentName = studentName;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setIsChecked(boolean checked) {
		mChecked = checked;
	}
}
