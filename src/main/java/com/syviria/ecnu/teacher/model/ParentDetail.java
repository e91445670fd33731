/*
 * Serializable record of one parent: an ID, a name and a phone number, each a string with a plain
 * getter and setter.
 */
package com.syviria.ecnu.teacher.model;

import java.io.Serializable;

public class ParentDetail implements Serializable{
	
	/**
	 * Fixed at 1. Changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String mParentID;
	private String mParentName;
	private String mParentPhone;
	
	public String getmParentID() {
		return mParentID;
	}
	public void setmParentID(String mParentID) {
		this.mParentID = mParentID;
	}
	public String getmParentName() {
		return mParentName;
	}
	public void setmParentName(String mParentName) {
		this.mParentName = mParentName;
	}
	public String getmParentPhone() {
		return mParentPhone;
	}
	public void setmParentPhone(String mParentPhone) {
		this.mParentPhone = mParentPhone;
	}
	
}
