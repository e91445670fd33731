/*
 * Mutable record of one book's identity, file locations, download and reading progress, publisher
 * and spare extension values. It holds no logic: every setter stores its argument unchanged and
 * every getter returns the stored value, so any range checks, such as on the download percentage
 * or the last read index, fall to the callers.
 */
package com.syviria.ecnu.teacher.model;

public class Book
{
	/**
	 * Integer id, kept apart from the string ids mBookID and mGUID; starts at 0.
	 */
	private int mID = 0;
	private String mBookID = null;
	private String mSeries = null;
	private String mBookName = null;
	private String mGUID = null;
	/**
	 * All path and text fields start null until set, so callers must handle null before using
	 * them.
	 */
	private String mPath = null;
	private String mISBN = null;
	private String mSplashImagePath = null;
	private String mCoverImagePath = null;
	/**
	 * Stored as a float with no bound applied, so whatever scale the caller uses is kept as is.
	 */
	private float mDownloadPercent = 0;//下载比例
	private int mHasUGC = 0; //是否有ugc内容
	private String mPressID = null; //出版社id
	private String mPressName = null; //出版社名称
	private String mBookType = null;
	
	/**
	 * Sizes and reading time are longs, so large values do not overflow as an int would.
	 */
	private long mTotalSize = 0L;//书籍的总大小
	private long mReadTime = 0L;//读书已经阅读时间
	private int mHotPoints = 0;//热点数
	private int mReadedHotPoints = 0;//已阅读热点数
	private int mSeriesID = 0;
	/**
	 * Defaults to 1, unlike the other int fields, which start at 0.
	 */
	private int mLoadState = 1;
	/**
	 * Starts at 0 and is changed only through setLastReadIndex.
	 */
	private int mLastReadIndex = 0;		//最后一次阅读到多少页
	/**
	 * Kept as a string; nothing here parses or validates it.
	 */
	private String mCreateTime = null;
	private boolean mIsNeedUpdate = false;
	/**
	 * Four generic extension slots, two strings and two ints, that nothing in this class reads.
	 */
	private String mExtStr1 = null;
	private String mExtStr2 = null;
	private int mExtInt1 = 0;
	private int mExtInt2 = 0;

	public Book()
	{

	}
	
	public String getCreateTime()
	{
		return mCreateTime;
	}
	
	public void setCreateTime(String createTime)
	{
		mCreateTime = createTime;
	}
	
	public boolean isNeedUpdate()
	{
		return mIsNeedUpdate;
	}
	
	public void setIsNeedUpdate(boolean isNeedUpdate)
	{
		this.mIsNeedUpdate = isNeedUpdate;
	}
	
	public int getID()
	{
		return mID;
	}

	public void setID(int id)
	{
		mID = id;
	}

	public String getGUID()
	{
		return mGUID;
	}

	public void setGUID(String GUID)
	{
		mGUID = GUID;
	}

	public String getPath()
	{
		return mPath;
	}

	public void setPath(String path)
	{
		mPath = path;
	}
	
	public String getISBN()
	{
		return mISBN;
	}

	public void setISBN(String ISBN)
	{
		mISBN = ISBN;
	}
	
	public String getBookID()
	{
		return mBookID;
	}
	
	public void setBookID(String bookID)
	{
		mBookID = bookID;
	}
	
	public String getBookName()
	{
		return mBookName;
	}
	
	public void setBookName(String bookName)
	{
		mBookName = bookName;
	}
	
	public String getSplashImagePath()
	{
		return mSplashImagePath;
	}
	
	public void setSplashImagePath(String splashImagePath)
	{
		mSplashImagePath = splashImagePath;
	}
	
	public String getCoverImagePath()
	{
		return mCoverImagePath;
	}
	
	public void setCoverImagePath(String coverImagePath)
	{
		mCoverImagePath = coverImagePath;
	}

	public float getDownloadPercent()
	{
		return mDownloadPercent;
	}
	
	public void setDownloadPercent(float downloadPercent)
	{
		mDownloadPercent = downloadPercent;
	}
	
	public long getTotalSize()
	{
		return mTotalSize;
	}
	
	public void setTotalSize(long totalSize)
	{
		mTotalSize = totalSize;
	}
	
	public int getHotPoints()
	{
		return mHotPoints;
	}
	
	public void setHotPoints(int hotPoints)
	{
		mHotPoints = hotPoints;
	}
	
	public int getReadedHotPoints()
	{
		return mReadedHotPoints;
	}
	
	public void setReadedHotPoints(int readedHotPoints)
	{
		mReadedHotPoints = readedHotPoints;
	}
	
	public long getReadTime()
	{
		return mReadTime;
	}
	
	public void setReadTime(long readTime)
	{
		mReadTime = readTime;
	}


	public int getSeriesID() {
		return mSeriesID;
	}

	public void setSeriesID(int seriesID) {
		mSeriesID = seriesID;
	}
	
	public String getSeries()
	{
		return mSeries;
	}
	
	public void setSeries(String series)
	{
		mSeries = series;
	}
	
	public int getLoadState()
	{
		return mLoadState;
	}
	
	public void setLoadState(int loadState)
	{
		mLoadState = loadState;
	}
	
	public int getLastReadIndex()
	{
		return mLastReadIndex;
	}
	
	public void setLastReadIndex(int lastindex)
	{
		mLastReadIndex = lastindex;
	}
	
	public String getPressID()
	{
		return mPressID;
	}
	
	public void setPressID(String pressID)
	{
		mPressID = pressID;
	}
	
	public String getPressName()
	{
		return mPressName;
	}
	
	public void setPressName(String pressName)
	{
		mPressName = pressName;
	}
	
	public String getBookType()
	{
		return mBookType;
	}
	
	public void setBookType(String bookType)
	{
		mBookType = bookType;
	}
	
	public int getHasUGC()
	{
		return mHasUGC;
	}
	
	public void setHasUGC(int hasUGC)
	{
		mHasUGC = hasUGC;
	}
	
	public String getExtStr1()
	{
		return mExtStr1;
	}
	
	public void setExtStr1(String extStr1)
	{
		mExtStr1 = extStr1;
	}
	
	public String getExtStr2()
	{
		return mExtStr2;
	}
	
	public void setExtStr2(String extStr2)
	{
		mExtStr2 = extStr2;
	}
	
	public int getExtInt1()
	{
		return mExtInt1;
	}
	
	public void setExtInt1(int extInt1)
	{
		mExtInt1 = extInt1;
	}
	
	public int getExtInt2()
	{
		return mExtInt2;
	}
	
	public void setExtInt2(int extInt2)
	{
		mExtInt2 = extInt2;
	}

}
