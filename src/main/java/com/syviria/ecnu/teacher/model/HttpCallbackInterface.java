package com.syviria.ecnu.teacher.model;

import com.syviria.ecnu.teacher.constant.MXRConstant;

/**
 * 联网状态的回调
 */
public interface HttpCallbackInterface {
	
	/**
	 * 将网络状态返回，以便在view中展示
	 * 
	 * @param state
	 *            请求的状态
	 */
	public void setHttpState(MXRConstant.HTTP_STATE_TYPE state);
}
