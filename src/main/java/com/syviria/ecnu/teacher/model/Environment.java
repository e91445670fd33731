/*
 * Holds configuration for a book session, mostly strings and flags, plus three enum settings from
 * MXRConstant. The template, tracking and book mode setters map raw input to an enum and fall back
 * to a default for anything unrecognised. Those three fields start non-null and are only ever
 * assigned constants, so their getters never return null.
 */
package com.syviria.ecnu.teacher.model;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.ecnu.teacher.constant.MXRConstant;

/**
 * 环境配置
 * 
 */
public class Environment {
	/** 模板类型 */
	private MXRConstant.TEMPLATE_TYPE mTemplateType = MXRConstant.TEMPLATE_TYPE.DREAM_BOOK;
	
	/** 项目名称 */
	private String mProjectName = null;
	
	/** 分辨率 */
	private String mResolution = null;
	
	/** 启动图片 */
	private String mSplashImage = null;
	
	/** IsFullScreen */
	private boolean mIsFullScreen = false;
	
	/** 昵称 */
	private String mNickName = null;
	/** GUID */
	private String mGUID = null;
	
	/** AR模式 */
	private MXRConstant.TRACK_MODE_TYPE mTrackModeType = MXRConstant.TRACK_MODE_TYPE.NFT;
	
	private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;
	
	/**
	 * 构造函数
	 */
	public Environment() {
		
	}

	/**
	 * 获取模板类型
	 * 
	 * @return 模板类型
	 */
	public MXRConstant.TEMPLATE_TYPE getTemplateType() {
		return mTemplateType;
	}

	/**
	 * 设置模板 ID
	 * 
	 * @param templateID
	 *            模板 ID
	 */
	public void setTemplateID(String templateID) {
		// DREAM_BOOK is chosen only when the trimmed ID ends with the character 6, and null, empty
		// or anything else gives UN_KNOW. For example " 1006 " trims to "1006" and gives
		// DREAM_BOOK, while "16a" gives UN_KNOW. A whitespace-only ID passes isEmpty, trims to "",
		// and so gives UN_KNOW.
		if (TextUtils.isEmpty(templateID) || !templateID.trim().endsWith("6")) {
			mTemplateType = MXRConstant.TEMPLATE_TYPE.UN_KNOW;
		} else {
			mTemplateType = MXRConstant.TEMPLATE_TYPE.DREAM_BOOK;
		}
	}

	/**
	 * 获取项目名称
	 * 
	 * @return 项目名称
	 */
	public String getProjectName() {
		return mProjectName;
	}

	/**
	 * 设置项目名称
	 * 
	 * @param projectName
	 *            项目名称
	 */
	public void setProjectName(String projectName) {
		mProjectName = projectName;
	}

	/**
	 * 获取分辨率
	 * 
	 * @return 分辨率
	 */
	public String getResolution() {
		return mResolution;
	}

	/**
	 * 设置分辨率
	 * 
	 * @param resolution
	 *            分辨率
	 */
	public void setResolution(String resolution) {
		mResolution = resolution;
	}

	/**
	 * 获取启动图片
	 * 
	 * @return 启动图片
	 */
	public String getSplashImage() {
		return mSplashImage;
	}

	/**
	 * 设置启动图片
	 * 
	 * @param splashImage
	 *            启动图片
	 */
	public void setSplashImage(String splashImage) {
		mSplashImage = splashImage;
	}

	/**
	 * 获取是否全屏
	 * 
	 * @return "true"：full screen "false"：not full screen
	 */
	public boolean isIsFullScreen() {
		return mIsFullScreen;
	}

	/**
	 * 设置是否全屏
	 * 
	 * @param isFullScreen
	 *            "true"：full screen "false"：not full screen
	 */
	public void setIsFullScreen(boolean isFullScreen) {
		mIsFullScreen = isFullScreen;
	}

	/**
	 * 获取昵称
	 * 
	 * @return 昵称
	 */
	public String getNickName() {
		return mNickName;
	}

	/**
	 * 设置昵称
	 * 
	 * @param nickName
	 *            昵称
	 */
	public void setNickName(String nickName) {
		mNickName = nickName;
	}
	
	public String getGUID() {
		return mGUID;
	}

	public void setGUID(String GUID) {
		mGUID = GUID;
	}
	
	public MXRConstant.TRACK_MODE_TYPE getTrackModeType() {
		return mTrackModeType;
	}

	public void setTrackModeType(int trackMode) {
		// Codes 5 and 6 select TEXT and REGION. Every other int, including 0 and negatives, falls
		// back to NFT, the same value the field starts with.
		switch (trackMode) {
		case 5:
			mTrackModeType = MXRConstant.TRACK_MODE_TYPE.TEXT;
			break;
		case 6:
			mTrackModeType = MXRConstant.TRACK_MODE_TYPE.REGION;
			break;
		default:
			mTrackModeType = MXRConstant.TRACK_MODE_TYPE.NFT;
			break;
		}
	}
	
	public MXRConstant.BOOK_MODE_TYPE getBookModeType() {
		return mBookModeType;
	}

	public void setBookModeType(int bookModeType) {
		// Only code 1 selects NEW_BOOK, and any other value, such as 0 or 2, yields OLD_BOOK,
		// which matches the initial value.
		switch (bookModeType) {
		case 1:
			mBookModeType = MXRConstant.BOOK_MODE_TYPE.NEW_BOOK;
			break;
		default:
			mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;
			break;
		}
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		// Resets template and tracking mode to their initial defaults and nulls the four text
		// fields below. The full-screen flag, GUID and book mode keep their current values.
		mTemplateType = MXRConstant.TEMPLATE_TYPE.DREAM_BOOK;
		mTrackModeType = MXRConstant.TRACK_MODE_TYPE.NFT;
		mProjectName = null;
		mResolution = null;
		mSplashImage = null;
		mNickName = null;
	}

	/**
	 * 打印
	 */
	public void print() {
		// Null text fields appear as "null" in the log line, since string concatenation does that.
		Log.v("EcnuTeacherBook", "mTemplateType:" + mTemplateType.toString()
				+ "|mProjectName:" + mProjectName + "|mNickName:" + mNickName
				+ "|mSplashImage:" + mSplashImage);
	}
}
