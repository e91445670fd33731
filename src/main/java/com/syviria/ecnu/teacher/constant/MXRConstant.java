/*
 * Holds the app-wide constants shared by the rest of the program. These include file-system paths
 * under the external storage directory, key strings for JSON, XML nodes, intents and preferences,
 * integer message and request codes, and enums for states and types. The path constants are built
 * by string concatenation when the class initializes and then stay fixed for the process. The only
 * mutable state is the two static booleans exist and isFinish and the fields of ClassTheme, which
 * any code can read or reassign.
 */
package com.syviria.ecnu.teacher.constant;

import android.os.Environment;

import java.io.File;

public class MXRConstant {
	public static final String TAG = "EcnuTeacherBook";
	/**
	 * Resolved once at class initialization from Environment.getExternalStorageDirectory(), so it
	 * does not follow a later change of storage location. It ends with a separator, so names
	 * appended to it need no leading separator, as SHARED_PICTURE and SCHEDULE_PATH show.
	 */
	public static final String APP_ROOT_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "EcnuTeacherBook"
			+ File.separator;
	/**
	 * Repeats the same root folder name instead of building on APP_ROOT_PATH, so renaming the root
	 * folder means editing both constants; the result ends with a separator.
	 */
	public static final String APP_TEMPORARY_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "EcnuTeacherBook"
			+ File.separator + "temporary" + File.separator;
	public static final String RESOURCE_FOLDER = "files";
	public static final String STORE_BOOK = "storeBook";
	/**
	 * The leading slash means this is meant to follow a directory path that has no trailing
	 * separator.
	 */
	public static final String XML_PATH = "/others/config.xml";// 配置文件路径
	public static final String JSON_POSTFIX = ".json";
	public static final String AVATAR_PATH = APP_ROOT_PATH + File.separator
			+ "avatar.png";
	public static final String SHARE_CONTENT_HTML = "http://www.vendor.example:2632/Pages/BookShare.html";
	public static final String SHARE_CONTENT = "快来安装梦想点读书体验增强现实的惊喜吧！";
	public static final String SHARE_TITLE = "美慧树课堂";
	public static final String SHAREDPREFERENCES_NAME = "ecnu";
	public static final String MXR_CORP_NAME = "示例公司";
	public static final String MXR_WEBSITE = "http://www.vendor.example";
	public static final String DECLARE_WEBSITE = "http://www.vendor.example:2632/Pages/shengming.html";
	public static final String NO_MEDIA_NAME = ".nomedia";
	/**
	 * PHOTOS_NAME through SCREEN_SHOT_NAME begin with File.separator and have none at the end, so
	 * they go after a directory path without a trailing separator, unlike the APP_ROOT_PATH-based
	 * names below.
	 */
	public static final String PHOTOS_NAME = File.separator + "photos";
	public static final String MARKERS_NAME = File.separator + "markers";
	public static final String EDIT_NAME = File.separator + "edit";
	public static final String UGC_EDIT_NAME = File.separator + "ugcEdit";
	public static final String SCREEN_SHOT_NAME = File.separator + "screenShot";// 保存截屏
	/**
	 * A full file path directly under the root folder; no separator is added because APP_ROOT_PATH
	 * already ends with one.
	 */
	public static final String SHARED_PICTURE = APP_ROOT_PATH
			+ "sharePicture.jpg";
	public static final String PHOTO_TAKE_NAME = APP_ROOT_PATH
			+ "photoTake.jpg";
	/**
	 * SCHEDULE_PATH and PHOTO_TAKE_PATH are directories ending with a separator, so a file name
	 * can be concatenated directly.
	 */
	public static final String SCHEDULE_PATH = APP_ROOT_PATH + "schedule"
			+ File.separator;
	public static final String PHOTO_TAKE_PATH = APP_ROOT_PATH + "takePicture"
			+ File.separator;
	public static final String WORD_RECOGNITION = "wordrecognition_Model3.mxr";
	/**
	 * Non-final and static, so exist and isFinish are process-wide mutable state seen by every
	 * caller; exist starts false and isFinish starts true until some code assigns them.
	 */
	public static boolean exist = false;
	public static boolean isFinish = true;
	/**
	 * Shares the value 1001 with DATA_CALL_BACK, so the two cannot both be case labels in one
	 * switch, and a receiver comparing codes cannot tell them apart.
	 */
	public static final int JSON_RSLT_CODE_NO_DATA = 1001;
	public static final int DATA_CALL_BACK = 1001;
	public static final int OLD_DATA_REFRESH = 1002;
	public static final int NEWWORK_2G_3G = 1003;
	public static final int DOWNLOADING_CALL_BACK = 1007;
	public static final int DOWNLOADIN_OK = 1008;// 下载成功

