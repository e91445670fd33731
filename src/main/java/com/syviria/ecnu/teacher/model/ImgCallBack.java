/*
 * Callback delivering a loaded Bitmap together with the ImageView it was requested for.
 */
package com.syviria.ecnu.teacher.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片获取结果的回调
 */
public interface ImgCallBack {
	public void resultImgCall(ImageView img,Bitmap bit);
}
