package com.syviria.ecnu.teacher.model;

/**
 * Download queue callbacks: per-item progress and success, plus a refresh of the whole queue view.
 */
public interface IDownloadListener {
	/**
	 * 下载成功回调接口 
	 * @param loadInfor
	 */
	public void onDownloadSuccessful(LoadInfor loadInfor);

	/**
	 * 下载中回调接口
	 * @param loadInfor
	 */
	public void onDownLoading(LoadInfor loadInfor);
	
	/**
	 * 更新view层
	 */
	public void onUpdateQueueView();
}