	public static final String COMEFROMRES = "Tacheaching_plan";
	// 更新书架书的状态
	public static final int SHELF_UPDATE_BOOK_STATUS = 1;
	public static final int SHELF_NORMAL_BOOK_STATUS = 0;
	// header
	public static final String HEADER = "Header";
	public static final String MESSAGE_URL = "MessageUrl";
	// body
	public static final String BODY = "Body";
	public static final String ERRCODE = "ErrCode";
	public static final String ERRMSG = "ErrMsg";
	/**
	 * Codes 100 through 112 run consecutively with no gaps or repeats, so a new code in this group
	 * can take 113 without colliding inside the group.
	 */
	public static final int GETMESSAGES = 100;
	public static final int GETSTUDENTLIST = 101;
	public static final int GETTEACHERLIST = 102;
	public static final int SELECTALL = 103;
	public static final int GET_MY_MESSAGES = 104;
	public static final int GET_TMP_CONTENT = 105;
	public static final int GET_NEW_MESSAGES = 106;
	public static final int LOAD_NEW_INFO = 107;
	public static final int NO_NEW_MSG = 108;
	public static final int DELETE_SUC = 109;
	public static final int LOADING_NEW_MSG = 110;
	public static final int LOADING_MSG_CONTENT = 111;
	public static final int NO_MSG = 112;
	public static final int HASREAD = 1;
	public static final int EGG_UNLOCK = 80;// 彩蛋
	public static final int ONE_SHARED = 10;
	// UGC
	public static final String UGC_IMAGE_FILE_NAME = "/images/";
	public static final String UGC_IMAGE_TEMPORARY_FILE_NAME = "/temporary/images/";
	// 消息
	public static final String SHAREPICDATA = "sharePicData";
	public static final String SHAREURL = "shareUrl";
	/**
	 * A String, so it matches text values with equals, not the int HASREAD, even though both read
	 * as 1.
	 */
	public static final String ISIMPORTANT = "1";
	public static final String SHARECONTENT = "shareContent";
	public static final String SHARE_TYPE = "shareType";
	public static final String THEMEID = "themeId";
	/**
	 * A broadcast action string; a receiver registered for it only gets intents whose action
	 * matches this text exactly.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String HAND_DRAW = "handDraw";
	public static final String CUSTOM_BTN = "customBtn";
	public static final int ADD_PIC = 0;
	public static final int ADD_PAGE = 1;
	/**
	 * The three request codes 1, 2 and 7 are distinct from one another.
	 * RESULT_CODE_FOR_PALETTE_BACK also equals 2, which only works because request and result
	 * codes are compared separately.
	 */
	public final static int REQUEST_CODE_FOR_IMAGE = 1;
	public final static int REQUEST_CODE_FOR_VIDEO = 2;
	public final static int REQUEST_CODE_FOR_PALETTE = 7;
	public final static int RESULT_CODE_FOR_PALETTE_BACK = 2;
	public final static int FLING_DISTANCE = 120;
	public final static int ANIM_DURATION = 300;
	public final static int DURATION_TIME = 400;
	public static final String DOC_NAME = "doc";
	public static final String DOCX_NAME = "docx";
	public static final String PPT_NAME = "ppt";
	public static final String PPTX_NAME = "pptx";
	public static final String PDF_NAME = "pdf";
	public static final String EGG_NAME = "egg";
	public static final String BOOK_GUID = "bookGUID";
	public static final String BOOK_NAME = "bookName";
	public static final String BOOK_DESC = "bookDesc";
	public static final String BOOK_ICON_PATH = "bookIconPath";
	public static final String BOOK_ICON_NAME = "bookIcon.png";// 画册封面名称
	public static final String BOOK_THEME_NAME = "bookThemeName";
	public static final String BOOK_CREATE_TIME = "bookCreateTime";
	public static final String BOOK_GRADE_NAME = "bookGradeName";
	public static final String BOOK_SIZE = "bookSize";
	/**
	 * Download states run from -1 to 3 in increasing order, so any numeric comparison between them
	 * relies on this order being kept.
	 */
	public static final int LOADSTATE_NEED_DOWNLOAD = -1;
	public static final int LOADSTATE_WAIT = 0;
	public static final int LOADSTATE_PAUSE = 1;
	public static final int LOADSTATE_LOADING = 2;
	public static final int LOADSTATE_DOWNLOADED = 3;
	public static final int SWIP_LIST_ITEM_ANIM_TIME = 200;
	/**
	 * 屏幕上下滑动敏感度
	 */
	public static final int SCROLL_SENSIBILITY_FOR_MSG_CENTER = 25;
	// 得到布局的位置
	public static final int THEME_SCHEDULE = 1;// 主页面
	public static final int FIELD_SCHEDULE = 2;// 分类页面
	// 账号类型
	public static final String USER_ACCOUNT = "user_account";
	public static final int ACCOUNT_TYPE_ANONYMITY = -1;
	public static final int ACCOUNT_TYPE_MXR = 0;
	public static final int ACCOUNT_TYPE_ECNU = 1;
	public static final String LOG_OUT = "logout";
	/** 篮子里面所装书的总数 **/
	public static final int MAX_OFFLINE_LENGTH = 3;
	/** 用于展示书籍的最大个数 **/
	public static final int MAX_BOOKS_LENGTH = 1000;

