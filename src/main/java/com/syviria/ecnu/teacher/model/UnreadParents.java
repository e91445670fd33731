/*
 * Serializable group of one student's name and that student's ParentDetail list. The constructor
 * and setter store the given list reference as it is, without copying.
 */
package com.syviria.ecnu.teacher.model;

import java.io.Serializable;
import java.util.List;

public class UnreadParents implements Serializable{

	private static final long serialVersionUID = 1L;

	private String mStudentName;

	/**
	 * ParentDetail is Serializable. For serialization to succeed, the List object stored here must
	 * be of a serializable class too.
	 */
	private List<ParentDetail> mParentDetails;
	
	public UnreadParents(){};
	
	/**
	 * Keeps the caller's list itself, so later changes by the caller show through
	 * getmParentDetails.
	 */
	public UnreadParents(String studentName, List<ParentDetail> parentDetails){
		mStudentName = studentName;
		mParentDetails = parentDetails;
	}

	public String getmStudentName() {
		return mStudentName;
	}

	public void setmStudentName(String mStudentName) {
		this.mStudentName = mStudentName;
	}

	public List<ParentDetail> getmParentDetails() {
		return mParentDetails;
	}

	/**
	 * Replaces the reference; it does not copy or merge the new list.
	 */
	public void setmParentDetails(List<ParentDetail> mParentDetails) {
		this.mParentDetails = mParentDetails;
	}

	
	
	
}
