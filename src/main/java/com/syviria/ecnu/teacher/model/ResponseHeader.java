/*
 * Pairs an error code with an error message. They stay 0 and null until set.
 */
package com.syviria.ecnu.teacher.model;

public class ResponseHeader {

	private int ErrCode;
	private String ErrMsg;

	public ResponseHeader() {
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}

	public void setErrCode(int errCode) {
		ErrCode = errCode;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public int getErrCode() {
		return ErrCode;
	}

}