	/**
	 * UN_KNOW sits before JPG, MP4 and LINK. Appending a new type keeps existing ordinal() values,
	 * but inserting one earlier shifts them.
	 */
	public enum OFFICE_TYPE {
		PDF, WORD, PPT, UN_KNOW, JPG, MP4, LINK
	}

	public enum AD_TYPE {
		WEBSITE, APP, UN_KNOW
	}

	public enum BOOK_MODE_TYPE {
		NEW_BOOK, OLD_BOOK
	}

	public enum TRACK_MODE_TYPE {
		NFT, TEXT, REGION
	}

	public enum AUDIO_TYPE {
		DEFAULT, CUSTOM, UN_KNOW
	}

	public enum EDIT_TYPE {
		EDIT, UN_EDIT
	}

	public enum READ_TYPE {
		ONLINE, OFFLINE
	}

	/**
	 * The constants share names with the label strings LANGUAGE through MATH further down, except
	 * UN_KNOW, which has no label.
	 */
	public enum FIELD_TYPE {
		HEALTH, SCIENCE, ART, LANGUAGE, SOCIETY, MATH, UN_KNOW
	}

	public enum MESSAGE_CENTER_FRAGMENT_TYPE {
		MESSAGE, MESSAGE_COLLECTION, MESSAGE_RECEIVED, MESSAGE_SEND
	}

	/**
	 * Constant names equal the DE_ACTION_ACTIVITY_* strings near the end, so ACTION_TYPE.valueOf
	 * on one of those strings returns the matching constant and name() gives the string back.
	 * valueOf throws IllegalArgumentException for any other text, including null-free mismatches
	 * in case.
	 */
	public enum ACTION_TYPE {
		DE_ACTION_ACTIVITY_OFFICE, DE_ACTION_ACTIVITY_AUDIO, DE_ACTION_ACTIVITY_IMAGE, DE_ACTION_ACTIVITY_VIDEO, DE_ACTION_ACTIVITY_WEBSITE, UN_KNOW
	}

