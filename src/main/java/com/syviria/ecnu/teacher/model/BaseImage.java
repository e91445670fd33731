/*
 * Image action base whose image id is also copied into mBaseID, so getBaseID returns it.
 */
package com.syviria.ecnu.teacher.model;

import android.util.Log;

/*
 * 图片基础类
 */
public class BaseImage extends BaseAction 
{
	protected String mImageID = null;
	
	public String getImageID()
	{
		return mImageID;
	}
	
	public void setImageID(String imageID)
	{
		this.mImageID = imageID;
		mBaseID = mImageID;
	}
	
	@Override
	public void print()
	{
		super.print();
		
		Log.v("EcnuTeacherBook", "|mImageID:" + mImageID);
	}

}
