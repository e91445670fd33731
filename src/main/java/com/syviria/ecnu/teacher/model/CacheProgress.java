/*
 * Mutable record pairing a guid and a URL with a long progress value; being a long, the count can
 * exceed 2^31 bytes.
 */
package com.syviria.ecnu.teacher.model;

/**
 * 下载断点: 书籍 guid, 文件地址和已下载的字节数
 */
public class CacheProgress {

	private String mGuid;
	private String mUrl;
	private long mProgress;

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		mGuid = guid;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public long getProgress() {
		return mProgress;
	}

	public void setProgress(long progress) {
		mProgress = progress;
	}
}
