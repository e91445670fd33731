/*
 * Holds a teacher's ID and name, plus a boolean flag that starts false until setMflag is called.
 */
package com.syviria.ecnu.teacher.model;

public class Teacher {

	private String mTeacherID;

	private String mTeacherName;

	private boolean mflag;

	public Teacher() {
	};

	/**
	 * Leaves mflag at its default of false.
	 */
	public Teacher(String teacherID, String teacherName) {
		mTeacherID = teacherID;
		mTeacherName = teacherName;
	}

	public String getTeacherID() {
		return mTeacherID;
	}

	public void setTeacherID(String teacherID) {
		mTeacherID = teacherID;
	}

	public String getTeacherName() {
		return mTeacherName;
	}

	public void setTeacherName(String teacherName) {
		mTeacherName = teacherName;
	}

	public boolean isMflag() {
		return mflag;
	}

	public void setMflag(boolean mflag) {
		this.mflag = mflag;
	}

}
