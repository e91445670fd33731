/*
 * Holds one collected (favourited) message as plain mutable fields with paired getters and
 * setters, and nothing is validated or converted. Every text field, including counts such as the
 * like count and the yes/no flags, is kept as a String and stays null until its setter runs. The
 * unread total is the only int and starts at 0. A reader must therefore expect null from any text
 * getter whose setter was never called.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 收藏的消息信息类
 * 
 */
public class CollectMessage {
	/** 消息ID */
	private String mCollectMessageID = null;
	/** 收藏的消息标题 */
	private String mCollectMessageTitle = null;
	/** 点赞数*/
	private String mCollectUp = null;
	/** Message的小图标 */
	private String mMessageThumbImg = null;
	/** 落标数*/
	private String mCollectDown = null;
	/** 是否需要反馈 */
	private String mCollectNeedFeedBack = null;
	/** 该信息是否很重要 */
	private String mCollectIsimportant = null;
	/** 创建的时间*/
	private String mCollectCreateTime = null;
	/** 跳转的内容超链接 */
	private String mCollectMessageUrl = null;
	/** 创建者名字 */
	private String mCollectCreateName = null;
	/** 创建者的身份 */
	private String mCollectCreateType = null;
	/** 消息类别 */
	private String mCollectMsgType = null;
	/** 未读消息总数 */
	private int mCollectMsgUnreadNum = 0;

	/** Message信息ID */
	public String getCollectMessageID() {
		// Returns null until setCollectMessageID has been called.
		return mCollectMessageID;
	}
	
	/** 设置MesageID */
	public void setCollectMessageID(String mCollectMessageID) {
		this.mCollectMessageID = mCollectMessageID;
	}

	/** Message标题 */
	public String getCollectMessageTitle() {
		return mCollectMessageTitle;
	}

	/** 设置Message标题 */
	public void setCollectMessageTitle(String mCollectMessageTitle) {
		this.mCollectMessageTitle = mCollectMessageTitle;
	}

	/** 点赞数 */
	public String getCollectUp() {
		return mCollectUp;
	}

	/** 设置点赞数 */
	public void setCollectUp(String mCollectUp) {
		// The like count is stored as text, exactly as given, so a caller that wants arithmetic
		// must parse it and handle null or non-numeric values itself.
		this.mCollectUp = mCollectUp;
	}

	/**  Message的小图标 */
	public String getMessageThumbImg() {
		return mMessageThumbImg;
	}

	/** 设置 Message的小图标 */
	public void setMessageThumbImg(String mMessageThumbImg) {
		this.mMessageThumbImg = mMessageThumbImg;
	}

	/** 落标数*/
	public String getCollectDown() {
		return mCollectDown;
	}

	/** 设置落标数*/
	public void setCollectDown(String mCollectDown) {
		this.mCollectDown = mCollectDown;
	}
	
	/** 是否需要反馈 */
	public String getCollectNeedFeedBack() {
		return mCollectNeedFeedBack;
	}

	/** 设置是否需要反馈 */
	public void setCollectNeedFeedBack(String mCollectNeedFeedBack) {
		// The feedback and importance flags are strings, not booleans, so any value passed in,
		// null included, is kept as is.
		this.mCollectNeedFeedBack = mCollectNeedFeedBack;
	}

	/** 该信息是否很重要 */
	public String getCollectIsimportant() {
		return mCollectIsimportant;
	}

	/** 设置该信息是否很重要 */
	public void setCollectIsimportant(String mCollectIsimportant) {
		this.mCollectIsimportant = mCollectIsimportant;
	}

	/** 创建的时间*/
	public String getCollectCreateTime() {
		return mCollectCreateTime;
	}

	/**设置创建的时间*/
	public void setCollectCreateTime(String mCollectCreateTime) {
		// The creation time is stored as an unparsed string, and no format is checked here.
		this.mCollectCreateTime = mCollectCreateTime;
	}

	/** 跳转内容超链接 */
	public String getCollectMessageUrl() {
		return mCollectMessageUrl;
	}

	/** 设置跳转内容超链接 */
	public void setCollectMessageUrl(String mCollectMessageUrl) {
		this.mCollectMessageUrl = mCollectMessageUrl;
	}

	/** 创建者名字*/
	public String getCollectCreateName() {
		return mCollectCreateName;
	}
	
	/** 设置创建者名字 */
	public void setCollectCreateName(String mCollectCreateName) {
		this.mCollectCreateName = mCollectCreateName;
	}
	
	/** 创建者身份*/
	public String getCollectCreateType() {
		return mCollectCreateType;
	}
	
	/** 设置创建者身份*/
	public void setCollectCreateType(String mCollectCreateType) {
		this.mCollectCreateType = mCollectCreateType;
	}
	
	/** 消息类别*/
	public String getCollectMsgType() {
		return mCollectMsgType;
	}

	/** 设置消息类别*/
	public void setCollectMsgType(String mCollectMsgType) {
		this.mCollectMsgType = mCollectMsgType;
	}

	/** 未读消息总数 */
	public int getCollectMsgUnreadNum() {
		return mCollectMsgUnreadNum;
	}

	/** 设置未读消息总数 */
	public void setCollectMsgUnreadNum(int mCollectMsgUnreadNum) {
		// No range check is made, so a negative or any other int is stored unchanged.
		this.mCollectMsgUnreadNum = mCollectMsgUnreadNum;
	}
}
