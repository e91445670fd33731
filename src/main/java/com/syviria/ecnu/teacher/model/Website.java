/*
 * A BaseAction holding one link string. Its response event asks mContext to show this website, and
 * its no-response event asks mContext to hide it. Both calls go through only when mContext
 * implements ARInterface.
 */
package com.syviria.ecnu.teacher.model;

import android.util.Log;

public class Website extends BaseAction {

	/**
	 * 链接地址
	 */
	private String mLink = null;

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	@Override
	public void responseEvent() {
		showWebsite();
	}

	@Override
	public void noResponseEvent() {
		hideWebsite();
	}

	@Override
	public void print() {
		super.print();
		// Logs the link after the base print output, under the same tag used by Office.
		Log.v("EcnuTeacherBook", "mLink:" + mLink);
	}

	/**
	 * 显示Website
	 */
	private void showWebsite() {
		// When mContext is not an ARInterface, null included, nothing is shown.
		if (mContext instanceof ARInterface) {
			((ARInterface) mContext).showWebsite(this);
		}
	}

	/**
	 * 隐藏Website
	 */
	private void hideWebsite() {
		// Same guard as showWebsite.
		if (mContext instanceof ARInterface) {
			((ARInterface) mContext).hideWebsite(this);
		}
	}
}
