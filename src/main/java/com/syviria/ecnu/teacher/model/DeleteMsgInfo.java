/*
 * Pairs the text ID of a deleted message with the int ID of the user who deleted it. Both are set
 * by a package-private constructor, so only classes in this package can create one, and both can
 * be replaced later through setters.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 删除消息的信息：被删除消息的messageID和操作用户userID
 * 
 */
public class DeleteMsgInfo {
	/**消息ID*/
	private String mMsgDeleteID;
	/**操作用户ID*/
	private int mMsgDeleteUserID;
	
	DeleteMsgInfo(String mMsgDeleteID,int mMsgDeleteUserID){
		this.mMsgDeleteID=mMsgDeleteID;
		this.mMsgDeleteUserID=mMsgDeleteUserID;
	}
	/**获取消息ID*/
	public String getMsgDeleteID() {
		return mMsgDeleteID;
	}
	/**设置消息ID*/	
	public void setMsgDeleteID(String mMsgDeleteID) {
		this.mMsgDeleteID = mMsgDeleteID;
	}
	/**获取操作用户ID*/
	public int getMsgDeleteUserID() {
		return mMsgDeleteUserID;
	}
	/**设置操作用户ID*/	
	public void setMsgDeleteUserID(int mMsgDeleteUserID) {
		this.mMsgDeleteUserID = mMsgDeleteUserID;
	}
}