	/**
	 * Each key is compared against the parsed data exactly, case included, so the spelling here
	 * must match the data; _JSON keys mostly use camelCase while most _NODE names use snake_case.
	 */
	public static final String URL_JSON = "url";
	public static final String TYPE_JSON = "type";
	public static final String BTN_X_JSON = "btn_x";
	public static final String BTN_Y_JSON = "btn_y";
	public static final String SOURCE_JSON = "source";
	public static final String MARK_ID_JSON = "markId";
	public static final String ID_NODE = "id";

	public static final String ACTION_NODE = "action";
	public static final String ACTION_ID_NODE = "action_id";
	public static final String ACTION_ID_JSON = "actionId";
	public static final String IMAGE_ID_NODE = "image_id";
	public static final String AUIDO_ID_NODE = "audio_id";
	public static final String VIDEO_ID_NODE = "video_id";
	public static final String OFFICE_ID_NODE = "office_id";
	public static final String FIELD_ID_NODE = "field_id";

	public static final String ACTION_TYPE_NODE = "action_type";
	public static final String TRAIN_TYPE = "train_type";
	public static final String MARKER_ID_NODE = "marker_id";
	public static final String BOOK_MODE_NODE = "book_mode";
	public static final String BOOK_PAGES_NODE = "book_pages";
	public static final String BOOK_PAGE_NODE = "book_page";
	public static final String MODELS_NODE = "models";
	public static final String MODEL_NODE = "model";
	public static final String VOLUME_NODE = "volume";
	public static final String TEMPLATE_ID_NODE = "template_id";
	public static final String IMAGES_NODE = "images";
	public static final String IMAGE_NODE = "image";
	public static final String LINK_NODE = "link";
	public static final String AUDIOS_NODE = "audios";
	public static final String AUDIO_NODE = "audio";
	public static final String RESOURCES_NODE = "resources";
	public static final String MARKERS_NODE = "markers";
	public static final String MARKER_NODE = "marker";
	public static final String TRACK_MODE_NODE = "track_mode";
	public static final String GUID_NODE = "guid";
	public static final String VIDEOS_NODE = "videos";
	public static final String VIDEO_NODE = "video";
	public static final String STOP_TIME = "stop_time";
	public static final String OFFICES_NODE = "offices";
	public static final String OFFICE_NODE = "office";
	public static final String ACTIVITIES_NODE = "activities";
	public static final String ACTIVITY_NODE = "activity";
	public static final String RESOLUTION_NODE = "resolution";
	public static final String REGION_NODE = "region";
	public static final String FULL_SCREEN_NODE = "full_screen";
	public static final String NAME_NODE = "name";
	public static final String PATH_NODE = "path";
	/**
	 * Holds the same text as PATH_NODE, as FILE_NAME does with NAME_NODE and GUID with GUID_NODE,
	 * so either constant of a pair gives the same lookup.
	 */
	public static final String PATH = "path";
	public static final String NEWPATH = "newpath";
	public static final String FILE_NAME = "name";
	public static final String NEW_FILE_NAME = "new_name";

	public static final String CONFIG_NODE = "config";
	public static final String PARAMETERS_NODE = "parameters";
	public static final String ENVIRONMENT_NODE = "environment";
	public static final String SPLASH_IMAGE_NODE = "splash_image";
	public static final String PAGE_INDEX_NODE = "page_index";
	public static final String LOOP_NODE = "loop";
	public static final String SHOW_ID_NODE = "show_id";
	public static final String PROJECT_NAME_NODE = "project_name";
	public static final String SET_TRAIN_RES_NODE = "set_train_res";
	public static final String BUTTONS_JSON = "btns";
	// 主题

