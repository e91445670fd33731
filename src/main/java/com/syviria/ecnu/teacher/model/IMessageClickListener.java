/*
 * Callback that reports a clicked message item by its position only.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 作用：item中点击接口回调
 * 
 */
public interface IMessageClickListener {
	public void onMsgItemClick(int position);
}
