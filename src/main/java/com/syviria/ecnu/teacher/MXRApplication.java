/*
 * Process-wide application object that starts the ActiveAndroid database layer and JPush (with
 * debug mode on), creates the app's folders plus a ".nomedia" marker file, and registers a
 * callback for activity lifecycle events. After start-up it holds shared state that activities
 * read and write through plain setters and getters: message, logout, red point and sending flags,
 * a message title, an external book and the current sending arguments. The static instance is set
 * in onCreate, so getApplication returns null before that runs. The FinalBitmap loader is only
 * built when it is first requested.
 */
package com.syviria.ecnu.teacher;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.SendingArgs;
import com.syviria.ecnu.teacher.receiver.AppRunningStatusCallbacks;
import com.syviria.ecnu.teacher.util.FileOperator;

import java.io.IOException;

import net.tsz.afinal.FinalBitmap;

/**
 * 自定义Application
 */
public class MXRApplication extends Application {

	/**
	 * Set in onCreate and handed out by getApplication as a Context, which callers cast back to
	 * this class.
	 */
	private static MXRApplication application;
	private FinalBitmap mFinalBitmap = null;
	private boolean mHasMessage = false;
	private boolean mIsLogout = false;
	private Book mExternalBook = null;
	private boolean mOpenJpush = false;
	private boolean mRedPoint = false;
	private boolean mSendMsg = false;
	
	private String mMsgSendTitle;
	
	/**
	 * 当前发送的消息参数
	 */
	private SendingArgs mSendingArgs = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so code run by the later start-up steps can already reach this instance
		// through getApplication.
		application = this;
		ActiveAndroid.initialize(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// 创建相关文件夹
		FileOperator.newFolder(MXRConstant.APP_ROOT_PATH);
		// The marker file is created after the root folder so its parent exists; failures are only
		// logged and start-up continues with the remaining folders.
		try {
			FileOperator.newFile(MXRConstant.APP_ROOT_PATH + ".nomedia");
		} catch (Resources.NotFoundException e) {
			Log.e("EcnuTeacherBook", "MXRApplication onCreate NotFoundException error.");
		} catch (IOException e) {
			Log.e("EcnuTeacherBook", "MXRApplication onCreate IOException error.");
		}
		FileOperator.newFolder(MXRConstant.SCHEDULE_PATH);
		FileOperator.newFolder(MXRConstant.PHOTO_TAKE_PATH);

		// 监听程序运行状态
		registerActivityLifecycleCallbacks(new AppRunningStatusCallbacks());
	}

	/**
	 * Builds the loader on the first call and returns that same instance on every later call.
	 */
	public FinalBitmap getFinalBitmap() {
		if (mFinalBitmap == null) {
			mFinalBitmap = FinalBitmap.create(this);
		}
		return mFinalBitmap;
	}

	/**
	 * 获取Application实例
	 * 
	 * @return 返回Application实例，需要强制转换
	 */
	public static Context getApplication() {
		return application;
	}

	public void setHasMessage(boolean bool) {
		mHasMessage = bool;
	}

	public boolean hasMessage() {
		return mHasMessage;
	}

	public void setIsLogout(boolean bool) {
		mIsLogout = bool;
	}

	public boolean isLogout() {
		return mIsLogout;
	}

	public void setExternalBook(Book book) {
		mExternalBook = book;
	}

	public Book getExternalBook() {
		return mExternalBook;
	}
	
	public void setOpenJpush(boolean isOpenJpush) {
		this.mOpenJpush = isOpenJpush;
	}
	
	public boolean getOpenJpush() {
		return mOpenJpush;
	}
	
	public void setRedPoint(boolean isHaveRedPoint) {
		this.mRedPoint = isHaveRedPoint;
	}
	
	public boolean getRedPoint() {
		return this.mRedPoint;
	}

	public boolean getSendMsg() {
		return this.mSendMsg;
	}
	
	public void setSendMsg(boolean isMsgSend) {
		this.mSendMsg = isMsgSend;
	}
	
	public String getMsgSendTitle() {
		return mMsgSendTitle;
	}

	public void setMsgSendTitle(String mMsgSendTitle) {
		this.mMsgSendTitle = mMsgSendTitle;
	}
	
	/**
	 * 设置当前发送的消息参数
	 * @param sendingArgs
	 */
	public void setSendingArgs(SendingArgs sendingArgs) {
		this.mSendingArgs = sendingArgs;
	}
	
	public SendingArgs getSendingArgs() {
		return mSendingArgs;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases what ActiveAndroid.initialize opened in onCreate, pairing the two lifecycle
		// hooks.
		ActiveAndroid.dispose();
	}
}
