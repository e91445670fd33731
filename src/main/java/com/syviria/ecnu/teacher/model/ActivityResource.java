/*
 * One activity entry: id, name, office id, a subject field type parsed from a Chinese subject
 * name, and the ordered actions it triggers. setFieldType maps the six subject names onto
 * FIELD_TYPE, addAction builds the action list, clear() drops it, and print() logs the entry
 * followed by each action's own log.
 */
package com.syviria.ecnu.teacher.model;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.ecnu.teacher.constant.MXRConstant;

import java.util.ArrayList;
import java.util.List;

public class ActivityResource
{
	private String mID = null;
	private String mName = null;
	private String mOfficeID = null;
	private List<BaseAction> mActions = null;
	/**
	 * Stays UN_KNOW unless setFieldType receives one of the six recognised names.
	 */
	private MXRConstant.FIELD_TYPE mFieldType = MXRConstant.FIELD_TYPE.UN_KNOW;

	public ActivityResource()
	{
		mActions = new ArrayList<BaseAction>();
	}
	
	public String getID()
	{
		return mID;
	}
	
	public void setID(String id)
	{
		mID = id;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
	public String getOfficeID()
	{
		return mOfficeID;
	}
	
	public void setOfficeID(String officeid)
	{
		mOfficeID = officeid;
	}
	
	/**
	 * Only exact matches count; null, empty or unrecognised names such as an English "Health"
	 * leave the current type unchanged.
	 */
	public void setFieldType(String name)
	{
		if(!TextUtils.isEmpty(name))
		{
			if("健康".equals(name))
			{
				mFieldType = MXRConstant.FIELD_TYPE.HEALTH;
			}
			else if("科学".equals(name))
			{
				mFieldType = MXRConstant.FIELD_TYPE.SCIENCE;
			}
			else if("艺术".equals(name))
			{
				mFieldType = MXRConstant.FIELD_TYPE.ART;
			}
			else if("语言".equals(name))
			{
				mFieldType = MXRConstant.FIELD_TYPE.LANGUAGE;
			}
			else if("社会".equals(name))
			{
				mFieldType = MXRConstant.FIELD_TYPE.SOCIETY;
			}
			else if("数学".equals(name))
			{
				mFieldType = MXRConstant.FIELD_TYPE.MATH;
			}
		}
	}
	
	public MXRConstant.FIELD_TYPE getFieldType()
	{
		return mFieldType;
	}
	
	/**
	 * Null actions are ignored; the list is recreated if clear() nulled it.
	 */
	public void addAction(BaseAction action)
	{
		if(action != null)
		{
			if(mActions == null)
			{
				mActions = new ArrayList<BaseAction>();
			}
			
			mActions.add(action);
		}
	}
	
	/**
	 * Returns the live list, or null after clear() until addAction runs again.
	 */
	public List<BaseAction> getActions()
	{
		return mActions;
	}

	public void clear()
	{
		if(mActions != null)
		{
			mActions.clear();
			mActions = null;
		}
	}
	
	public void print()
	{
		// mFieldType cannot be null here, since both its default and every branch of setFieldType
		// assign an enum constant.
		Log.v("EcnuTeacherBook", "------------mID:" + mID + 
				                 "|mName:" + mName +
				                 "|mOfficeID:" + mOfficeID +
				                 "|mFieldType:" + mFieldType.toString());
		
		if(mActions != null && mActions.size() > 0)
		{
			for(BaseAction act:mActions)
			{
				act.print();
			}
		}
	}
}
