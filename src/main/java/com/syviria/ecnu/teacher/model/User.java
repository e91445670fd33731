/*
 * Holds the signed-in account as plain fields with getters and setters and no checks, so every
 * value is whatever a caller last set. Besides the account data it keeps the login flags, a result
 * code with its message, and a small map of tokens. The token map is created with the object and
 * getTokens hands out that same map, so a caller that changes the returned map changes this user's
 * tokens.
 */
package com.syviria.ecnu.teacher.model;

import java.util.HashMap;

/**
 * 登录用户: 服务器返回的账号信息, 以及本地保存的登录状态和单点登录的令牌
 */
public class User {

	/**
	 * Int fields start at 0 and String fields at null until set, so a reader cannot tell an unset
	 * value from a real 0.
	 */
	private int mUserID;
	private String mName;
	private String mAccount;
	private String mPsw;
	private int mAccountType;
	private int mAccountSource;
	private int mGender;
	private String mImagePath;
	private String mServerUrl;
	private String mSchoolID;
	private String mClassID;
	private String mProvinceID;
	private String mCityID;
	private String mAreaID;
	private int mHotPointCount;
	private int mOnLineCount;
	private int mOffLineCount;
	private int mSharedCount;
	private int mPassKid;
	/**
	 * Both flags start as false until a setter runs.
	 */
	private boolean mNeedUpload;
	private boolean mLogin;
	/**
	 * Stored as given; this class does not interpret the code or the message.
	 */
	private int mUserBackCode;
	private String mErrorMsg;
	/**
	 * 单点登录的令牌, 键为 "newToken" 和 "oldToken"
	 */
	private HashMap<String, String> mTokens = new HashMap<String, String>();

	public int getUserID() {
		return mUserID;
	}

	public void setUserID(int userID) {
		mUserID = userID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public String getPsw() {
		return mPsw;
	}

	public void setPsw(String psw) {
		mPsw = psw;
	}

	public int getAccountType() {
		return mAccountType;
	}

	public void setAccountType(int accountType) {
		mAccountType = accountType;
	}

	public int getAccountSource() {
		return mAccountSource;
	}

	public void setAccountSource(int accountSource) {
		mAccountSource = accountSource;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		mGender = gender;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public String getServerUrl() {
		return mServerUrl;
	}

	public void setServerUrl(String serverUrl) {
		mServerUrl = serverUrl;
	}

	public String getSchoolID() {
		return mSchoolID;
	}

	public void setSchoolID(String schoolID) {
		mSchoolID = schoolID;
	}

	public String getClassID() {
		return mClassID;
	}

	public void setClassID(String classID) {
		mClassID = classID;
	}

	public String getProvinceID() {
		return mProvinceID;
	}

	public void setProvinceID(String provinceID) {
		mProvinceID = provinceID;
	}

	public String getCityID() {
		return mCityID;
	}

	public void setCityID(String cityID) {
		mCityID = cityID;
	}

	public String getAreaID() {
		return mAreaID;
	}

	public void setAreaID(String areaID) {
		mAreaID = areaID;
	}

	public int getHotPointCount() {
		return mHotPointCount;
	}

	public void setHotPointCount(int hotPointCount) {
		mHotPointCount = hotPointCount;
	}

	public int getOnLineCount() {
		return mOnLineCount;
	}

	public void setOnLineCount(int onLineCount) {
		mOnLineCount = onLineCount;
	}

	public int getOffLineCount() {
		return mOffLineCount;
	}

	public void setOffLineCount(int offLineCount) {
		mOffLineCount = offLineCount;
	}

	public int getSharedCount() {
		return mSharedCount;
	}

	public void setSharedCount(int sharedCount) {
		mSharedCount = sharedCount;
	}

	public int getPassKid() {
		return mPassKid;
	}

	public void setPassKid(int passKid) {
		mPassKid = passKid;
	}

	public boolean isNeedUpload() {
		return mNeedUpload;
	}

	public void setNeedUpload(boolean needUpload) {
		mNeedUpload = needUpload;
	}

	public boolean isLogin() {
		return mLogin;
	}

	public void setLogin(boolean login) {
		mLogin = login;
	}

	public int getUserBackCode() {
		return mUserBackCode;
	}

	public void setUserBackCode(int userBackCode) {
		mUserBackCode = userBackCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		mErrorMsg = errorMsg;
	}

	public void putNewToken(String newToken) {
		// Replaces any earlier value under "newToken", so the map holds at most one new token.
		mTokens.put("newToken", newToken);
	}

	public void putOldToken(String oldToken) {
		// Replaces any earlier value under "oldToken", so together with putNewToken the map holds
		// at most two entries.
		mTokens.put("oldToken", oldToken);
	}

	public HashMap<String, String> getTokens() {
		// Returns the live map, not a copy; it is empty until putNewToken or putOldToken runs.
		return mTokens;
	}
}
