/*
 * Keeps one SQLite database for the app behind a single process-wide SQLiteOpenHelper. It creates
 * twelve tables on first open and adds five columns when an older schema below version 8 is
 * upgraded. Most access goes through the thin insert, delete, select and update wrappers, while
 * several message methods call the database objects directly. On top of these sit mappers between
 * rows and model objects for books, the three class catalogues, users, authorised accounts, cache
 * progress and several message tables. Save methods usually look up a row by its key and then
 * update it, keeping stored counters where the incoming value is zero, or insert a new row.
 * Message times are stored as epoch milliseconds parsed from strings and turned back into display
 * text when read.
 */
package com.syviria.ecnu.teacher.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syviria.ecnu.teacher.model.AuthUser;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.CacheProgress;
import com.syviria.ecnu.teacher.model.CollectMessage;
import com.syviria.ecnu.teacher.model.LoadInfor;
import com.syviria.ecnu.teacher.model.Message;
import com.syviria.ecnu.teacher.model.MyMessage;
import com.syviria.ecnu.teacher.model.SendingMsg;
import com.syviria.ecnu.teacher.model.StoreBook;
import com.syviria.ecnu.teacher.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MXRDBManager extends SQLiteOpenHelper {

	/**
	 * onUpgrade has one branch, for old versions below 8, so raising this number changes no schema
	 * unless a matching branch is added there.
	 */
	private static final int DATABASE_VERSION = 8;
	private static final String DATABASE_NAME = "ecnuTeacherBook.db";
	/**
	 * Flag values written to the hasCollected columns of Inbox and SendMessage by the save and
	 * updateHas*Collected methods.
	 */
	private static final int HAS_COLLECTED = 1;
	private static final int HAS_NOT_COLLECTED = 0;
	/**
	 * Flag values for Inbox.hasRead: saveMessage stores every new row as HAS_NOT_READ,
	 * updateHasRead switches a message to HAS_READ, and checkNoRead looks for HAS_NOT_READ.
	 */
	private static final int HAS_READ = 1;
	private static final int HAS_NOT_READ = 0;
	
	/**
	 * Table names used both by the CREATE and ALTER strings, which read them when an instance is
	 * built, and by every query, so one name change must serve both.
	 */
	public static class Tables{
		public static String TABLE_USER = "User";
		public static String TABLE_AUTH_USER = "AuthUser";
		public static String TABLE_BOOK = "Book";
		public static String TABLE_SMALL_CLASS = "SmallClass";
		public static String TABLE_MIDDLE_CLASS = "MiddleClass";
		public static String TABLE_LARGE_CLASS = "LargeClass";
		public static String TABLE_CACHE_PROGRESS = "CacheProgress";
		public static String TABLE_INBOX = "Inbox";
		public static String TABLE_SEND_MESSAGE = "SendMessage";
		public static String TABLE_COLLECT_MESSAGE = "CollectMessage";
		public static String TABLE_SEND_DELETED = "SendDelete";
		public static String TABLE_SENDING_MSG = "SendingMessage";
	}
	
	/**
	 * The one shared helper, created on demand by getInstance and kept for the life of the
	 * process.
	 */
	private static MXRDBManager sInstance;
	
	private MXRDBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Synchronized so that two threads racing on the first call still build only one helper. The
	 * context passed on that first call is the one kept; the argument of every later call is
	 * ignored.
	 */
	public static synchronized MXRDBManager getInstance(Context context)
	{
	    if (sInstance == null)
	    {
	    	sInstance = new MXRDBManager(context);
	    }
	    
	    return sInstance;
	}

	/**
	 * Fixes the database file name and schema version and uses the default cursor factory. As with
	 * any SQLiteOpenHelper, the file is opened, and onCreate or onUpgrade run, only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private MXRDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	//table for user
	private final String SQL_CREATE_TABLE_USER = "create table "
			+ Tables.TABLE_USER
			+ "(userID INTEGER DEFAULT 0 PRIMARY KEY,"//userID
			+ "name VARCHAR DEFAULT '',"//User Name
			+ "account VARCHAR DEFAULT '',"//Account
			+ "psw VARCHAR DEFAULT '',"//Password
			+ "accountType INTEGER DEFAULT 0,"
			+ "accountSource INTEGER DEFAULT 0,"
			+ "gender SMALLINT DEFAULT 0,"
			+ "imgPath VARCHAR DEFAULT '',"
			+ "hotPointCount INTEGER DEFAULT 0,"//Total Hot Points
			+ "onLineCount INTEGER DEFAULT 0,"//Total Hot Points While On-line
			+ "offLineCount INTEGER DEFAULT 0,"//Total Hot Points While Off-line
			+ "sharedCount INTEGER DEFAULT 0,"
			+ "passKid INTEGER DEFAULT 0,"
			+ "isNeedUpload SMALLINT DEFAULT 0,"//0:no 1:yes
			+ "isLogin SMALLINT DEFAULT 0,"//0:no 1:yes
			+ "serverURL VARCHAR DEFAULT '',"
			+ "schoolID VARCHAR DEFAULT '',"
			+ "schoolName VARCHAR DEFAULT '',"
			+ "classID VARCHAR DEFAULT '',"
			+ "className VARCHAR DEFAULT '',"
			+ "provinceID VARCHAR DEFAULT '',"
			+ "provinceName VARCHAR DEFAULT '',"
			+ "cityID VARCHAR DEFAULT '',"
			+ "cityName VARCHAR DEFAULT '',"
			+ "areaID VARCHAR DEFAULT '',"
			+ "areaName VARCHAR DEFAULT '',"
			+ "extStr1 VARCHAR DEFAULT '',"
			+ "extStr2 VARCHAR DEFAULT '',"
			+ "extInt1 INTEGER DEFAULT 0,"
			+ "extInt2 INTEGER DEFAULT 0"
			+ ");";
	
	//table for authorized user
	private final String SQL_CREATE_TABLE_AUTH_USER = "create table "
			+ Tables.TABLE_AUTH_USER
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "userID INTEGER REFERENCES User(userID) ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "authUserID INTEGER DEFAULT 0,"
			+ "name VARCHAR DEFAULT '',"
			+ "account VARCHAR DEFAULT '',"
			+ "psw VARCHAR DEFAULT '',"
			+ "accountType INTEGER DEFAULT 0,"
			+ "gender SMALLINT DEFAULT 0,"
			+ "imgPath VARCHAR DEFAULT '',"
			+ "isAuthorized SMALLINT DEFAULT 0,"//0:no 1:yes
			+ "serverURL VARCHAR DEFAULT '',"
			+ "extStr1 VARCHAR DEFAULT '',"
			+ "extStr2 VARCHAR DEFAULT '',"
			+ "extInt1 INTEGER DEFAULT 0,"
			+ "extInt2 INTEGER DEFAULT 0"			
			+ ");";
	
	//table for store some information of book.
	private final String SQL_CREATE_TABLE_BOOK = "create table "
			+ Tables.TABLE_BOOK
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "guid VARCHAR DEFAULT '',"//book guid
			+ "path VARCHAR DEFAULT '',"//book path
			+ "isbn VARCHAR DEFAULT '',"
			+ "bookID VARCHAR DEFAULT '',"
			+ "bookName VARCHAR DEFAULT '',"
			+ "pressID VARCHAR DEFAULT '',"
			+ "pressName VARCHAR DEFAULT '',"
			+ "splashImgPath VARCHAR DEFAULT '',"
			+ "coverImgPath VARCHAR DEFAULT '',"
			+ "downloadPercent REAL DEFAULT 0,"
			+ "totalSize REAL DEFAULT 0,"//book total size
			+ "hotPoints INTEGER DEFAULT 0,"//Hot Points
			+ "readedHotPoints INTEGER DEFAULT 0,"//Readed Hot Points
			+ "readTime INTEGER DEFAULT 0,"//Last Readed Time
			+ "seriesID INTEGER DEFAULT 0,"
			+ "series VARCHAR DEFAULT '',"
			+ "bookType VARCHAR DEFAULT '0',"
			+ "loadState INTEGER DEFAULT 0,"//0:wait, 1:pause, 2:loading
			+ "lastReadIndex INTEGER DEFAULT 0,"
			+ "hasUGC SMALLINT DEFAULT 0,"
			+ "extStr1 VARCHAR DEFAULT '',"//book_theme
			+ "extStr2 VARCHAR DEFAULT '',"
			+ "extInt1 INTEGER DEFAULT 0,"
			+ "extInt2 INTEGER DEFAULT 0,"
			+ "updateState INTEGER DEFAULT 0,"// 0 no need to update ,1 need update
			+ "createTime String DEFAULT ''"
			+ ");";

	//table for store some information in the small class theme.
	private final String SQL_CREATE_TABLE_SMALL_CLASS = "create table "
			+ Tables.TABLE_SMALL_CLASS
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "bookID VARCHAR DEFAULT '',"
			+ "guid VARCHAR DEFAULT '',"
			+ "bookName VARCHAR DEFAULT '',"
			+ "themeID VARCHAR DEFAULT '',"
			+ "themeName VARCHAR DEFAULT '',"
			+ "bookIconPath VARCHAR DEFAULT '',"
			+ "bookDesc VARCHAR DEFAULT '',"
			+ "gradeName VARCHAR DEFAULT '',"
			+ "semesterName VARCHAR DEFAULT '',"
			+ "bookSize VARCHAR DEFAULT '',"
			+ "createTime String DEFAULT ''"
			+ ");";
	
	//table for store some information in the middle class theme.
	private final String SQL_CREATE_TABLE_MIDDLE_CLASS = "create table "
			+ Tables.TABLE_MIDDLE_CLASS
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "bookID VARCHAR DEFAULT '',"
			+ "guid VARCHAR DEFAULT '',"
			+ "bookName VARCHAR DEFAULT '',"
			+ "themeID VARCHAR DEFAULT '',"
			+ "themeName VARCHAR DEFAULT '',"
			+ "bookIconPath VARCHAR DEFAULT '',"
			+ "bookDesc VARCHAR DEFAULT '',"
			+ "gradeName VARCHAR DEFAULT '',"
			+ "semesterName VARCHAR DEFAULT '',"
			+ "bookSize VARCHAR DEFAULT '',"
			+ "createTime String DEFAULT ''"
			+ ");";
	//table for store some information in the large class theme.
	private final String SQL_CREATE_TABLE_LARGE_CLASS = "create table "
			+ Tables.TABLE_LARGE_CLASS
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "bookID VARCHAR DEFAULT '',"
			+ "guid VARCHAR DEFAULT '',"
			+ "bookName VARCHAR DEFAULT '',"
			+ "themeID VARCHAR DEFAULT '',"
			+ "themeName VARCHAR DEFAULT '',"
			+ "bookIconPath VARCHAR DEFAULT '',"
			+ "bookDesc VARCHAR DEFAULT '',"
			+ "gradeName VARCHAR DEFAULT '',"
			+ "semesterName VARCHAR DEFAULT '',"
			+ "bookSize VARCHAR DEFAULT '',"
			+ "createTime String DEFAULT ''"
			+ ");";
	
	/**
	 * One progress value per guid and url pair, as maintained by saveCacheProgress;
	 * getCacheProgress reads by url alone and getCaches by guid alone.
	 */
	private final String SQL_CREATE_TABLE_CACHE_PROGRESS = "create table "
			+ Tables.TABLE_CACHE_PROGRESS 
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "url VARCHAR DEFAULT '',"
			+ "progress INTEGER DEFAULT 0,"
			+ "guid VARCHAR DEFAULT ''"
			+ ");";
	
	//table for store message information.
	private final String SQL_CREATE_TABLE_INBOX = "create table "
			+ Tables.TABLE_INBOX
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msgID VARCHAR DEFAULT '',"//message ID
			+ "userID INTEGER DEFAULT 0,"//userID logined
			+ "msgTitle VARCHAR DEFAULT '',"//message title
			+ "msgURL VARCHAR DEFAULT '',"
			+ "isImportant SMALLINT DEFAULT 0,"//1 important, 0 not important
			+ "hasCollected SMALLINT DEFAULT 0,"//1 hasCollected,0 not hasCollected
			+ "msgPraise VARCHAR DEFAULT '',"
			+ "msgThumbImg VARCHAR DEFAULT '',"
			+ "createTime BIGINT DEFAULT 0,"//created time
			+ "createName VARCHAR DEFAULT '',"//created name
			+ "createrType VARCHAR DEFAULT '',"
			+ "hasRead SMALLINT DEFAULT 0"//1: hasRead, 0: not hasRead.
			+ ");";
	
	//table for sent message
	private final String SQL_CREATE_TABLE_MESSAGE_SEND = "create table "
			+ Tables.TABLE_SEND_MESSAGE
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"//主键
			+ "MessageSendID VARCHAR DEFAULT '',"//消息ID
			+ "userID INTEGER DEFAULT 0,"//用户ID
			+ "MessageSendTitle VARCHAR DEFAULT '',"//消息标题
			+ "MessageSendUrl VARCHAR DEFAULT '',"//消息链接
			+ "Isimportant VARCHAR DEFAULT '',"//是否重要，1：重要  0：不重要
			+ "hasCollected SMALLINT DEFAULT 0,"//是否被收藏，1：被收藏   0：未被收藏
			+ "MessageThumbImg VARCHAR DEFAULT '',"//消息缩略图
			+ "MessageSendUp VARCHAR DEFAULT '',"//消息支持数
			+ "MessageSendDown VARCHAR DEFAULT '',"//反对数
			+ "MessageNeedFeedBack VARCHAR DEFAULT '',"//是否需要回馈，1：需要 0：不需要
			+ "CreateDate BIGINT DEFAULT 0,"//创建时间
			+ "UnReadNum BIGINT DEFAULT 0,"//未读人数
			+ "CreaterName VARCHAR DEFAULT '',"//创建人姓名
			+ "CreaterType VARCHAR DEFAULT ''"//创建人身份
			+ ");";
	
	//表存放收藏消息
	private final String SQL_CREATE_TABLE_COLLECT_MESSAGE = "create table "
			+ Tables.TABLE_COLLECT_MESSAGE
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"//主键
			+ "MessageCollectID VARCHAR  DEFAULT '',"//消息ID
			+ "userID INTEGER DEFAULT 0,"//用户ID
			+ "MessageCollectTitle VARCHAR DEFAULT '',"//消息标题
			+ "MessageCollectUrl VARCHAR DEFAULT '',"//消息链接
			+ "Isimportant VARCHAR DEFAULT '',"//是否重要，1：重要 0：不重要
			+ "MessageThumbImg VARCHAR DEFAULT '',"//消息缩略图
			+ "MessageCollectUp VARCHAR DEFAULT '',"//消息支持数 
			+ "MessageCollectDown VARCHAR DEFAULT '',"//反对数 
			+ "MessageNeedFeedBack VARCHAR DEFAULT '',"//是否需要回馈，1：需要 0：不需要
			+ "CreateDate BIGINT DEFAULT 0,"//创建时间
			+ "UnReadNum BIGINT DEFAULT 0,"//未读人数
			+ "CreaterName VARCHAR DEFAULT '',"//创建人姓名
			+ "MessageType VARCHAR DEFAULT '',"//消息类型
			+ "CreaterType VARCHAR DEFAULT ''"//创建人身份
			+ ");";
	
	//此表存放被删除的发出的短消息id
	private final String SQL_CREATE_TABLE_SEND_DELETED = "create table "
			+ Tables.TABLE_SEND_DELETED
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msgID VARCHAR  DEFAULT '',"
			+ "userID INTEGER DEFAULT 0"
			+ ");";
	//此表存放正在发送的短消息
	private final String SQL_CREATE_TABLE_SENDING_MSG = "create table "
			+ Tables.TABLE_SENDING_MSG
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msgID VARCHAR  DEFAULT '',"
			+ "msgTitle VARCHAR  DEFAULT '',"
			+ "msgResend VARCHAR  DEFAULT ''"
			+ ");";
	
	/**
	 * Used only by onUpgrade. A freshly created Book table already has updateState and createTime,
	 * so these statements are for files made under an older schema.
	 */
	private final String SQL_ALTER_TABLE_BOOK_ADD_UPDATESTATE = "alter table "
			+ Tables.TABLE_BOOK
			+" add column updateState INTEGER DEFAULT 0;";
	private final String SQL_ALTER_TABLE_BOOK_ADD_CREATE_TIME = "alter table "
			+ Tables.TABLE_BOOK
			+" add column createTime String DEFAULT '';";
	
	/**
	 * The three class catalogue tables each gain the same createTime column on upgrade that their
	 * CREATE statements already declare.
	 */
	private final String SQL_ALTER_TABLE_SMALL_CLASS_ADD_CREATE_TIME = "alter table "
			+ Tables.TABLE_SMALL_CLASS
			+" add column createTime String DEFAULT '';";
	private final String SQL_ALTER_TABLE_MIDDLE_CLASS_ADD_CREATE_TIME = "alter table "
			+ Tables.TABLE_MIDDLE_CLASS
			+" add column createTime String DEFAULT '';";
	private final String SQL_ALTER_TABLE_LARGE_CLASS_ADD_CREATE_TIME = "alter table "
			+ Tables.TABLE_LARGE_CLASS
			+" add column createTime String DEFAULT '';";
	

	/**
	 * Runs only when the database file does not exist yet and builds every table at the current
	 * schema, so new installs never pass through the ALTER statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_USER);
		db.execSQL(SQL_CREATE_TABLE_AUTH_USER);
		db.execSQL(SQL_CREATE_TABLE_BOOK);
		db.execSQL(SQL_CREATE_TABLE_SMALL_CLASS);
		db.execSQL(SQL_CREATE_TABLE_MIDDLE_CLASS);
		db.execSQL(SQL_CREATE_TABLE_LARGE_CLASS);
		db.execSQL(SQL_CREATE_TABLE_CACHE_PROGRESS);
		db.execSQL(SQL_CREATE_TABLE_INBOX);
		db.execSQL(SQL_CREATE_TABLE_MESSAGE_SEND);
		db.execSQL(SQL_CREATE_TABLE_COLLECT_MESSAGE);
		db.execSQL(SQL_CREATE_TABLE_SEND_DELETED);
		db.execSQL(SQL_CREATE_TABLE_SENDING_MSG);
		
	}
    
	/**
	 * Every schema older than 8 is treated alike and all five columns are added in one pass;
	 * SQLite fills existing rows with each column's DEFAULT. newVersion is not consulted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion<8){
				db.execSQL(SQL_ALTER_TABLE_BOOK_ADD_UPDATESTATE);
				db.execSQL(SQL_ALTER_TABLE_BOOK_ADD_CREATE_TIME);
				db.execSQL(SQL_ALTER_TABLE_SMALL_CLASS_ADD_CREATE_TIME);
				db.execSQL(SQL_ALTER_TABLE_MIDDLE_CLASS_ADD_CREATE_TIME);
				db.execSQL(SQL_ALTER_TABLE_LARGE_CLASS_ADD_CREATE_TIME);

			}
	}

	/**
	 * Deletes the database file through the Context by its fixed name and returns false when no
	 * file was removed.
	 */
	public boolean deleteDatabase(Context context){
		return context.deleteDatabase(DATABASE_NAME);
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert does.
	 */
	public long insert(String table, ContentValues values){
		return getWritableDatabase().insert(table, null, values);
	}

	/**
	 * Returns the number of rows removed; a null whereClause removes every row, which the
	 * deleteAll* methods rely on.
	 */
	public int delete(String table, String whereClause, String[] whereArgs){
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}
	
	/**
	 * Fetches the readable database for each call; the caller owns the returned Cursor and must
	 * close it.
	 */
	public Cursor select(String table, String[] projection, String selection, 
			String[] selectionArgs, String groupBy, String having, String sortOrder){
		return getReadableDatabase().query(table, projection, selection, selectionArgs, groupBy, having, sortOrder);
	}
	
	/**
	 * Returns how many rows matched the whereClause and were rewritten; zero means no row had the
	 * key.
	 */
	public int update(String table, ContentValues values, String whereClause, 
			String[] whereArgs){
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
	
	/**
	 * True when at least one Book row has this guid; the finally block closes the cursor on both
	 * the normal and the exception path.
	 */
	public boolean isBookExist(String guid){
		Cursor cursor = null;
		try{
			cursor = select(Tables.TABLE_BOOK, null, "guid=?", new String[]{guid}, null, null, null);
			return cursor.getCount() > 0;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Reads the Book at the cursor's current row, so the caller must already have moved onto a
	 * row. Columns are found by name through getColumnIndex, so column order in the table does not
	 * matter.
	 */
	private Book getBookFromCursor(Cursor cursor){		
		String guid = cursor.getString(cursor.getColumnIndex("guid"));
		String path = cursor.getString(cursor.getColumnIndex("path"));
		String isbn = cursor.getString(cursor.getColumnIndex("isbn"));
		String bookID = cursor.getString(cursor.getColumnIndex("bookID"));
		String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
		String splashImgPath = cursor.getString(cursor.getColumnIndex("splashImgPath"));
		String coverImgPath = cursor.getString(cursor.getColumnIndex("coverImgPath"));
		float downloadPercent = cursor.getFloat(cursor.getColumnIndex("downloadPercent"));
		long totalSize = cursor.getLong(cursor.getColumnIndex("totalSize"));
		int hotPoints = cursor.getInt(cursor.getColumnIndex("hotPoints"));
		int readedHotPoints = cursor.getInt(cursor.getColumnIndex("readedHotPoints"));
		long readTime = cursor.getLong(cursor.getColumnIndex("readTime"));
		int seriesID = cursor.getInt(cursor.getColumnIndex("seriesID"));
		String series = cursor.getString(cursor.getColumnIndex("series"));
		int loadState = cursor.getInt(cursor.getColumnIndex("loadState"));
		int lastReadIndex = cursor.getInt(cursor.getColumnIndex("lastReadIndex"));
		String pressID = cursor.getString(cursor.getColumnIndex("pressID"));
		String pressName = cursor.getString(cursor.getColumnIndex("pressName"));
		String bookType = cursor.getString(cursor.getColumnIndex("bookType"));
		int hasUGC = cursor.getInt(cursor.getColumnIndex("hasUGC"));
		int isNeedUpdate = cursor.getInt(cursor.getColumnIndex("updateState"));
		String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
		String extStr1 = cursor.getString(cursor.getColumnIndex("extStr1"));
		
		Book book = new Book();		
		book.setGUID(guid);
		book.setPath(path);
		book.setISBN(isbn);
		book.setBookID(bookID);
		book.setBookName(bookName);
		book.setSplashImagePath(splashImgPath);
		book.setCoverImagePath(coverImgPath);
		book.setDownloadPercent(downloadPercent);
		book.setTotalSize(totalSize);
		book.setHotPoints(hotPoints);
		book.setReadedHotPoints(readedHotPoints);
		book.setReadTime(readTime);
		book.setSeriesID(seriesID);
		book.setSeries(series);
		book.setLoadState(loadState);
		book.setLastReadIndex(lastReadIndex);
		book.setPressID(pressID);
		book.setPressName(pressName);
		book.setHasUGC(hasUGC);
		book.setBookType(bookType);
		book.setCreateTime(createTime);
		book.setExtStr1(extStr1);
		// Only the stored value 1 maps to true; any other number in updateState reads as not
		// needing an update.
		if(isNeedUpdate==1){
			book.setIsNeedUpdate(true);
		}else{
			book.setIsNeedUpdate(false);
		}
		return book;
	}
	
	/**
	 * With isUpdated true the guid is left out, because updateBook uses it as the WHERE key
	 * instead of rewriting it; inserts include it.
	 */
	private ContentValues setContentValueForBook(Book book, boolean isUpdated){
		ContentValues contentValues = new ContentValues();		
		if(!isUpdated){
			contentValues.put("guid", book.getGUID());
		}		
		contentValues.put("path", book.getPath());
		contentValues.put("isbn", book.getISBN());
		contentValues.put("bookID", book.getBookID());
		contentValues.put("bookName", book.getBookName());
		contentValues.put("splashImgPath", book.getSplashImagePath());
		contentValues.put("coverImgPath", book.getCoverImagePath());
		contentValues.put("downloadPercent", book.getDownloadPercent());
		contentValues.put("totalSize", book.getTotalSize());
		contentValues.put("hotPoints", book.getHotPoints());
		contentValues.put("readedHotPoints", book.getReadedHotPoints());
		contentValues.put("readTime", book.getReadTime());
		contentValues.put("seriesID", book.getSeriesID());
		contentValues.put("series", book.getSeries());
		contentValues.put("loadState", book.getLoadState());
		contentValues.put("lastReadIndex", book.getLastReadIndex());
		contentValues.put("pressID", book.getPressID());
		contentValues.put("pressName", book.getPressName());
		contentValues.put("bookType", book.getBookType());
		contentValues.put("hasUGC", book.getHasUGC());
		contentValues.put("createTime", book.getCreateTime());
		contentValues.put("extStr1", book.getExtStr1());
		// The boolean is flattened to 1 or 0 so that getBookFromCursor's check for exactly 1 reads
		// it back the same way.
		if(book.isNeedUpdate()){
			contentValues.put("updateState", 1);
		}else{
			contentValues.put("updateState", 0);
		}
		return contentValues;
	}
	
	/**
	 * Returns the first row for the guid, or null when there is none.
	 */
	public Book getBook(String guid){
		Book book = null;
		Cursor cursor = null;
		try{
			cursor = select(Tables.TABLE_BOOK, null, "guid=?", new String[]{guid}, null, null, null);
			if(cursor.moveToFirst()){
				book = getBookFromCursor(cursor);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return book;
	}

	/**
	 * Returns every Book row in storage order, or null rather than an empty list when the table is
	 * empty.
	 */
	public List<Book> getBooks(){
		List<Book> books = null;
		Cursor cursor = select(Tables.TABLE_BOOK, null, null, null, null, null, null);
		if(cursor.moveToFirst()){
			books = new ArrayList<Book>();
			do{
				Book book = getBookFromCursor(cursor);
				books.add(book);
			}while(cursor.moveToNext());
		}

		cursor.close();
		return books;
	}
	
	/**
	 * Shared by the download-state getters; selection and sortOrder go to SQLite unchanged, and no
	 * matching rows gives null.
	 */
	public List<Book> getBooksWithSelection(String selection, String[] selectionArgs, String sortOrder){
		List<Book> books = null;
		Cursor cursor = select(Tables.TABLE_BOOK, null, selection, selectionArgs, null, null, sortOrder);
		if(cursor.moveToFirst()){
			books = new ArrayList<Book>();
			do{
				Book book = getBookFromCursor(cursor);
				books.add(book);
			}while(cursor.moveToNext());
		}

		cursor.close();
		return books;
	}
	
	/**
	 * Picks the catalogue table from book.getExtStr1(): the first fixed literal selects
	 * SmallClass, the second MiddleClass, and any other value, null included, falls through to
	 * LargeClass. Returns the first row with the book's guid from that table, or null.
	 */
	public StoreBook getStoreBookByGuid(Book book){
		Cursor cursor;
		if("\u5c0f\u73ed".equals(book.getExtStr1()))
		{
			cursor = select(Tables.TABLE_SMALL_CLASS, null, "guid=?", new String[]{ book.getGUID() }, null, null, null);
		}
		else if("\u4e2d\u73ed".equals(book.getExtStr1())){
			cursor = select(Tables.TABLE_MIDDLE_CLASS, null, "guid=?", new String[]{ book.getGUID() }, null, null, null);
		}
		else{
			cursor = select(Tables.TABLE_LARGE_CLASS, null, "guid=?", new String[]{ book.getGUID() }, null, null, null);
		}
		
		// The return inside try still runs the finally block, so the cursor is closed whether or
		// not a row was found.
		try{
			if(cursor.moveToFirst()){
				return getStoreBookFromCursor(cursor);
			}
		}finally{
			cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Rewrites every mapped column of the row with this guid from the Book as given, so zero
	 * counters here replace stored ones, unlike saveBook which merges them first.
	 */
	public void updateBook(Book book){
		ContentValues contentValues = setContentValueForBook(book, true);
		update(Tables.TABLE_BOOK, contentValues, "guid=?", new String[]{book.getGUID()});
	}
	
	/**
	 * Private because callers are expected to go through saveBook, which checks for an existing
	 * guid before inserting.
	 */
	private void addBook(Book book){
		ContentValues contentValues = setContentValueForBook(book, false);
		insert(Tables.TABLE_BOOK, contentValues);
	}
	
	/**
	 * Upsert keyed by guid. When a row exists, each counter that is zero in the incoming Book, and
	 * an empty createTime, is filled from the stored row before updateBook runs. Example: stored
	 * hotPoints 12 and incoming 0 writes 12; incoming 5 writes 5. So saveBook cannot reset these
	 * fields to zero; updateBook can.
	 */
	public void saveBook(Book book){
		Cursor cursor = select(Tables.TABLE_BOOK, null, "guid=?", new String[]{book.getGUID()}, null, null, null);
		if(cursor.moveToFirst()){
			if(book.getHotPoints() == 0){
				book.setHotPoints(cursor.getInt(cursor.getColumnIndex("hotPoints")));
			}
			if(book.getReadTime() == 0){
				book.setReadTime(cursor.getLong(cursor.getColumnIndex("readTime")));
			}
			if(book.getReadedHotPoints() == 0){
				book.setReadedHotPoints(cursor.getInt(cursor.getColumnIndex("readedHotPoints")));
			}
			if(book.getLastReadIndex() == 0){
				book.setLastReadIndex(cursor.getInt(cursor.getColumnIndex("lastReadIndex")));
			}
			if(book.getHasUGC() == 0){
				book.setHasUGC(cursor.getInt(cursor.getColumnIndex("hasUGC")));
			}
			
			// TextUtils.isEmpty treats null and "" alike, so both take the stored createTime.
			if(TextUtils.isEmpty(book.getCreateTime())){
				book.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
			}
			
			updateBook(book);
		}
		else{
			addBook(book);
		}
		
		cursor.close();
	}
	
	/**
	 * Removes only the Book row; CacheProgress rows for the same guid stay until
	 * deleteCacheProgress is called.
	 */
	public void deleteBook(String guid){
		delete(Tables.TABLE_BOOK, "guid=?", new String[]{guid});
	}
	
	/**
	 * loadState uses the Book schema's codes, 0 waiting, 1 paused, 2 loading, which are the values
	 * the state getters below filter on.
	 */
	public void updateDownloadStateForBook(String guid, int loadState){
		ContentValues contentValues = new ContentValues();
		contentValues.put("loadState", loadState);
		
		update(Tables.TABLE_BOOK, contentValues, "guid=?", new String[]{guid});
	}
	
	/**
	 * Writes the int as given; getBookFromCursor treats only 1 as needing an update.
	 */
	public void updateBookStateForBook(String guid, int isNeedUpdate){
		ContentValues contentValues = new ContentValues();
		contentValues.put("updateState", isNeedUpdate);
		
		update(Tables.TABLE_BOOK, contentValues, "guid=?", new String[]{guid});
	}
	
	/**
	 * Changes only createTime; rows without this guid are left alone and none is created.
	 */
	public void updateDBBookCreateTime(String guid,String createTime ){
		ContentValues contentValues = new ContentValues();
		contentValues.put("createTime", createTime);
		update(Tables.TABLE_BOOK, contentValues, "guid=?", new String[]{guid});
		
	}
	
	/**
	 * Also stamps readTime, which is the sort key of every download list below, so this moves the
	 * book within those lists.
	 */
	public void updateDownloadStateForBook(String guid, int loadState, long readTime){
		ContentValues contentValues = new ContentValues();
		contentValues.put("loadState", loadState);
		contentValues.put("readTime", readTime);
		
		update(Tables.TABLE_BOOK, contentValues, "guid=?", new String[]{guid});
	}
	
	/**
	 * downloadPercent is compared with 100, so it is held on a 0 to 100 scale; finished books come
	 * most recently read first.
	 */
	public List<Book> getDownloadedBooks(){
		return getBooksWithSelection("downloadPercent>=100", null, "readTime desc");
	}
	
	/**
	 * Unfinished books with loadState 2, most recently read first.
	 */
	public List<Book> getDownloadingBooks(){
		return getBooksWithSelection("(downloadPercent<100) and (loadState=2)", null, "readTime desc");
	}
	
	/**
	 * Unfinished books with loadState 1, most recently read first.
	 */
	public List<Book> getPauseBooks(){
		return getBooksWithSelection("(downloadPercent<100) and (loadState=1)", null, "readTime desc");
	}
	
	/**
	 * Unfinished books with loadState 0, sorted by readTime ascending, so the one read longest ago
	 * comes first, unlike the other lists.
	 */
	public List<Book> getWaitBooks(){
		return getBooksWithSelection("(downloadPercent < 100) and (loadState = 0)", null, "readTime");
	}
	
	/**
	 * The three class tables share one column set, so this single mapper serves all of them; the
	 * cursor must already be on a row.
	 */
	private StoreBook getStoreBookFromCursor(Cursor cursor){
		String bookID = cursor.getString(cursor.getColumnIndex("bookID"));
		String guid = cursor.getString(cursor.getColumnIndex("guid"));
		String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
		String themeID = cursor.getString(cursor.getColumnIndex("themeID"));
		String themeName = cursor.getString(cursor.getColumnIndex("themeName"));
		String bookIconPath = cursor.getString(cursor.getColumnIndex("bookIconPath"));
		String bookDesc = cursor.getString(cursor.getColumnIndex("bookDesc"));
		String gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
		String semesterName = cursor.getString(cursor.getColumnIndex("semesterName"));
		String bookSize = cursor.getString(cursor.getColumnIndex("bookSize"));
		String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
			
		StoreBook book = new StoreBook();		
		book.setBookId(bookID);
		book.setGUID(guid);
		book.setBookName(bookName);
		book.setThemeID(themeID);
		book.setThemeName(themeName);
		book.setBookIconPath(bookIconPath);
		book.setBookDesc(bookDesc);
		book.setGradeName(gradeName);
		book.setSemesterName(semesterName);
		book.setBookSize(bookSize);
		book.setCreateTime(createTime);
		return book;
	}
	
	/**
	 * Always includes guid, as these rows are only ever inserted, never updated by key.
	 */
	private ContentValues setContentValueForStoreBook(StoreBook book){
		ContentValues contentValues = new ContentValues();		
		
		contentValues.put("bookID", book.getBookId());
		contentValues.put("guid", book.getGUID());
		contentValues.put("bookName", book.getBookName());
		contentValues.put("themeID", book.getThemeID());
		contentValues.put("themeName", book.getThemeName());
		contentValues.put("bookIconPath", book.getBookIconPath());
		contentValues.put("bookDesc", book.getBookDesc());
		contentValues.put("gradeName", book.getGradeName());
		contentValues.put("semesterName", book.getSemesterName());
		contentValues.put("bookSize", book.getBookSize());
		contentValues.put("createTime", book.getCreateTime());
		return contentValues;
	}
	
	/**
	 * A null, empty or "0" themeId returns the whole SmallClass table; any other value filters on
	 * themeID. No rows gives null.
	 */
	public List<StoreBook> getSmallClassBooks(String themeId){
		List<StoreBook> books = null;
		Cursor cursor;
		if((!TextUtils.isEmpty(themeId))&&(!themeId.equals("0"))){
			cursor = select(Tables.TABLE_SMALL_CLASS, null, "themeID=?", new String[]{themeId}, null, null, null);
		}
		else{
			cursor =select(Tables.TABLE_SMALL_CLASS, null, null, null, null, null, null);
		}
		
		if(cursor.moveToFirst()){
			books = new ArrayList<StoreBook>();
			do{
				StoreBook book = getStoreBookFromCursor(cursor);
				books.add(book);
			}while(cursor.moveToNext());
		}
		
		cursor.close();		
		return books;
	}
	
	/**
	 * A null whereClause empties the table.
	 */
	public void deleteAllSmallClassBooks(){
		delete(Tables.TABLE_SMALL_CLASS, null, null);
	}
	
	/**
	 * Inserts each entry as a new row without checking for an existing guid, so saving the same
	 * list twice leaves two rows per entry; a null or empty list writes nothing.
	 */
	public void saveSmallClassBooks(Context context, List<StoreBook> books){
		if(books != null){
			if(books.size()>0){
				for(StoreBook book :books){
					ContentValues contentValues = setContentValueForStoreBook(book);
					insert(Tables.TABLE_SMALL_CLASS, contentValues);
				}
			}
		}
	}
	/**
	 * Same rule as getSmallClassBooks against MiddleClass: null, empty or "0" lists everything,
	 * and no rows gives null.
	 */
	public List<StoreBook> getMiddleClassBooks(String themeId){
		List<StoreBook> books = null;
		Cursor cursor;
		if((!TextUtils.isEmpty(themeId))&&(!themeId.equals("0"))){
			cursor = select(Tables.TABLE_MIDDLE_CLASS, null, "themeID=?", new String[]{themeId}, null, null, null);
		}
		else{
			cursor =select(Tables.TABLE_MIDDLE_CLASS, null, null, null, null, null, null);
		}
		
		if(cursor.moveToFirst()){
			books = new ArrayList<StoreBook>();
			do{
				StoreBook book = getStoreBookFromCursor(cursor);
				books.add(book);
			}while(cursor.moveToNext());
		}
		
		cursor.close();		
		return books;
	}
	
	/**
	 * Empties MiddleClass.
	 */
	public void deleteAllMiddleClassBooks(){
		delete(Tables.TABLE_MIDDLE_CLASS, null, null);
	}
	
	/**
	 * Appends each entry to MiddleClass with no duplicate check; null or empty input writes
	 * nothing.
	 */
	public void saveMiddleClassBooks(List<StoreBook> books){
		if(books != null){
			if(books.size()>0){
				for(StoreBook book :books){
					ContentValues contentValues = setContentValueForStoreBook(book);
					insert(Tables.TABLE_MIDDLE_CLASS, contentValues);
				}
			}
		}
	}
	/**
	 * Same rule as getSmallClassBooks against LargeClass: null, empty or "0" lists everything, and
	 * no rows gives null.
	 */
	public List<StoreBook> getLargeClassBooks(String themeId){
		List<StoreBook> books = null;
		Cursor cursor;
		if((!TextUtils.isEmpty(themeId))&&(!themeId.equals("0"))){
			cursor = select(Tables.TABLE_LARGE_CLASS, null, "themeID=?", new String[]{themeId}, null, null, null);
		}
		else{
			cursor =select(Tables.TABLE_LARGE_CLASS, null, null, null, null, null, null);
		}
		
		if(cursor.moveToFirst()){
			books = new ArrayList<StoreBook>();
			do{
				StoreBook book = getStoreBookFromCursor(cursor);
				books.add(book);
			}while(cursor.moveToNext());
		}
		
		cursor.close();		
		return books;
	}
	
	/**
	 * Empties LargeClass.
	 */
	public void deleteAllLargeClassBooks(){
		delete(Tables.TABLE_LARGE_CLASS, null, null);
	}
	
	/**
	 * Appends each entry to LargeClass with no duplicate check; null or empty input writes
	 * nothing.
	 */
	public void saveLargeClassBooks(List<StoreBook> books){
		if(books != null){
			if(books.size()>0){
				for(StoreBook book :books){
					ContentValues contentValues = setContentValueForStoreBook(book);
					insert(Tables.TABLE_LARGE_CLASS, contentValues);
				}
			}
		}
	}
		
	/**
	 * Builds the download queue in two passes over Book, both ordered by readTime ascending. The
	 * first query is read with moveToFirst only, so at most one loading book, the one read longest
	 * ago, heads the list. Unfinished paused and waiting books follow in the second pass. Returns
	 * a list, empty when nothing qualifies.
	 */
	public List<LoadInfor> getDownloadInfo(){
		List<LoadInfor> inforEntityList = new ArrayList<LoadInfor>();
		Cursor cursor = select(Tables.TABLE_BOOK, null, "downloadPercent < 100 AND loadState=2", null, null, null, "readTime");
		if(cursor.moveToFirst()){
			String bookGUID = cursor.getString(cursor.getColumnIndex("guid"));
			String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
			long bookSize = cursor.getLong(cursor.getColumnIndex("totalSize"));
			int loadState = cursor.getInt(cursor.getColumnIndex("loadState"));
			String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
			
			LoadInfor inforEntity = new LoadInfor();
			inforEntity.setBookGUID(bookGUID);
			inforEntity.setBookName(bookName);
			inforEntity.setBookSize(bookSize);
			inforEntity.setLoadState(loadState);
			inforEntity.setCreateTime(createTime);
			// Entries built here are marked as not previews.
			inforEntity.setPreview(false);

			inforEntityList.add(inforEntity);
		}
		
		// The first cursor is closed before the variable is reused for the second query.
		cursor.close();
		cursor = select(Tables.TABLE_BOOK, null, "downloadPercent < 100 AND (loadState=1 OR loadState=0)", null, null,
				null, "readTime");
		if (cursor.moveToFirst()) {
			do {
				String bookGUID = cursor.getString(cursor
						.getColumnIndex("guid"));
				String bookName = cursor.getString(cursor
						.getColumnIndex("bookName"));
				long bookSize = cursor.getLong(cursor
						.getColumnIndex("totalSize"));
				int loadState = cursor.getInt(cursor.getColumnIndex("loadState"));
				String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				
				LoadInfor inforEntity = new LoadInfor();
				inforEntity.setBookGUID(bookGUID);
				inforEntity.setBookName(bookName);
				inforEntity.setBookSize(bookSize);
				inforEntity.setLoadState(loadState);
				inforEntity.setPreview(false);
				inforEntity.setCreateTime(createTime);

				inforEntityList.add(inforEntity);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return inforEntityList;
	}
	
	/**
	 * Builds User columns for insert or update; userID goes in only on insert, because updateUser
	 * uses it as the key. Booleans become 1 or 0.
	 */
	private ContentValues setContentValueForUser(User user, boolean isUpdated){
		ContentValues contentValues = new ContentValues();	
		
		if(!isUpdated){
			contentValues.put("userID", user.getUserID());
		}

		contentValues.put("name", user.getName());
		contentValues.put("account", user.getAccount());
		contentValues.put("psw", user.getPsw());
		contentValues.put("accountType", user.getAccountType());
		contentValues.put("accountSource", user.getAccountSource());
		contentValues.put("gender", user.getGender());
		contentValues.put("imgPath", user.getImagePath());
		contentValues.put("hotPointCount", user.getHotPointCount());
		contentValues.put("onLineCount", user.getOnLineCount());
		contentValues.put("offLineCount", user.getOffLineCount());
		contentValues.put("sharedCount", user.getSharedCount());
		contentValues.put("passKid", user.getPassKid());
		contentValues.put("isNeedUpload", user.isNeedUpload() ? 1 : 0);
		contentValues.put("isLogin", user.isLogin() ? 1 : 0);
		contentValues.put("serverURL", user.getServerUrl());
		contentValues.put("schoolID", user.getSchoolID());
		// Only the ID columns for school, class, province, city and area are written; the matching
		// *Name columns keep what they hold.
		contentValues.put("classID", user.getClassID());
		contentValues.put("provinceID", user.getProvinceID());
		contentValues.put("cityID", user.getCityID());
		contentValues.put("areaID", user.getAreaID());

		return contentValues;
	}
	
	/**
	 * Column subset for profile changes: name, gender, image and location IDs only, so account,
	 * password, counters and the login flag stay as stored.
	 */
	private ContentValues setContentValueForRequestUser(User user) {
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("name", user.getName());
		contentValues.put("gender", user.getGender());
		contentValues.put("imgPath", user.getImagePath());
		contentValues.put("schoolID", user.getSchoolID());
		contentValues.put("classID", user.getClassID());
		contentValues.put("provinceID", user.getProvinceID());
		contentValues.put("cityID", user.getCityID());
		contentValues.put("areaID", user.getAreaID());
		
		return contentValues;
	}
    
	/**
	 * Reads the User at the cursor's current row; isNeedUpload and isLogin are true only for the
	 * stored value 1.
	 */
	private User getUserFromCursor(Cursor cursor) {
		int userID = cursor.getInt(cursor.getColumnIndex("userID"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String account = cursor.getString(cursor.getColumnIndex("account"));
		String psw = cursor.getString(cursor.getColumnIndex("psw"));
		int accountType = cursor.getInt(cursor.getColumnIndex("accountType"));
		int accountSource = cursor.getInt(cursor.getColumnIndex("accountSource"));
		int gender = cursor.getInt(cursor.getColumnIndex("gender"));
		String imagePath = cursor.getString(cursor.getColumnIndex("imgPath"));
		int hotPointCount = cursor.getInt(cursor.getColumnIndex("hotPointCount"));
		int onLineCount = cursor.getInt(cursor.getColumnIndex("onLineCount"));
		int offLineCount = cursor.getInt(cursor.getColumnIndex("offLineCount"));
		int sharedCount = cursor.getInt(cursor.getColumnIndex("sharedCount"));
		int passKid = cursor.getInt(cursor.getColumnIndex("passKid"));
		int isNeedUpload = cursor.getInt(cursor.getColumnIndex("isNeedUpload"));
		int isLogin = cursor.getInt(cursor.getColumnIndex("isLogin"));
		String serverURL = cursor.getString(cursor.getColumnIndex("serverURL"));
		String schoolID = cursor.getString(cursor.getColumnIndex("schoolID"));
		String classID = cursor.getString(cursor.getColumnIndex("classID"));
		String provinceID = cursor.getString(cursor.getColumnIndex("provinceID"));
		String cityID = cursor.getString(cursor.getColumnIndex("cityID"));
		String areaID = cursor.getString(cursor.getColumnIndex("areaID"));

		User user = new User();
		user.setUserID(userID);
		user.setName(name);
		user.setAccount(account);
		user.setPsw(psw);
		user.setAccountType(accountType);
		user.setAccountSource(accountSource);
		user.setGender(gender);
		user.setImagePath(imagePath);
		user.setHotPointCount(hotPointCount);
		user.setOnLineCount(onLineCount);
		user.setOffLineCount(offLineCount);
		user.setSharedCount(sharedCount);
		user.setPassKid(passKid);
		user.setNeedUpload(isNeedUpload == 1 ? true : false);
		user.setLogin(isLogin == 1 ? true : false);
		user.setServerUrl(serverURL);
		user.setSchoolID(schoolID);
		user.setClassID(classID);
		user.setProvinceID(provinceID);
		user.setCityID(cityID);
		user.setAreaID(areaID);

		return user;
	}
	
	/**
	 * True when a row with this userID exists.
	 */
	public boolean isUserExist(int userID) {
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER, null,
					"userID=?", new String[] { String.valueOf(userID) }, null,
					null, null);
			return cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Prefers the row flagged isLogin=1; when there is none it falls back to the first User row of
	 * any kind, so a logged-out user can still be returned. Null only when the User table is
	 * empty.
	 */
	public User getUserIfExist() {
		User user = null;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER, null, "isLogin=?",
					new String[] {"1"}, null, null, null);
			// The first cursor is closed before being replaced, since the finally block only sees
			// the last one assigned.
			if(cursor==null||(cursor.getCount()==0)){
				if(cursor!=null){
					cursor.close();
				}
				cursor = select(Tables.TABLE_USER, null, null,
						null, null, null, null);
			}
			
			if (cursor.moveToFirst()) {
				user = getUserFromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return user;
	}

	/**
	 * Overwrites every mapped User column for this userID with the values given, without the merge
	 * that saveUser applies.
	 */
	public void updateUser(User user) {
		ContentValues contentValues = setContentValueForUser(user, true);
		update(Tables.TABLE_USER, contentValues, "userID=?", new String[]{String.valueOf(user.getUserID())});
	}
	
	/**
	 * Inserts with the caller's userID, so a second add for an existing ID fails on the primary
	 * key and insert returns -1.
	 */
	public void addUser(User user) {
		ContentValues contentValues = setContentValueForUser(user, false);
		insert(Tables.TABLE_USER, contentValues);
	}
	
	/**
	 * Upsert keyed by userID. For an existing row each counter that is zero in the incoming User
	 * takes the stored value, since adding the incoming zero leaves it unchanged. Example: stored
	 * sharedCount 3 and incoming 0 writes 3; incoming 2 writes 2.
	 */
	public void saveUser(User user) {
		Cursor cursor = select(Tables.TABLE_USER, null, "userID=?",
				new String[] { String.valueOf(user.getUserID()) }, null, null, null);
		if (cursor.moveToFirst()) {
			//use db info
			if(user.getHotPointCount()==0){
				user.setHotPointCount(cursor.getInt(cursor.getColumnIndex("hotPointCount")));
			}
			if(user.getOnLineCount()==0){
				user.setOnLineCount(cursor.getInt(cursor.getColumnIndex("onLineCount")));
			}
			if(user.getOffLineCount()==0){
				user.setOffLineCount(cursor.getInt(cursor.getColumnIndex("offLineCount"))+user.getOffLineCount());
			}
			if(user.getSharedCount()==0){
				user.setSharedCount(cursor.getInt(cursor.getColumnIndex("sharedCount"))+user.getSharedCount());
			}
			if(user.getPassKid()==0){
				user.setPassKid((cursor.getInt(cursor.getColumnIndex("passKid"))+user.getPassKid()));
			}
			// isNeedUpload comes from the stored row whatever the incoming User holds, so saveUser
			// cannot change that flag for an existing user.
			user.setNeedUpload(cursor.getInt(cursor.getColumnIndex("isNeedUpload"))==1);
			
			updateUser(user);
		} else {
			addUser(user);
		}

		cursor.close();
	}
	
	/**
	 * Updates only the profile subset for this userID; other columns are untouched.
	 */
	public void updateRequestUserInfo(User user) {
		ContentValues contentValues = setContentValueForRequestUser(user);
		update(Tables.TABLE_USER, contentValues, "userID=?", new String[]{String.valueOf(user.getUserID())});
	}
	
	/**
	 * Applies to every row with isLogin=1; when nobody is logged in nothing changes.
	 */
	public void updateUserName(String userName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", userName);
		update(Tables.TABLE_USER, contentValues, "isLogin=?", new String[]{"1"});
	}

	/**
	 * Same rule as updateUserName: only rows flagged as logged in get the new psw value.
	 */
	public void updateUserPassword(String password) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("psw", password);
		update(Tables.TABLE_USER, contentValues, "isLogin=?", new String[]{"1"});
	}
	
	/**
	 * Reads column 0 because the projection holds only userID. Returns 0 when nobody is logged in,
	 * or the first match if several rows are flagged.
	 */
	public int getLoginUserID() {
		Cursor cursor = null;
		int userID = 0;

		try{
			cursor = select(Tables.TABLE_USER, new String[]{"userID"},
					"isLogin=?", new String[] {"1"}, null, null, null);
			if (cursor.moveToFirst()) {
				userID = cursor.getInt(0);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return userID;
	}
	
	/**
	 * Returns the first logged-in row's accountType, or 0 when nobody is logged in.
	 */
	public int getLoginAccountType(){
		Cursor cursor = null;
		try{
			cursor = select(Tables.TABLE_USER, new String[]{"accountType"}, "isLogin=?", new String[]{"1"}, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
			
		}finally{
			cursor.close();
		}
		return 0;
	}
	
	/**
	 * Returns the logged-in user's name, or null when nobody is logged in.
	 */
	public String getLoginUserName() {
		Cursor cursor = null;
		String name = null;

		try {
			cursor = select(Tables.TABLE_USER, new String[]{"name"},
					"isLogin=?", new String[] {"1"}, null, null, null);
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return name;
	}
	
	/**
	 * Returns the logged-in user's classID, or null when nobody is logged in.
	 */
	public String getLoginUserClassID() {
		Cursor cursor = null;
		String classID = null;

		try {
			cursor = select(Tables.TABLE_USER, new String[]{"classID"},
					"isLogin=?", new String[] {"1"}, null, null, null);
			if (cursor.moveToFirst()) {
				classID = cursor.getString(cursor.getColumnIndex("classID"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return classID;
	}

	/**
	 * Clears the flag on every logged-in row but keeps the rows, so getUserIfExist can still fall
	 * back to them.
	 */
	public void logout() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("isLogin", 0);
		update(Tables.TABLE_USER, contentValues, "isLogin=?", new String[]{"1"});
	}
	
	/**
	 * userID and authUserID are written only on insert, because updates match on userID together
	 * with accountType and keep both key values.
	 */
	private ContentValues setContentValueForAuthUser(AuthUser authUser, boolean isUpdated){
		ContentValues contentValues = new ContentValues();	
		
		if(!isUpdated){
			contentValues.put("userID", authUser.getUserID());
			contentValues.put("authUserID", authUser.getAuthUserID()); 
		}

		contentValues.put("name", authUser.getName());
		contentValues.put("account", authUser.getAccount());
		contentValues.put("psw", authUser.getPsw());
		contentValues.put("accountType", authUser.getAccountType());
		contentValues.put("gender", authUser.getGender());
		contentValues.put("imgPath", authUser.getImagePath());
		contentValues.put("isAuthorized", authUser.isAuthorized() ? 1 : 0);
		contentValues.put("serverURL", authUser.getServerUrl());

		return contentValues;
	}
	
	private void addAuthUser(AuthUser authUser) {
		ContentValues contentValues = setContentValueForAuthUser(authUser, false);
		insert(Tables.TABLE_AUTH_USER, contentValues);
	}

	/**
	 * Rewrites the rows that match both userID and accountType.
	 */
	private void updateAuthUser(AuthUser authUser){
		ContentValues contentValues = setContentValueForAuthUser(authUser, true);
		update(Tables.TABLE_AUTH_USER, contentValues, "userID=? AND accountType=?",
				new String[]{String.valueOf(authUser.getUserID()), String.valueOf(authUser.getAccountType())});
	}
	
	/**
	 * Upsert keyed on the pair userID and accountType; the table itself does not enforce that pair
	 * to be unique, so this check is what keeps one row per pair.
	 */
	public void saveAuthUser(AuthUser authUser) {
		Cursor cursor = null;

		try {
			cursor = select(Tables.TABLE_AUTH_USER, null, "userID=? AND accountType=?",
					new String[] { String.valueOf(authUser.getUserID()), String.valueOf(authUser.getAccountType())},
					null, null, null);
			if (cursor.getCount()>0) {
				updateAuthUser(authUser);
			}else{
				addAuthUser(authUser);
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}		
	}
	
	/**
	 * Removes the user's authorised rows for every account type.
	 */
	public void removeAuthUser(int userID) {
		delete(Tables.TABLE_AUTH_USER, "userID=?", new String[] { String.valueOf(userID) });
	}
	
	/**
	 * The first argument is matched against the userID column, not authUserID, and only the one
	 * account type is removed.
	 */
	public void removeAuthPress(int authUserID, int accountType) {
		delete(Tables.TABLE_AUTH_USER, "userID=? AND accountType=?",
				new String[] { String.valueOf(authUserID), String.valueOf(accountType) });
	}
	
	/**
	 * True only when a row for the pair has isAuthorized=1; a stored row with 0 counts as not
	 * authorised.
	 */
	public boolean isUserAuthorized(int userID, int accountType) {
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_AUTH_USER, null, "userID=? AND accountType=? AND isAuthorized=1",
					new String[] { String.valueOf(userID) , String.valueOf(accountType)}, null, null, null);
			return cursor.getCount()>0;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Plain insert with no key check; saveCacheProgress is the path that avoids duplicate guid and
	 * url pairs.
	 */
	public void addCacheProgress(CacheProgress cache){
		ContentValues contentValues = new ContentValues();
		contentValues.put("url", cache.getUrl());
		contentValues.put("progress", cache.getProgress());
		contentValues.put("guid", cache.getGuid());
		
		insert(Tables.TABLE_CACHE_PROGRESS, contentValues);
	}
	
	/**
	 * Sets progress on the rows matching both guid and url.
	 */
	public void updateCacheProgress(String guid, String url, long progress){
		ContentValues contentValues = new ContentValues();
		contentValues.put("progress", progress);
		
		update(Tables.TABLE_CACHE_PROGRESS, contentValues, "guid=? AND url=?", new String[]{guid, url});
	}
	
	/**
	 * Upsert on guid plus url: an existing pair has its progress replaced, otherwise a new row is
	 * added.
	 */
	public void saveCacheProgress(String guid, String url, long progress){
		Cursor cursor = select(Tables.TABLE_CACHE_PROGRESS, null, "guid=? AND url=?", new String[]{guid, url}, null, null, null);
		if(cursor.getCount()>0){
			updateCacheProgress(guid, url, progress);
		}
		else{
			CacheProgress cache = new CacheProgress();
			cache.setGuid(guid);
			cache.setUrl(url);
			cache.setProgress(progress);
			
			addCacheProgress(cache);
		}
		
		cursor.close();
	}
	
	/**
	 * Looks up by url alone and returns the first match's progress. A missing url and a stored 0
	 * both return 0.
	 */
	public long getCacheProgress(String url){
		Cursor cursor = null;
		try{
			cursor = select(Tables.TABLE_CACHE_PROGRESS, new String[]{"progress"}, "url=?", new String[]{url}, null, null, null);
			if(cursor.moveToFirst()){
				return cursor.getLong(0);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * Returns every url and progress stored for the guid, or null rather than an empty list when
	 * there are none.
	 */
	public List<CacheProgress> getCaches(String guid){
		List<CacheProgress> list = null;
		Cursor cursor = select(Tables.TABLE_CACHE_PROGRESS, null, "guid=?", new String[]{guid}, null, null, null);
		if(cursor.moveToFirst()){
			do{
				String url = cursor.getString(cursor.getColumnIndex("url"));
				long progress = cursor.getLong(cursor.getColumnIndex("progress"));
				
				CacheProgress c = new CacheProgress();
				c.setGuid(guid);
				c.setUrl(url);
				c.setProgress(progress);
				
				if(list == null){
					list = new ArrayList<CacheProgress>();
				}
				list.add(c);
			}while(cursor.moveToNext());		
		}
		
		cursor.close();
		return list;
	}
	
	/**
	 * Removes all cache rows for the guid, whatever their url.
	 */
	public void deleteCacheProgress(String guid){
		delete(Tables.TABLE_CACHE_PROGRESS, "guid=?", new String[]{guid});
	}

	/**
	 * True as soon as one unread Inbox row exists for this user.
	 */
	public boolean checkNoRead(String userID){
		Cursor cursor = null;
		try{
			cursor = select(Tables.TABLE_INBOX, null, "hasRead=? AND userID=?", new String[]{String.valueOf(HAS_NOT_READ), userID}, null, null, null);
			return cursor.moveToFirst();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	/**
	 * True when any User row is flagged isLogin=1; both paths close the cursor before returning.
	 */
	public boolean checkAnyoneLogin(){
		Cursor cursor = select(Tables.TABLE_USER, null, "isLogin=?", new String[]{"1"}, null, null, null);
		if(cursor.moveToFirst()){
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
    /**
     * Inserts each message into TABLE_NAME using Inbox column names, marked unread and not
     * collected and tagged with userID. One ContentValues is reused, and every key is set again on
     * each pass, so no value carries over between rows. There is no duplicate check on msgID.
     * Returns 1 whatever the list size or insert results.
     */
    public long saveMessage(String TABLE_NAME,List<Message> messages,int userID) {
    	SQLiteDatabase mWritableDatabase = getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < messages.size(); i++) {
			values.put("msgID", messages.get(i).getMessageID());
			values.put("msgTitle", messages.get(i).getMessageTitle());
			values.put("msgURL", messages.get(i).getMessageUrl());
			values.put("isImportant", messages.get(i).getIsimportant());
			values.put("msgPraise", messages.get(i).getMessagePraise());
			values.put("msgThumbImg", messages.get(i).getMessageThumbImg());
			// The server's date string becomes epoch milliseconds through changeToLong; an
			// unparseable date is stored as 0.
			values.put("createTime", changeToLong(messages.get(i).getCreateDate()));
			values.put("createName", messages.get(i).getCreaterName());
			values.put("createrType", messages.get(i).getCreaterType());
			values.put("hasRead", HAS_NOT_READ);
			values.put("userID", userID);
			values.put("hasCollected", HAS_NOT_COLLECTED);
			mWritableDatabase.insert(TABLE_NAME, null, values);
		}
		
		return 1;
    }
    
    /**
     * Returns the user's messages newest first, with display dates from getSuitTime; an empty list
     * when there are none.
     */
    public List<Message> selectMessages(String TABLE_NAME,int userID) {
        List<Message> list=new ArrayList<Message>();  
    
        Cursor cursor = select(TABLE_NAME, null, "userID=?",new String[]{String.valueOf(userID)}, null, null, "createTime desc");
        if (cursor.moveToFirst()) {
        
              do{  
                	Message message=new Message();
	            	message.setMessageID(cursor.getString(cursor.getColumnIndex("msgID")));
            		message.setMessageThumbImg(cursor.getString(cursor.getColumnIndex("msgThumbImg")));
            		message.setCreaterName(cursor.getString(cursor.getColumnIndex("createName")));
            		message.setCreaterType(cursor.getString(cursor.getColumnIndex("createrType")));
            		message.setMessageTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
            		message.setMessageUrl(cursor.getString(cursor.getColumnIndex("msgURL")));
            		message.setCreateDate(getSuitTime(cursor.getLong(cursor.getColumnIndex("createTime"))));
            		message.setHasread(cursor.getInt(cursor.getColumnIndex("hasRead")));
            		message.setIsimportant(cursor.getInt(cursor.getColumnIndex("isImportant")));
            		list.add(message);  
	                
                }while(cursor.moveToNext());
        }
        cursor.close(); 

        return list;
    }
    /**
     * Matches on msgID across all users, with the int converted to text for the VARCHAR column,
     * and formats dates in full through getTimeForCollection.
     */
    public List<Message> selectMessagesForCollection(String TABLE_NAME,int msgID) {
        List<Message> list=new ArrayList<Message>();  
    
        Cursor cursor = select(TABLE_NAME, null, "msgID=?",new String[]{String.valueOf(msgID)}, null, null, "createTime desc");
        if (cursor.moveToFirst()) {
        
              do{  
                	Message message=new Message();
	            	message.setMessageID(cursor.getString(cursor.getColumnIndex("msgID")));
            		message.setMessageThumbImg(cursor.getString(cursor.getColumnIndex("msgThumbImg")));
            		message.setCreaterName(cursor.getString(cursor.getColumnIndex("createName")));
            		message.setCreaterType(cursor.getString(cursor.getColumnIndex("createrType")));
            		message.setMessageTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
            		message.setMessageUrl(cursor.getString(cursor.getColumnIndex("msgURL")));
            		message.setCreateDate(getTimeForCollection(cursor.getLong(cursor.getColumnIndex("createTime"))));
            		message.setHasread(cursor.getInt(cursor.getColumnIndex("hasRead")));
            		message.setIsimportant(cursor.getInt(cursor.getColumnIndex("isImportant")));
            		list.add(message);  
	                
                }while(cursor.moveToNext());
        }
        cursor.close(); 
        return list;
    }
    /**
     * Same lookup against the sent-message columns: matched on MessageSendID across all users,
     * newest first, full timestamps.
     */
    public List<MyMessage> selectMyMessagesForCollection(String TABLE_NAME,int msgID) {
        List<MyMessage> list=new ArrayList<MyMessage>();  
    
        Cursor cursor = select(TABLE_NAME, null, "MessageSendID=?",new String[]{String.valueOf(msgID)}, null, null, "CreateDate desc");
        if (cursor.moveToFirst()) {
        
              do{  
                	MyMessage message=new MyMessage();
	                message.setMyMessageID(cursor.getString(cursor.getColumnIndex("MessageSendID")));
	                message.setMessageThumbImg(cursor.getString(cursor.getColumnIndex("MessageThumbImg")));
	                message.setMyMessageCreatePeople(cursor.getString(cursor.getColumnIndex("CreaterName")));
	                message.setMyMessageCreateType(cursor.getString(cursor.getColumnIndex("CreaterType")));
	                message.setMyMessageTitle(cursor.getString(cursor.getColumnIndex("MessageSendTitle")));
	                message.setMyMessageUrl(cursor.getString(cursor.getColumnIndex("MessageSendUrl")));
	            	message.setMyCreateTime(getTimeForCollection(cursor.getLong(cursor.getColumnIndex("CreateDate"))));
	                message.setMyIsimportant(cursor.getString(cursor.getColumnIndex("Isimportant")));
	                message.setMyNeedFeedBack(cursor.getString(cursor.getColumnIndex("MessageNeedFeedBack")));
	            	message.setMyUp(cursor.getString(cursor.getColumnIndex("MessageSendUp")));
	            	message.setMyDown(cursor.getString(cursor.getColumnIndex("MessageSendDown")));
            		message.setHascollected(cursor.getInt(cursor.getColumnIndex("hasCollected")));
            		message.setUnreadNum(cursor.getInt(cursor.getColumnIndex("UnReadNum")));
            		list.add(message);  
	                
                }while(cursor.moveToNext());
        }
        cursor.close(); 

        return list;

    }
    /**
     * args must hold exactly one value for the msgID placeholder; matching rows of every user are
     * deleted.
     */
    public int deleteMessage(String[] args) {  
    	return getWritableDatabase().delete(Tables.TABLE_INBOX, "msgID=?", args);
    }
   /**
    * Marks every Inbox row with this msgID as read, whichever user it belongs to.
    */
   public void updateHasRead(Message message){
	   SQLiteDatabase mWritableDatabase = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("hasRead", HAS_READ);
		mWritableDatabase.update(Tables.TABLE_INBOX, values, "msgID=?",
				new String[] { message.getMessageID() });
   }
   
   /**
    * Sets hasCollected on every Inbox row with this msgID, across users.
    */
   public void updateHasCollected(Message message){
	   SQLiteDatabase mWritableDatabase = getWritableDatabase();
	   ContentValues values = new ContentValues();
	   values.put("hasCollected", HAS_COLLECTED);
	   mWritableDatabase.update(Tables.TABLE_INBOX, values,"msgID=?",new String[] { message.getMessageID() });
   }
   
   /**
    * Clears hasCollected on every Inbox row with this msgID.
    */
   public void updateHasNotCollected(Message message){
	   SQLiteDatabase mWritableDatabase = getWritableDatabase();
	   ContentValues values = new ContentValues();
	   values.put("hasCollected", HAS_NOT_COLLECTED);
	   mWritableDatabase.update(Tables.TABLE_INBOX, values,"msgID=?",new String[] { message.getMessageID() });
   }
   
   /**
    * Sets hasCollected on every SendMessage row with this MessageSendID.
    */
   public void updateHasCollectedSent(MyMessage message){
	   SQLiteDatabase mWritableDatabase = getWritableDatabase();
	   ContentValues values = new ContentValues();
	   values.put("hasCollected", HAS_COLLECTED);
	   mWritableDatabase.update(Tables.TABLE_SEND_MESSAGE, values,"MessageSendID=?",new String[] { message.getMyMessageID() });
   }
   
   /**
    * Clears hasCollected on every SendMessage row with this MessageSendID.
    */
   public void updateHasNotCollectedSent(MyMessage message){
	   SQLiteDatabase mWritableDatabase = getWritableDatabase();
	   ContentValues values = new ContentValues();
	   values.put("hasCollected", HAS_NOT_COLLECTED);
	   mWritableDatabase.update(Tables.TABLE_SEND_MESSAGE, values,"MessageSendID=?",new String[] { message.getMyMessageID() });
   }
   /**
    * Chooses a pattern by string length: longer than 11 uses date and time, 8 to 10 uses date
    * only, and anything else, including exactly 11, uses HH:mm. Example: a 19-character date-time
    * takes the first pattern, a 10-character date the second, and "14:30" the third. A parse
    * failure leaves 0, and a null argument throws NullPointerException.
    */
   private long changeToLong(String CreateDate) {
		long CreateLongDate = 0;
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
		
		if (CreateDate.length() > 11) {
			try {
				CreateLongDate = format1.parse(CreateDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if(CreateDate.length()<11&&CreateDate.length()>7){
			try {
				CreateLongDate = format2.parse(CreateDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				// A time-only string parses to that time on the epoch day in the default time
				// zone, so it sorts before any dated message.
				CreateLongDate = format3.parse(CreateDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return CreateLongDate;
	}
   
	// shows the date for times before today, otherwise only the time of day
	private String getSuitTime(long CreateDate) {
		String createDate = null;
		Date date1 = new Date();
		Date date2 = new Date(CreateDate);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
		try {
			// Formatting today and parsing it back drops the time of day, giving local midnight at
			// the start of today.
			long currentDate = format1.parse(format1.format(date1)).getTime();
			long uploadDate = CreateDate;
			// Times at or before that midnight show the date; later times, including future ones,
			// show HH:mm. Example: a message from this morning at 09:05 shows 09:05, while one
			// from yesterday evening shows its yyyy-MM-dd date. A stored 0 from a failed parse
			// shows the epoch date.
			if ((currentDate - uploadDate) >= 0) {
				createDate = format1.format(date2);
			} else {
				createDate = format2.format(date2);

			}
		} catch (ParseException e) {
			// The parse reads a string formatted one line earlier with the same pattern, so the
			// null result is reached only if that round trip throws.
			e.printStackTrace();
		}
		return createDate;
	}
	
	/**
	 * Always shows the full local date and time, with no special case for today.
	 */
	private String getTimeForCollection(long CreateDate) {
		String createDate = null;
		Date date2 = new Date(CreateDate);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 createDate = format1.format(date2);
		return createDate;
	}
	
	/**
	 * Inserts each message with SendMessage column names, not collected, tagged with userID.
	 * Returns the last insert's row id, -1 if that insert failed, or 1 when the list is empty.
	 */
	public long saveSendMessage(String TABLE_NAME,List<MyMessage> messages,String userID) {
    	SQLiteDatabase mWritableDatabase = getWritableDatabase();
		ContentValues values = new ContentValues();
		long ID = 1;
		for (int i = 0; i < messages.size(); i++) {
			values.put("MessageSendID", messages.get(i).getMyMessageID());
			values.put("MessageSendTitle", messages.get(i).getMyMessageTitle());
			values.put("MessageSendUrl", messages.get(i).getMyMessageUrl());
			values.put("Isimportant",messages.get(i).getMyIsimportant());
			values.put("MessageSendUp", messages.get(i).getMyUp());
			values.put("MessageSendDown", messages.get(i).getMyDown());
			values.put("MessageThumbImg", messages.get(i).getMessageThumbImg());
			values.put("MessageNeedFeedBack", messages.get(i).getMyNeedFeedBack());
			values.put("CreateDate", changeToLong(messages.get(i).getMyCreateTime()));
			values.put("CreaterName", messages.get(i).getMyMessageCreatePeople());
			values.put("CreaterType", messages.get(i).getMyMessageCreateType());
			values.put("UnReadNum", messages.get(i).getUnreadNum());
			values.put("userID", userID);
			values.put("hasCollected", HAS_NOT_COLLECTED);
		    ID=mWritableDatabase.insert(TABLE_NAME, null, values);
		}
		
		return ID;
    }
	
		/**
		 * Writes to the CollectMessage table whatever table the caller uses elsewhere; the return
		 * follows the same rule as saveSendMessage.
		 */
		public long saveCollectMessage(List<CollectMessage> messages,String userID) {
	    	SQLiteDatabase mWritableDatabase = getWritableDatabase();
			ContentValues values = new ContentValues();
			long ID = 1;
			for (int i = 0; i < messages.size(); i++) {
				values.put("MessageCollectID", messages.get(i).getCollectMessageID());
				values.put("MessageCollectTitle", messages.get(i).getCollectMessageTitle());
				values.put("MessageCollectUrl", messages.get(i).getCollectMessageUrl());
				values.put("Isimportant",messages.get(i).getCollectIsimportant());
				values.put("MessageCollectUp", messages.get(i).getCollectUp());
				values.put("MessageCollectDown", messages.get(i).getCollectDown());
				values.put("MessageThumbImg", messages.get(i).getMessageThumbImg());
				values.put("MessageNeedFeedBack", messages.get(i).getCollectNeedFeedBack());
				values.put("CreateDate", changeToLong(messages.get(i).getCollectCreateTime()));
				values.put("CreaterName", messages.get(i).getCollectCreateName());
				values.put("CreaterType", messages.get(i).getCollectCreateType());
				values.put("userID", userID);
				values.put("UnReadNum", messages.get(i).getCollectMsgUnreadNum());
				values.put("MessageType", messages.get(i).getCollectMsgType());
			    ID=mWritableDatabase.insert(Tables.TABLE_COLLECT_MESSAGE, null, values);
			}
			
			return ID;
	    }
		
		/**
		 * args holds one MessageCollectID; matching rows of all users are removed.
		 */
		public int deleteCollection(String[] args) {  
	    	return getWritableDatabase().delete(Tables.TABLE_COLLECT_MESSAGE, "MessageCollectID=?", args);
		}
		/**
		 * args holds one MessageSendID; matching rows of all users are removed.
		 */
		public int deleteSentMessage(String[] args) {  
	    	return getWritableDatabase().delete(Tables.TABLE_SEND_MESSAGE, "MessageSendID=?", args);
		}
		
		//本地删除，只存被删除消息的ID
		public  int  deleteSentMessageLocal(String msgID,String userID)
		{
			// Adds a SendDelete record for the user and leaves SendMessage untouched.
			// Integer.parseInt throws NumberFormatException for a non-numeric userID. Returns the
			// new row id cast to int, -1 on failure.
			SQLiteDatabase mWritableDatabase = getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("msgID", msgID);
			values.put("userID",Integer.parseInt(userID));
			return (int) mWritableDatabase.insert(Tables.TABLE_SEND_DELETED, null, values);
		}
		//查询存入的删除的id号
		public List<String> selectDeleteMsg(String userID){
			 // Lists every msgID recorded for the user in storage order, duplicates included; an
			 // empty list when none.
			 SQLiteDatabase readableDatabase = getReadableDatabase();
			 List<String> list=new ArrayList<String>(); 
			 Cursor cursor= readableDatabase.query(Tables.TABLE_SEND_DELETED, null, "userID=?", new String[]{String.valueOf(userID)}, null, null, null);
			 if(cursor.moveToFirst()){
				 do{
					 String msgID=new String();
					 msgID=cursor.getString(cursor.getColumnIndex("msgID"));
					 list.add(msgID);
						
				 }while(cursor.moveToNext());
			 }
			 cursor.close();
			return list;
		}
		
	    /**
	     * Returns the user's collected messages newest first, with display dates from getSuitTime;
	     * an empty list when there are none.
	     */
	    public List<CollectMessage> selectCollectMessages(String TABLE_NAME,String userID) {
		    SQLiteDatabase readableDatabase = getReadableDatabase();
	        List<CollectMessage> list=new ArrayList<CollectMessage>();  
	    
	        Cursor cursor = readableDatabase.query(TABLE_NAME, null, "userID=?",new String[]{String.valueOf(userID)}, null, null, "CreateDate desc");
	        if (cursor.moveToFirst()) {
	        
	              do{  
	                  	CollectMessage message=new CollectMessage();
		                message.setCollectMessageID(cursor.getString(cursor.getColumnIndex("MessageCollectID")));
		                message.setMessageThumbImg(cursor.getString(cursor.getColumnIndex("MessageThumbImg")));
		                message.setCollectCreateName(cursor.getString(cursor.getColumnIndex("CreaterName")));
		                message.setCollectCreateType(cursor.getString(cursor.getColumnIndex("CreaterType")));
		                message.setCollectMessageTitle(cursor.getString(cursor.getColumnIndex("MessageCollectTitle")));
		                message.setCollectMessageUrl(cursor.getString(cursor.getColumnIndex("MessageCollectUrl")));
		            	message.setCollectCreateTime(getSuitTime(cursor.getLong(cursor.getColumnIndex("CreateDate"))));
		                message.setCollectIsimportant(cursor.getString(cursor.getColumnIndex("Isimportant")));
		                message.setCollectNeedFeedBack(cursor.getString(cursor.getColumnIndex("MessageNeedFeedBack")));
		            	message.setCollectUp(cursor.getString(cursor.getColumnIndex("MessageCollectUp")));
		            	message.setCollectDown(cursor.getString(cursor.getColumnIndex("MessageCollectDown")));
	                	message.setCollectMsgUnreadNum(cursor.getInt(cursor.getColumnIndex("UnReadNum")));	
	                	message.setCollectMsgType(cursor.getString(cursor.getColumnIndex("MessageType")));
	                
	            		list.add(message);  
		                
	                }while(cursor.moveToNext());
	        }
	        cursor.close(); 

	        return list;
	    }
	    /**
	     * Returns the user's sent messages newest first, with display dates from getSuitTime; an
	     * empty list when there are none.
	     */
	    public List<MyMessage> selectMyMessages(String TABLE_NAME,String userID) {
		    SQLiteDatabase readableDatabase = getReadableDatabase();
	        List<MyMessage> list=new ArrayList<MyMessage>();  
	    
	        Cursor cursor = readableDatabase.query(TABLE_NAME, null, "userID=?",new String[]{String.valueOf(userID)}, null, null, "CreateDate desc");
	        if (cursor.moveToFirst()) {
	        
	              do{  
	                	MyMessage message=new MyMessage();
		                message.setMyMessageID(cursor.getString(cursor.getColumnIndex("MessageSendID")));
		                message.setMessageThumbImg(cursor.getString(cursor.getColumnIndex("MessageThumbImg")));
		                message.setMyMessageCreatePeople(cursor.getString(cursor.getColumnIndex("CreaterName")));
		                message.setMyMessageCreateType(cursor.getString(cursor.getColumnIndex("CreaterType")));
		                message.setMyMessageTitle(cursor.getString(cursor.getColumnIndex("MessageSendTitle")));
		                message.setMyMessageUrl(cursor.getString(cursor.getColumnIndex("MessageSendUrl")));
		            	message.setMyCreateTime(getSuitTime(cursor.getLong(cursor.getColumnIndex("CreateDate"))));
		                message.setMyIsimportant(cursor.getString(cursor.getColumnIndex("Isimportant")));
		                message.setMyNeedFeedBack(cursor.getString(cursor.getColumnIndex("MessageNeedFeedBack")));
		            	message.setMyUp(cursor.getString(cursor.getColumnIndex("MessageSendUp")));
		            	message.setMyDown(cursor.getString(cursor.getColumnIndex("MessageSendDown")));
	            		message.setHascollected(cursor.getInt(cursor.getColumnIndex("hasCollected")));
	            		message.setUnreadNum(cursor.getInt(cursor.getColumnIndex("UnReadNum")));
	            		list.add(message);  
		                
	                }while(cursor.moveToNext());
	        }
	        cursor.close(); 

	        return list;
	    } 
	    
	    /**
	     * args holds one userID; all of that user's sent-message rows are removed.
	     */
	    public int deleteAllSentMessage(String[] args) {  
	    	return getWritableDatabase().delete(Tables.TABLE_SEND_MESSAGE, "userID=?", args);
	    }
	    //删除存放发送中消息的数据库
	    public int deleteSendingMessage(String[] args) {  
	    	// args holds one msgID; every SendingMessage row with that ID is removed.
	    	return getWritableDatabase().delete(Tables.TABLE_SENDING_MSG, "msgID=?", args);
	    }
	    //保存正在发送的消息数据库
	    public long saveSendingMessage(SendingMsg message) {  
	       // msgResend is not written, so new rows take the column default ''.
	       SQLiteDatabase mWritableDatabase = getWritableDatabase();
	       ContentValues values = new ContentValues();
	       values.put("msgID", message.getSendingMsgID());
	       values.put("msgTitle", message.getSendingMsgTitle());
	       return  mWritableDatabase.insert(Tables.TABLE_SENDING_MSG, null, values);
		}
	    //查询正在发送的消息数据库
	    public List<SendingMsg> selectSendingMessage(String userID) {  
	       SQLiteDatabase readableDatabase = getReadableDatabase();
		   List<SendingMsg> list=new ArrayList<SendingMsg>(); 
		   // No selection is applied, so every row in SendingMessage is returned in storage order.
		   Cursor cursor= readableDatabase.query(Tables.TABLE_SENDING_MSG, null, null, null, null, null, null);
		   if(cursor.moveToFirst()){
			do{
				SendingMsg message=new SendingMsg();
				message.setSendingMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
				message.setSendingMsgTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
				list.add(message);
				}while(cursor.moveToNext());
			 }
			 cursor.close();
			return list;
		}
	    //删除所有正在发送消息数据库
	    public int deleteAllSendingMessage() {  
	    	// A null whereClause empties the SendingMessage table.
	    	return getWritableDatabase().delete(Tables.TABLE_SENDING_MSG, null, null);
	    }
	    
	    
}
