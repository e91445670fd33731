package com.syviria.ecnu.teacher.model;

/**
 * 下载回调接口类
 */
public interface DownloadInterface {
	/**
	 * 点击对话框 确定按钮
	 */
	public void clickConfirmButton();
	
	/**
	 * 点击对话框 取消按钮
	 */
	public void clickCancelButton();
}
