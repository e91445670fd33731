/*
 * Base of every media action: ids, a Context, a custom flag, a path and an action type set from
 * either a name string or an integer code. Subclasses fill mBaseID from their own id setters and
 * override responseEvent and noResponseEvent to call the host, while the defaults here only log.
 */
package com.syviria.ecnu.teacher.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.ecnu.teacher.constant.MXRConstant;

public class BaseAction 
{
	protected String mID = null;
	/**
	 * Starts UN_KNOW; both setActionType overloads leave it as is for input they do not recognise.
	 */
	protected MXRConstant.ACTION_TYPE mActionType = MXRConstant.ACTION_TYPE.UN_KNOW;
	/**
	 * Subclasses act only when this implements ARInterface, so setContext must run before the
	 * event methods for anything to happen.
	 */
	protected Context mContext = null;
	protected boolean mIsCustom = false;
	protected String mShowID = null;
	protected String mAbsolutePath = null;
	/**
	 * Has no setter here; only subclass id setters fill it, so it stays null otherwise.
	 */
	protected String mBaseID = null;
	/**
	 * Raw code from setActionType(int), kept even when it maps to no action type.
	 */
	private int mType = 0;
	
	public BaseAction()
	{
		
	}
	
	
	public String getID()
	{
		return mID;
	}
	
	public void setID(String id)
	{
		mID = id;
	}
	
	public String getShowID()
	{
		return mShowID;
	}
	
	public void setShowID(String showID)
	{
		mShowID = showID ;
	}
	
	public MXRConstant.ACTION_TYPE getActionType()
	{
		return mActionType;
	}
	
	/**
	 * Matches exact names only; null, empty or unknown names return with the type unchanged, and
	 * mType is never touched by this overload.
	 */
	public void setActionType(String actionName)
	{
		if(TextUtils.isEmpty(actionName))
		{
			return;
		}
		
		if("DE_ACTION_ACTIVITY_AUDIO".equals(actionName))
		{
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_AUDIO;
		}
		else if("DE_ACTION_ACTIVITY_IMAGE".equals(actionName))
		{
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_IMAGE;
		}
		else if("DE_ACTION_ACTIVITY_VIDEO".equals(actionName))
		{
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_VIDEO;
		}
		else if("DE_ACTION_ACTIVITY_OFFICE".equals(actionName))
		{
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_OFFICE;
		}
		else if("DE_ACTION_ACTIVITY_WEBSITE".equals(actionName))
		{
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_WEBSITE;
		}
	}
	
	/**
	 * Stores the code first, then maps 1 to video, 2 to audio, 4 to website and 5 to image; 3 or
	 * any other code keeps the previous type, and no code maps to office.
	 */
	public void setActionType(int type)
	{
		mType = type;
		
		switch (type)
		{
		    case 1:
		    	mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_VIDEO;
		    	break;
		    	
		    case 2:
		    	mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_AUDIO;
		    	break;
		    	
		    case 4:
		    	mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_WEBSITE;
		    	break;
		    	
		    case 5:
		    	mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_IMAGE;
		    	break;
		    	
		    default:		    	
		    	break;
		}
	}
	
	public String getBaseID()
	{
		return mBaseID;
	}
	
	public String getAbsolutePath()
	{
		return mAbsolutePath;
	}
	
	public void setAbsolutePath(String path)
	{
		this.mAbsolutePath = path;
	}
	
	public int getType()
	{
		return mType;
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	public void setContext(Context context)
	{
		mContext = context;
	}
	
	public boolean isCustom()
	{
		return mIsCustom;
	}
	
	public void setIsCustom(boolean isCustom)
	{
		mIsCustom = isCustom;
	}
	
	/**
	 * Default hooks only log; Audio overrides both.
	 */
	public void responseEvent()
	{
		Log.v("EcnuTeacherBook", "BaseAction responseEvent");
	}

	public void noResponseEvent()
	{
		Log.v("EcnuTeacherBook", "BaseAction noResponseEvent");
	}
	
	public void print()
	{
		Log.v("EcnuTeacherBook", "mID:" + mID + 
				                 "|mActionType:" + mActionType + 
				                 "|mAbsolutePath:" + mAbsolutePath +
				                 "|mShowID" + mShowID);
	}
}
