/*
 * Implements the seven activity lifecycle callbacks with empty bodies, so registering it with the
 * application does not change how any activity behaves. Any state tracking has to be added inside
 * these methods.
 */
package com.syviria.ecnu.teacher.receiver;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听程序运行状态 (MXRApplication 注册); 目前没有需要记录的状态, 各回调不做处理
 */
public class AppRunningStatusCallbacks implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
