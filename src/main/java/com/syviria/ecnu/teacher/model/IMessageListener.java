package com.syviria.ecnu.teacher.model;

/**
 * 作用：更换信息
 * 
 */
public interface IMessageListener {
	
	/**
	 * 更新数据源
	 */
	public void onReceiveInfo();
}
