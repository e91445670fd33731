package com.syviria.ecnu.teacher.model;

import android.util.Log;

/**
 * 3D Button类
 * 
 */
public class Button3D extends BaseButton {
	/** marker id */
	private String mMarkerID = null;
	
	/** 缩放 */
	private Vector3D mScale = null;
	
	/** 位置 */
	private Vector3D mPosition = null;
	
	/** 旋转 */
	private Vector3D mRotation = null;
	
	/** 自定义模型的模型路径 **/
	private String mUrl = null;
	/**
	 * Defaults to false; nothing in this class reads it apart from the getter.
	 */
	private boolean mIsNewUGC = false;

	/**
	 * 构造函数
	 */
	public Button3D() {
		super();
	}

	/**
	 * Marker ID
	 * @return Marker ID
	 */
	public String getMarkerID() {
		return mMarkerID;
	}

	/**
	 * 设置 Marker ID
	 * @param id Marker ID
	 */
	public void setMarkerID(String id) {
		mMarkerID = id;
	}
	
	/**
	 * 获取缩放
	 * @return 缩放 
	 */
	public Vector3D getScale() {
		return mScale;
	}

	/**
	 * 设置缩放
	 * @param scale 缩放
	 */
	public void setScale(Vector3D scale) {
		mScale = scale;
	}

	/**
	 * 获取位置
	 * @return 位置
	 */
	public Vector3D getPosition() {
		return mPosition;
	}

	/**
	 * 设置位置
	 * @param position 位置
	 */
	public void setPosition(Vector3D position) {
		mPosition = position;
	}

	/**
	 * 获取旋转
	 * @return 旋转
	 */
	public Vector3D getRotation() {
		return mRotation;
	}

	/**
	 * 设置旋转
	 * @param rotation 旋转
	 */
	public void setRotation(Vector3D rotation) {
		mRotation = rotation;
	}
	
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public boolean isNewUGC() {
		return mIsNewUGC;
	}

	public void setIsNewUGC(boolean isNewUGC) {
		mIsNewUGC = isNewUGC;
	}

	@Override
	public void responseEvent() {
		// Shows the button only through an ARInterface context; with any other context, including
		// null, nothing happens.
		showButton();
	}

	/**
	 * Does nothing, so a button added by responseEvent is not removed here.
	 */
	@Override
	public void noResponseEvent() {
		
	}
	
	@Override
	public void print() {
		super.print();
		// Requires scale, position and rotation all to be set; a null one throws
		// NullPointerException on toString.
		Log.v("EcnuTeacherBook", "mMarkerID:" + mMarkerID + "|mScale:" 
				+ mScale.toString() + "|mPosition:" + mPosition.toString() 
				+ "|mRotation:" + mRotation.toString());
	}

	/**
	 * 显示按钮
	 */
	private void showButton() {
		// instanceof is false for null, so a missing context falls through with no effect.
		if (mContext instanceof ARInterface) {
			ARInterface activity = (ARInterface) mContext;
			activity.addView(this);
		}
	}

	/**
	 * Always returns "custom" for this button type.
	 */
	public String getSource() {
		return "custom";
	}
	
}
