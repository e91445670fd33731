/*
 * A BaseVideo whose response event asks mContext to show this video and whose no-response event
 * asks it to hide it. It does this only when mContext implements ARInterface.
 */
package com.syviria.ecnu.teacher.model;

/**
 * <p>
 * 2D视频实体类
 * </p>
 */
public class Video2D extends BaseVideo {

	@Override
	public void responseEvent() {
		showVideo();
	}

	@Override
	public void noResponseEvent() {
		hideVideo();
	}

	// ---下面写自定义的方法---
	@Override
	public void print() {
		super.print();
	}

	/**
	 * 显示2D视频
	 */
	private void showVideo() {
		// When mContext is not an ARInterface, null included, this call does nothing.
		if (mContext instanceof ARInterface) {
			((ARInterface) mContext).showVideo(this);
		}
	}

	/**
	 * 隐藏2D视频
	 */
	private void hideVideo() {
		// Same guard as showVideo, so hiding is likewise skipped for any other context.
		if (mContext instanceof ARInterface) {
			((ARInterface) mContext).hideVideo(this);
		}
	}
}
