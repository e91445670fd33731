/*
 * Holds one message as a plain mutable record. It has eleven string fields, a collected marker
 * held as an int, an unread count and a list of UnreadParents entries. Each field is read and
 * written only through its own getter and setter, with no checks or conversion. The ten-argument
 * constructor fills ten of the string fields but not mMyDown. The int fields and the list start at
 * 0 or null until their setters run.
 */
package com.syviria.ecnu.teacher.model;

import java.util.List;

public class MyMessage {

	private String mMyMessageID;

	private String mMyMessageTitle;

	private String mMyUp;

	private String mMyDown;

	private String mMyNeedFeedBack;

	private String mMyIsimportant;

	private String mMyCreateTime;

	private String mMessageThumbImg;

	private String mMyMessageUrl;

	private String mMyMessageCreatePeople;
	
	private String mMyMessageCreateType;
	
	/**
	 * Held as an int rather than a boolean; the setter accepts any value without checking it.
	 */
	private int mHascollected;
	
	/**
	 * Null until setmUnreadParents is called; the no-argument and ten-argument constructors both
	 * leave it unset.
	 */
	private List<UnreadParents> mUnreadParents;
	
	/**
	 * Set on its own; nothing here keeps it equal to the size of mUnreadParents, so the two can
	 * disagree.
	 */
	private int mUnreadNum;

	/**
	 * Leaves every field at null or 0.
	 */
	public MyMessage() {
	};

	/**
	 * The argument order places messageThumbImg fourth, right after myUp, which differs from the
	 * field order. Callers must pass values in this order. mMyDown, mHascollected, mUnreadParents
	 * and mUnreadNum are not touched here.
	 */
	public MyMessage(String myMessageID, String myMessageTitle, String myUp, String messageThumbImg, String myNeedFeedBack, String myIsimportant, String myCreateTime, String MyMessageUrl, String myMessageCreatePeople, String myMessageCreateType) {
		mMyMessageID = myMessageID;
		mMyMessageTitle = myMessageTitle;
		mMyUp = myUp;
		mMessageThumbImg = messageThumbImg;
		mMyNeedFeedBack = myNeedFeedBack;
		mMyIsimportant = myIsimportant;
		mMyCreateTime = myCreateTime;
		mMyMessageUrl = MyMessageUrl;
		mMyMessageCreatePeople = myMessageCreatePeople;
		mMyMessageCreateType = myMessageCreateType;
	}

	public String getMyMessageID() {
		return mMyMessageID;
	}

	public void setMyMessageID(String myMessageID) {
		mMyMessageID = myMessageID;
	}

	public String getMyMessageTitle() {
		return mMyMessageTitle;
	}

	public void setMyMessageTitle(String myMessageTitle) {
		mMyMessageTitle = myMessageTitle;
	}

	public String getMyUp() {
		return mMyUp;
	}

	public void setMyUp(String myUp) {
		mMyUp = myUp;
	}

	public String getMyDown() {
		return mMyDown;
	}

	public void setMyDown(String myDown) {
		mMyDown = myDown;
	}

	public String getMyNeedFeedBack() {
		return mMyNeedFeedBack;
	}

	public void setMyNeedFeedBack(String myNeedFeedBack) {
		mMyNeedFeedBack = myNeedFeedBack;
	}

	public String getMyIsimportant() {
		return mMyIsimportant;
	}

	public void setMyIsimportant(String myIsimportant) {
		mMyIsimportant = myIsimportant;
	}

	public String getMyCreateTime() {
		return mMyCreateTime;
	}

	public void setMyCreateTime(String myCreateTime) {
		mMyCreateTime = myCreateTime;
	}

	public String getMessageThumbImg() {
		return mMessageThumbImg;
	}

	public void setMessageThumbImg(String messageThumbImg) {
		mMessageThumbImg = messageThumbImg;
	}

	public String getMyMessageUrl() {
		return mMyMessageUrl;
	}

	public void setMyMessageUrl(String myMessageUrl) {
		mMyMessageUrl = myMessageUrl;
	}

	public String getMyMessageCreatePeople() {
		return mMyMessageCreatePeople;
	}

	public void setMyMessageCreatePeople(String myMessageCreatePeople) {
		mMyMessageCreatePeople = myMessageCreatePeople;
	}
	
	public String getMyMessageCreateType() {
		return mMyMessageCreateType;
	}

	public void setMyMessageCreateType(String myMessageCreateType) {
		mMyMessageCreateType = myMessageCreateType;
	}
	
	public int getHascollected() {
		return mHascollected;
	}

	public void setHascollected(int Hascollected) {
		this.mHascollected = Hascollected;
	}

	public List<UnreadParents> getmUnreadParents() {
		return mUnreadParents;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through getmUnreadParents.
	 */
	public void setmUnreadParents(List<UnreadParents> mUnreadParents) {
		this.mUnreadParents = mUnreadParents;
	}

	public int getUnreadNum() {
		return mUnreadNum;
	}

	public void setUnreadNum(int mUnreadNum) {
		this.mUnreadNum = mUnreadNum;
	}
	
}
