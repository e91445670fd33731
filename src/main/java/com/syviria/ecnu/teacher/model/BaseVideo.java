/*
 * Video action base holding a video id, loop flag and resource path.
 */
package com.syviria.ecnu.teacher.model;

import android.util.Log;

/**
 * 视频基础类
 * 
 *
 */
public class BaseVideo extends BaseAction 
{
	protected String mVideoID = null;
	protected boolean mIsLoop = false;
	protected String mResourcePath = null;
	
	public BaseVideo()
	{
		
	}
	
	
	public String getVideoID()
	{
		return mVideoID;
	}
	
	public void setVideoID(String videoID)
	{
		this.mVideoID = videoID;
		// Mirrors the id into mBaseID so getBaseID returns the video id.
		mBaseID = this.mVideoID;
	}
	
	public boolean isLoop()
	{
		return mIsLoop;
	}
	
	public void setIsLoop(boolean isLoop)
	{
		this.mIsLoop = isLoop;
	}
	
	public String getResourcePath()
	{
		return mResourcePath;
	}
	
	public void setResourcePath(String resourcePath)
	{
		this.mResourcePath = resourcePath;
	}
	
	
	@Override
	public void print()
	{
		super.print();
		
		// Only the video id and loop flag are logged; the resource path is left out.
		Log.v("EcnuTeacherBook", "mVideoID:" + mVideoID + 
				                 "|mIsLoop:" + mIsLoop);
		
	}

}
