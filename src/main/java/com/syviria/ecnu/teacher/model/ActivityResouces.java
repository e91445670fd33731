/*
 * Groups activity resources into six subject lists (health, science, art, language, society,
 * math), each filled by its own add method and read back through its own getter. The caller picks
 * the list; nothing here reads a resource's field type to sort it. clear() empties and drops every
 * list, after which the getters return null until the matching add method recreates that list.
 * print() logs a header per list and then hands each entry to ActivityResource.print().
 */
package com.syviria.ecnu.teacher.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityResouces
{
	/**
	 * Six lists share one pattern: created in the constructor, set to null by clear(), recreated
	 * on the next add.
	 */
	private List<ActivityResource> mHealths = null;//健康
	private List<ActivityResource> mSciences = null;//科学
	private List<ActivityResource> mArts = null;//艺术
	private List<ActivityResource> mLanguages = null;//语言
	private List<ActivityResource> mSocietys = null;//社会
	private List<ActivityResource> mMaths = null;//数学

	/**
	 * Starts every list empty rather than null, so getters return an empty list before any add.
	 */
	public ActivityResouces()
	{
		mHealths = new ArrayList<ActivityResource>();
		mSciences = new ArrayList<ActivityResource>();
		mArts = new ArrayList<ActivityResource>();
		mLanguages = new ArrayList<ActivityResource>();
		mSocietys = new ArrayList<ActivityResource>();
		mMaths = new ArrayList<ActivityResource>();
	}
	
	/**
	 * Recreates the list if clear() nulled it. Null activities are stored as given, unlike
	 * ActivityResource.addAction, which skips null.
	 */
	public void addHealth(ActivityResource activity)
	{
		if(mHealths == null)
		{
			mHealths = new ArrayList<ActivityResource>();
		}
		
		mHealths.add(activity);
	}
	
	public void addScience(ActivityResource activity)
	{
		if(mSciences == null)
		{
			mSciences = new ArrayList<ActivityResource>();
		}
		
		mSciences.add(activity);
	}
	
	public void addArt(ActivityResource activity)
	{
		if(mArts == null)
		{
			mArts = new ArrayList<ActivityResource>();
		}
		
		mArts.add(activity);
	}
	
	public void addLanguage(ActivityResource activity)
	{
		if(mLanguages == null)
		{
			mLanguages = new ArrayList<ActivityResource>();
		}
		
		mLanguages.add(activity);
	}
	
	public void addSociety(ActivityResource activity)
	{
		if(mSocietys == null)
		{
			mSocietys = new ArrayList<ActivityResource>();
		}
		
		mSocietys.add(activity);
	}
	
	
	public void addMath(ActivityResource activity)
	{
		if(mMaths == null)
		{
			mMaths = new ArrayList<ActivityResource>();
		}
		
		mMaths.add(activity);
	}
	
	/**
	 * Returns the held list itself, so a caller's changes show up here too; null after clear()
	 * until addHealth runs again. The other five getters behave the same way.
	 */
	public List<ActivityResource> getHealthResource()
	{
		return mHealths;
	}
	
	public List<ActivityResource> getScienceResource()
	{
		return mSciences;
	}
	
	public List<ActivityResource> getArtResource()
	{
		return mArts;
	}
	
	public List<ActivityResource> getLanguageResource()
	{
		return mLanguages;
	}
	
	public List<ActivityResource> getSocietyResource()
	{
		return mSocietys;
	}
	
	public List<ActivityResource> getMathResource()
	{
		return mMaths;
	}
	
	/**
	 * Empties each list before dropping the field, so any caller still holding that list also sees
	 * it empty. Calling clear() twice does nothing on the second call.
	 */
	public void clear()
	{
		if(mHealths != null)
		{
			mHealths.clear();
			mHealths = null;
		}
	
		if(mSciences != null)
		{
			mSciences.clear();
			mSciences = null;
		}
		
		if(mArts != null)
		{
			mArts.clear();
			mArts = null;
		}
		
		if(mLanguages != null)
		{
			mLanguages.clear();
			mLanguages = null;
		}
		
		if(mSocietys != null)
		{
			mSocietys.clear();
			mSocietys = null;
		}
		
		if(mMaths != null)
		{
			mMaths.clear();
			mMaths = null;
		}
	}

	/**
	 * The header line is logged for every category, even a null or empty one; entries are printed
	 * only when the list has some.
	 */
	public void print()
	{
		Log.v("EcnuTeacherBook", "------------mHealths");
		if(mHealths != null && mHealths.size() > 0)
		{
			for(ActivityResource act:mHealths)
			{
				act.print();
			}
		}

		Log.v("EcnuTeacherBook", "------------mSciences");
		if(mSciences != null && mSciences.size() > 0)
		{
			for(ActivityResource act:mSciences)
			{
				act.print();
			}
		}

		Log.v("EcnuTeacherBook", "------------mArts");
		if(mArts != null && mArts.size() > 0)
		{
			for(ActivityResource act:mArts)
			{
				act.print();
			}
		}
		
		
		Log.v("EcnuTeacherBook", "------------mLanguages");
		if(mLanguages != null && mLanguages.size() > 0)
		{
			for(ActivityResource act:mLanguages)
			{
				act.print();
			}
		}
		
		
		
		Log.v("EcnuTeacherBook", "------------mSocietys");
		if(mSocietys != null && mSocietys.size() > 0)
		{
			for(ActivityResource act:mSocietys)
			{
				act.print();
			}
		}
		
		
		Log.v("EcnuTeacherBook", "------------mMaths");
		if(mMaths != null && mMaths.size() > 0)
		{
			for(ActivityResource act:mMaths)
			{
				act.print();
			}
		}
		
	}
	
	
	

}
