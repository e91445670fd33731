/*
 * Read-only value object: every field has a getter, but there is no setter or constructor that
 * takes values. The fields can therefore only be filled by reflection, or they keep Java defaults
 * (0, false, null).
 */
package com.syviria.ecnu.teacher.model;

/**
 * 授权用户
 */
public class AuthUser {

	private int mUserID;
	private int mAuthUserID;
	private String mName;
	private String mAccount;
	private String mPsw;
	private int mAccountType;
	private int mGender;
	private String mImagePath;
	private boolean mAuthorized;
	private String mServerUrl;

	public int getUserID() {
		return mUserID;
	}

	public int getAuthUserID() {
		return mAuthUserID;
	}

	public String getName() {
		return mName;
	}

	public String getAccount() {
		return mAccount;
	}

	public String getPsw() {
		return mPsw;
	}

	public int getAccountType() {
		return mAccountType;
	}

	public int getGender() {
		return mGender;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public boolean isAuthorized() {
		return mAuthorized;
	}

	public String getServerUrl() {
		return mServerUrl;
	}
}
