/*
 * Holds a message being sent: an ID, a title and a resend value, all strings read and written
 * through plain accessors.
 */
package com.syviria.ecnu.teacher.model;

public class SendingMsg {

	private String mSendingMsgID;

	private String mSendingMsgTitle;
	
	/**
	 * Stored as a string; neither constructor sets it, so it stays null until setSendingMsgReSend
	 * is called.
	 */
	private String mSendingMsgReSend;

	/**
	 * Leaves all three fields null.
	 */
	public SendingMsg() {
	};

	/**
	 * Sets only the ID and the title.
	 */
	public SendingMsg(String sendingMsgID, String sendingMsgTitle) {
		mSendingMsgID = sendingMsgID;
		mSendingMsgTitle = sendingMsgTitle;
	}

	public String getSendingMsgID() {
		return mSendingMsgID;
	}

	public void setSendingMsgID(String sendingMsgID) {
		mSendingMsgID = sendingMsgID;
	}

	public String getSendingMsgTitle() {
		return mSendingMsgTitle;
	}

	public void setSendingMsgTitle(String sendingMsgTitle) {
		mSendingMsgTitle = sendingMsgTitle;
	}

	public String getSendingMsgReSend() {
		return mSendingMsgReSend;
	}

	public void setSendingMsgReSend(String sendingMsgReSend) {
		mSendingMsgReSend = sendingMsgReSend;
	}

}
