/*
 * A 2D image element holding a resource path. When its event fires it asks the hosting context to
 * show it, and when the event does not fire it asks the context to hide it.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 2D Image 类
 * 
 */
public class Image2D extends BaseImage {
	/** 资源路径 */
	private String mResourcePath = null;

	/**
	 * 获取资源路径
	 * 
	 * @return 资源路径
	 */
	public String getResourcePath() {
		return mResourcePath;
	}

	/**
	 * 设置资源路径
	 * 
	 * @param url
	 *            资源路径
	 */
	public void setResourcePath(String url) {
		mResourcePath = url;
	}

	@Override
	public void responseEvent() {
		showImage();
	}

	@Override
	public void noResponseEvent() {
		hideImage();
	}

	@Override
	public void print() {
		super.print();
	}

	private void showImage() {
		// mContext is inherited from BaseImage, and if it does not implement ARInterface the call
		// does nothing.
		if (mContext instanceof ARInterface) {
			ARInterface activity = (ARInterface) mContext;
			activity.showImage(this);
		}
	}

	private void hideImage() {
		if (mContext instanceof ARInterface) {
			ARInterface activity = (ARInterface) mContext;
			activity.hideImage(this);
		}
	}
}
