/*
 * A CustomBitmap for an added page, reporting isAddPage() as true and keyed by page id plus
 * add-page index.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 添加页自定义图片对象
 *
 */
public class AddPageCustomBitmap extends CustomBitmap {

	/* 页号不能再表示图片的唯一标识，所以添加index来标识 */
	private int addPageIndex;

	public AddPageCustomBitmap(int bitmapType, String pageId, String imagePath, int addPageIndex,String mAddPageName) {
		super(bitmapType, pageId, imagePath,mAddPageName);
		this.addPageIndex = addPageIndex;
		// Builds the composite key, e.g. page id "12" and index 3 give "12-3".
		mName = pageId + "-" + addPageIndex;
		this.mAddPageName = mAddPageName;
	}

	public int getAddPageIndex() {
		return addPageIndex;
	}

	@Override
	public boolean isAddPage() {
		return true;
	}
}