	public static final String NICK_NAME_NODE = "nickname";
	/**
	 * The six label strings pair by name with FIELD_TYPE constants; code mapping one to the other
	 * has no label to return for UN_KNOW.
	 */
	public static final String LANGUAGE = "语言";
	public static final String SOCIETY = "社会";
	public static final String ART = "艺术";
	public static final String HEALTH = "健康";
	public static final String SCIENCE = "科学";
	public static final String MATH = "数学";

	public enum BOOKSTORE_FRAGMENT_TYPE {
		SMALL_CLASS, MIDDLE_CLASS, LARGE_CLASS, UN_KNOW
	}

	public enum HTTP_STATE_TYPE {
		GETTING, FAILURE, SUCCESS, UN_KNOW
	}

	public enum MAIN_FRAGMENT_TYPE {
		BOOKSHELF, BOOKSTORE, BOOKMY, CLASS_SCHEDULE, MESSAGE_CENTER, UN_KNOW
	}

	/**
	 * The fields are public static but not final, so any code can reassign them and every reader
	 * sees the change. The values are numeric strings: 1 to 8 for the named themes, with ALL as
	 * "0" and OTHER as "99" outside that range.
	 */
	public static class ClassTheme {

		public static String ANIMAL_WORLD = "1";
		public static String FOOD_ZOO = "2";
		public static String MODERN_LIFE = "3";
		public static String LIFE_GROWTH = "4";
		public static String CHINA_CULTURE = "5";
		public static String NATURAL_ENV = "6";
		public static String TRAFFIC_KINGDOM = "7";
		public static String SOCIAL_SPACE = "8";
		public static String OTHER = "99";
		public static String ALL = "0";
	}

	public enum BOOK_STATE_TYPE {
		DOWNLOADING, PAUSE, WAIT, DOWNLOADED, NO_DATA, UN_KNOW, NEED_UPDATE;
	}

	public enum TEMPLATE_TYPE {
		DREAM_BOOK, UN_KNOW
	}

	public static final int MIN_HEAP_SIZE = 60;
	public static final int MODEL_SCALE = 70;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_URL = 2;
	public static final String EXTERNAL_BOOK = "externalBook";
	/**
	 * These five strings equal the names of ACTION_TYPE constants. Each must stay spelled exactly
	 * like its enum constant, or ACTION_TYPE.valueOf on it will throw.
	 */
	public static final String DE_ACTION_ACTIVITY_OFFICE = "DE_ACTION_ACTIVITY_OFFICE";
	public static final String DE_ACTION_ACTIVITY_AUDIO = "DE_ACTION_ACTIVITY_AUDIO";
	public static final String DE_ACTION_ACTIVITY_IMAGE = "DE_ACTION_ACTIVITY_IMAGE";
	public static final String DE_ACTION_ACTIVITY_VIDEO = "DE_ACTION_ACTIVITY_VIDEO";
	public static final String DE_ACTION_ACTIVITY_WEBSITE = "DE_ACTION_ACTIVITY_WEBSITE";
	public static final String UUID = "uuid";
	public static final String GUID = "guid";
	public static final String PREVIEW_PAGE_PICTURE_NAME = "previewpagepic.jpg";

	/**
	 * RESULT_OK is 1 here, while the platform's Activity.RESULT_OK is -1, so the two must not be
	 * mixed when checking a result code.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_NO = 2;
	/**
	 * Five fixed http download addresses for .apk packages, one per kind of content; they are
	 * compile-time constants, so changing one needs a rebuild.
	 */
	public static final String wpsUrl = "http://qfile.vendor.example/app/bookstore/wps.apk";// 文档插件下载地址
	public static final String browserUrl = "http://qfile.vendor.example/app/bookstore/uc.apk";// 浏览器插件下载地址
	public static final String videoUrl = "http://qfile.vendor.example/app/bookstore/video.apk";// 视频插件下载地址
	public static final String audioUrl = "http://qfile.vendor.example/app/bookstore/audio.apk";// 音频插件下载地址
	public static final String pictureUrl = "http://qfile.vendor.example/app/bookstore/picture.apk";// 图片插件下载地址

}
