/*
 * Describes one editable field: a text value, a field type that starts as UN_KNOW, and an enabled
 * flag that starts true. The setters store whatever they are given, null included.
 */
package com.syviria.ecnu.teacher.model;

import com.syviria.ecnu.teacher.constant.MXRConstant;

public class FieldItem {
	/** 值 */
	private String mValue;
	
	/** 类型Field */
	private MXRConstant.FIELD_TYPE mFieldType = MXRConstant.FIELD_TYPE.UN_KNOW;
	
	/** 是否可编辑 */
	private boolean mIsEnabled = true;
	
	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		this.mValue = value;
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.mIsEnabled = isEnabled;
	}

	public MXRConstant.FIELD_TYPE getFieldType() {
		return mFieldType;
	}

	public void setFieldType(MXRConstant.FIELD_TYPE fieldType) {
		this.mFieldType = fieldType;
	}
	
}
