package com.syviria.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.IMessageListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 推送广播接收器: 收到消息或通知时显示红点并通知监听者刷新, 点开通知时进入消息中心
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * 点开通知的监听
	 */
	public interface OpenNotificationListener {
		void openNotification();
	}

	private static final Map<String, IMessageListener> sMsgListeners = new LinkedHashMap<String, IMessageListener>();
	private static OpenNotificationListener sOpenNotificationListener = null;

	public static synchronized void registerMsgListener(String key, IMessageListener listener) {
		sMsgListeners.put(key, listener);
	}

	public static synchronized void unregisterMsgListener(String key) {
		sMsgListeners.remove(key);
	}

	public static synchronized void registerOpenNotificationListener(OpenNotificationListener listener) {
		sOpenNotificationListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("EcnuTeacherBook", "MyReceiver onReceive " + action);
		MXRApplication application = (MXRApplication) context.getApplicationContext();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action) || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			application.setRedPoint(true);
			ArrayList<IMessageListener> listeners;
			synchronized (MyReceiver.class) {
				listeners = new ArrayList<IMessageListener>(sMsgListeners.values());
			}
			for (IMessageListener listener : listeners) {
				listener.onReceiveInfo();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// 主界面在时由它的监听直接进入消息中心; 不在时记下 OpenJpush, 新建的主界面在 onResume 里进入.
			// MainManageActivity 是 singleTask, 启动它只会把它带到前台
			OpenNotificationListener listener;
			synchronized (MyReceiver.class) {
				listener = sOpenNotificationListener;
			}
			if (listener != null) {
				listener.openNotification();
			} else {
				application.setOpenJpush(true);
			}
			Intent main = new Intent(context, MainManageActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
	}
}
