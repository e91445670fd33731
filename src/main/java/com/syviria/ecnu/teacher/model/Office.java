/*
 * Describes an office-document action as a BaseAction carrying an ID, a type and a resource path.
 * setOfficeID also writes the inherited base ID, and setOfficeType turns a string into an
 * OFFICE_TYPE value through ARUtil.
 */
package com.syviria.ecnu.teacher.model;

import android.util.Log;

import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.util.ARUtil;

public class Office extends BaseAction {

	/**
	 * 类别ID
	 */
	private String mOfficeID = null;
	/**
	 * 类别
	 */
	private MXRConstant.OFFICE_TYPE mOfficeType = MXRConstant.OFFICE_TYPE.UN_KNOW;
	/**
	 * 类别资源定位
	 */
	private String mResourcePath = null;

	public String getOfficeID() {
		return mOfficeID;
	}

	public void setOfficeID(String officeID) {
		mOfficeID = officeID;
		// Copies the ID into the inherited mBaseID, so that this setter keeps both values the
		// same.
		mBaseID = mOfficeID;
	}
	
	public void setOfficeType(String officeType) {
		// ARUtil does the string-to-enum mapping. Until this setter runs, the field keeps its
		// UN_KNOW default.
		mOfficeType = ARUtil.getInstance().getOfficeType(officeType);
	}

	public MXRConstant.OFFICE_TYPE getOfficeType() {
		return mOfficeType;
	}

	public String getResourcePath() {
		return mResourcePath;
	}

	public void setResourcePath(String resourcePath) {
		mResourcePath = resourcePath;
	}

	// ------自定义方法---------
	@Override
	public void print() {
		super.print();
		// Adds this class's ID and type after whatever the base print logs.
		Log.v("EcnuTeacherBook", "mOfficeID:" + mOfficeID + "|mOfficeType:" + mOfficeType);
	}
}
