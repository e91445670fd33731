/*
 * Callback pair telling whether sending a message succeeded or failed.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 作用：发送消息结果的回传接口
 * 
 */
public interface ISentMsgListener {
	public void onSentMsg();
	public void onSentMsgFail();
}
