/*
 * An audio action holding id, volume, loop flag and file path. When it responds it asks the host
 * context to play it, and when it does not respond it asks the host to stop audio immediately.
 */
package com.syviria.ecnu.teacher.model;

import android.util.Log;

public class Audio extends BaseAction
{
	private String mAudioID = null;
	private float mVolume = 0;
	private boolean mIsLoop = false;
	private String mResourcePath = null; 
	
	
	public Audio()
	{
		
	}
	
	public String getAudioID() 
	{
		return mAudioID;
	}
	
	/**
	 * Also copies the id into mBaseID so getBaseID returns it.
	 */
	public void setAudioID(String audioID) 
	{
		this.mAudioID = audioID;
		mBaseID = this.mAudioID;
	}
	
	public float getVolume() 
	{
		return mVolume;
	}
	
	public void setVolume(float volume) 
	{
		this.mVolume = volume;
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
	public void responseEvent()
	{		
		// Does nothing when the context was never set or does not implement ARInterface.
		if(mContext instanceof ARInterface)
		{
			((ARInterface)mContext).playAudio(this);
		}
	}

	@Override
	public void noResponseEvent()
	{	
		// Stops whatever the host is playing, since stopAudio takes no Audio to name.
		if(mContext instanceof ARInterface)
		{
			((ARInterface)mContext).stopAudio(true);
		}
	}
	
	@Override
	public void print()
	{
		super.print();
		
		// The resource path is not included in this log line.
		Log.v("EcnuTeacherBook", "mAudioID:" + mAudioID + 
				                 "|mVolume:" + mVolume + 
				                 "|mIsLoop:" + mIsLoop);
		
	}	
	
}
