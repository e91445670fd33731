/*
 * Holds one received message as mutable fields with getters and setters. Text fields start null
 * and are stored unchanged. The collected, important and read markers are ints starting at 0
 * rather than booleans, so callers decide which values mean yes.
 */
package com.syviria.ecnu.teacher.model;

/**
 * Message接收到的响应类
 * 
 */
public class Message{
	/** 消息ID */
	private String mMessageID = null;
	/** 消息标题 */
	private String mMessageTitle = null;
	/** 跳转的内容超链接 */
	private String mMessageUrl = null;
	/** Message的小图标 */
	private String mMessageThumbImg = null;
	/** 创建者的名字 */
	private String mCreaterName = null;
	/** 创建时间*/
	private String mCreateDate = null;
	/** 创建者身份 */
	private String mCreaterType = null;
	/** 新闻点赞数 */
	private String mMessagePraise = null;
	/** 是否已收藏这个Message*/
	private int mHascollected = 0;
	/** 是否很重要 */
	private int mIsimportant = 0;
	/** 是否已读*/
	private int mHasread = 0;
	
	/** 获取Message信息ID */
	public String getMessageID() {
		return mMessageID;
	}
	
	/** 设置MesageID */
	public void setMessageID(String mMessageID) {
		this.mMessageID = mMessageID;
	}
	
	/** 获取Message标题 */
	public String getMessageTitle() {
		return mMessageTitle;
	}

	/** 设置Message标题 */
	public void setMessageTitle(String mMessageTitle) {
		this.mMessageTitle = mMessageTitle;
	}

	/** 获取Message超链接*/
	public String getMessageUrl() {
		return mMessageUrl;
	}

	/** 设置Message超链接*/	
	public void setMessageUrl(String mMessageUrl) {
		this.mMessageUrl = mMessageUrl;
	}

	/** 获取该新闻是否很重要 */
	public int getIsimportant() {
		// Returns 0 until it is set, and any int the setter receives is kept, with no limit to 0
		// or 1.
		return mIsimportant;
	}

	/** 设置该新闻是否很重要 */
	public void setIsimportant(int mIsimportant) {
		this.mIsimportant = mIsimportant;
	}

	/** 获取该信息创建日期*/
	public String getCreateDate() {
		return mCreateDate;
	}

	/** 设置该信息创建日期*/
	public void setCreateDate(String mCreateDate) {
		// The date is stored as an unparsed string, and no format is checked.
		this.mCreateDate = mCreateDate;
	}

	/** 获取Message小图标 */
	public String getMessageThumbImg() {
		return mMessageThumbImg;
	}

	/** 设置Message的小图标*/
	public void setMessageThumbImg(String mMessageThumbImg) {
		this.mMessageThumbImg = mMessageThumbImg;
	}

	/** 获取创建者的身份*/
	public String getCreaterType() {
		return mCreaterType;
	}

	/** 设置创建者的身份*/
	public void setCreaterType(String mCreaterType) {
		this.mCreaterType = mCreaterType;
	}

	/** 获取创建者的名字*/
	public String getCreaterName() {
		return mCreaterName;
	}

	/** 设置创建者的名字*/
	public void setCreaterName(String mCreaterName) {
		this.mCreaterName = mCreaterName;
	}

	/** 获取是否已读*/
	public int getHasread() {
		// A message whose read state was never set also reports 0 here.
		return mHasread;
	}

	/** 设置是否已读*/
	public void setHasread(int mHasread) {
		this.mHasread = mHasread;
	}
	
	/** 获取Message点赞数*/
	public String getMessagePraise() {
		// The praise count is kept as a string, so it may be null or non-numeric; parse it before
		// doing arithmetic.
		return mMessagePraise;
	}

	/** 设置Message点赞数*/
	public void setMessagePraise(String mMessagePraise) {
		this.mMessagePraise = mMessagePraise;
	}
	
	/** 获取是否已收藏这个Message */
	public int getHascollected() {
		// Starts at 0, and setHascollected stores whatever int it is given.
		return mHascollected;
	}

	/** 设置是否已收藏这个Message */
	public void setHascollected(int mHascollected) {
		this.mHascollected = mHascollected;
	}
}
