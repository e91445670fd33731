/*
 * Button action carrying an image id, which setImageID mirrors into mBaseID and print adds to the
 * log.
 */
package com.syviria.ecnu.teacher.model;

import android.util.Log;

public class BaseButton extends BaseAction
{
	protected String mImageID = null;
	
	public BaseButton()
	{
		
	}
	
	public String getImageID()
	{
		return mImageID;
	}
	
	public void setImageID(String imageID)
	{
		mImageID = imageID;
		mBaseID = mImageID;
	}
	
	@Override
	public void print()
	{
		super.print();
		
		Log.v("EcnuTeacherBook", "mImageID:" + mImageID);
		
	}
}
