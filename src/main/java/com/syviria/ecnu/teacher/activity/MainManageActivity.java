/*
 * The teacher app's main screen: five bottom-bar icons switch one content area between bookshelf,
 * bookstore, "my", class schedule and message center fragments, which are created on first use and
 * afterwards only hidden or shown. onCreate starts WebSocketService, registers push listeners,
 * sets the push alias and tags, and imports any externally supplied book. It also checks for a new
 * app version on a background thread whose result reaches mHandler. mFragmentType holds the chosen
 * tab, and setTabSelection turns it into one fragment transaction plus updated icon states, while
 * mCurrentDialog holds the single visible dialog. Lifecycle callbacks read application-wide flags
 * to log out, jump to messages or show the unread dot.
 */
package com.syviria.ecnu.teacher.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.constant.MXRConstant.MAIN_FRAGMENT_TYPE;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.IMessageListener;
import com.syviria.ecnu.teacher.model.ISentMsgListener;
import com.syviria.ecnu.teacher.model.StoreBook;
import com.syviria.ecnu.teacher.model.User;
import com.syviria.ecnu.teacher.service.WebSocketService;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.ImageCache;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.OperateAudioToast;
import com.syviria.ecnu.teacher.util.ShelfBookStatusCheckHelper;
import com.syviria.ecnu.teacher.view.BookDeleteDialog;
import com.syviria.ecnu.teacher.view.BookMyFragment;
import com.syviria.ecnu.teacher.view.BookShelfFragment;
import com.syviria.ecnu.teacher.view.BookStoreFragment;
import com.syviria.ecnu.teacher.view.BookUpdateDialog;
import com.syviria.ecnu.teacher.view.ClassScheduleFragment;
import com.syviria.ecnu.teacher.view.DownloadAppDialog;
import com.syviria.ecnu.teacher.view.ExitAppDialog;
import com.syviria.ecnu.teacher.view.LogoutAccountDialog;
import com.syviria.ecnu.teacher.view.MessageCenterFragment;
import com.syviria.ecnu.teacher.view.MessageSelectPeopleFragment;
import com.syviria.ecnu.teacher.view.ModelLoadingDialog;
import com.syviria.jpush.MyReceiver;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;

import java.util.Set;
import java.util.TreeSet;

public class MainManageActivity extends BaseActivity implements View.OnClickListener, IMessageListener, ISentMsgListener, MyReceiver.OpenNotificationListener {

    /**
     * Request code handed to AndPermission so the result of this batch request can be matched to
     * it.
     */
    public static final int REQUEST_CODE_PERMISSION_MULTI = 1000;
    /**
     * Requested together at startup; on API 23+ onCreate also checks the overlay permission
     * separately, because Android grants it only through a system settings screen.
     */
    private static final String[] PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW};

    private ImageView mBookShelfView = null;
    private ImageView mBookStoreView = null;
    private ImageView mBookMyView = null;
    private ImageView mClassScheduleView = null;
    private ImageView mMessageCenterView = null;
    /**
     * Tab icon currently drawn in its pressed state; each set...FragmentView method restores it to
     * its normal drawable before moving it to the new tab. It is null until the first selection.
     */
    private ImageView mCurrentFocusView = null;
    /**
     * Red dot over the message tab, shown while unread messages exist.
     */
    private ImageView mNewMsgIcon = null;

    /**
     * Each fragment is created the first time its tab is chosen and then kept, so later switches
     * only hide and show it; null means the tab has not been opened yet.
     */
    private BookShelfFragment mBookShelfFragment = null;
    private BookStoreFragment mBookStoreFragment = null;
    private BookMyFragment mBookMyFragment = null;
    private ClassScheduleFragment mClassScheduleFragment = null;
    private MessageCenterFragment mMessageCenterFragment = null;

    private FragmentManager mFragmentManager = null;
    /**
     * UN_KNOW matches no case in setTabSelection, so nothing would be shown until a real tab type
     * is assigned.
     */
    private MAIN_FRAGMENT_TYPE mFragmentType = MAIN_FRAGMENT_TYPE.UN_KNOW;
    /**
     * The one dialog or toast this activity owns; each show method dismisses the previous one
     * before replacing this reference.
     */
    private Dialog mCurrentDialog = null;
    /**
     * Time of the last accepted tab click, which onClick uses to drop clicks that come within 400
     * ms of it.
     */
    private long mCurrentTime = 0;
    private MyReceiver mReceiver = null;
    /**
     * Becomes true in onDestroy and is exposed through isExist, so holders of this activity can
     * tell it has been destroyed.
     */
    private boolean mIsExist = false;

    /**
     * Push tags filled by setJpushTag; the TreeSet drops duplicates if the same tag is added
     * twice.
     */
    private Set<String> mTags = new TreeSet<String>();
    /**
     * Logged-in user id from the database; initJpush treats 0 as no logged-in user.
     */
    private int mUserId;

    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run before setTabSelection because the set...FragmentView
        // methods dereference the tab icons. goBookStoreFragmentIfNeed must also run first, since
        // it sets the tab that the first setTabSelection shows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_layout);
        startWebsocketService();
        mFragmentManager = getSupportFragmentManager();
        initData();
        initView();
        initJpush();
        mIsExist = false;
        checkExteranlBook();
        checkNewVersion();
        goBookStoreFragmentIfNeed();
        setTabSelection();
        checkShelfBookStatus();
        // Asks for storage and overlay permissions in one batch under
        // REQUEST_CODE_PERMISSION_MULTI.
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_MULTI)
                .permission(PERMISSION)
                .send();
        // Opens the overlay settings screen for this package with request code 100, and only on
        // API 23+ when the permission is not yet granted.
        if(Build.VERSION.SDK_INT>=23){
            if(!Settings.canDrawOverlays(this)){
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent.setData(Uri.parse("package:"+getPackageName()));
                startActivityForResult(intent,100);
            }
        }
    }

    /**
     * Starts the long-running socket service; logoutAccount stops it again.
     */
    private void startWebsocketService() {
        Intent service = new Intent(this, WebSocketService.class);
        startService(service);
    }

    private void checkShelfBookStatus() {
        ShelfBookStatusCheckHelper.getInstance(this).refreshDataFromServer();
    }

    /**
     * Message code sent by the version-check thread and handled in mHandler.
     */
    private static final int CHECK_VERSION = 1;
    /**
     * Set true in onStop and false in onResume. The version thread and mHandler both drop results
     * while it is true, so no download dialog opens on a stopped screen.
     */
    private boolean mIsStop = false;

    /**
     * Skipped with no network. The server call runs off the main thread, and its string result is
     * passed to mHandler, which treats a non-empty value as a download URL and opens
     * DownloadAppDialog.
     */
    private void checkNewVersion() {
        if (MethodUtil.getInstance().checkNetwork(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String versionName = MethodUtil.getInstance().getVersionName(MainManageActivity.this);
                    String result = ConnectServer.getInstance().getNewVersion(versionName);
                    // Discards the result if the activity stopped while the request was in flight.
                    if (mIsStop) {
                        return;
                    }
                    Message message = new Message();
                    message.what = CHECK_VERSION;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Runs when the running activity is relaunched. setIntent comes first so getIntent returns the
     * new intent. The extra "logout" equal to "logout" opens the login screen and finishes this
     * one; any other intent re-checks for an external book.
     */
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        String logoutType = getIntent().getStringExtra("logout");
        if ("logout".equals(logoutType)) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        } else {
            checkExteranlBook();
        }
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }
    };

    /**
     * Binds the five tab icons to onClick and deletes messages still marked as sending. It sets
     * the unread dot and registers this activity for sent-message and notification-opened
     * callbacks; onDestroy clears the notification listener.
     */
    private void initView() {
        mBookStoreView = (ImageView) findViewById(R.id.iv_bookstore);
        mBookShelfView = (ImageView) findViewById(R.id.iv_bookshelf);
        mBookMyView = (ImageView) findViewById(R.id.iv_bookmy);
        mClassScheduleView = (ImageView) findViewById(R.id.iv_class_schedule);
        mMessageCenterView = (ImageView) findViewById(R.id.iv_message_center);
        mBookShelfView.setOnClickListener(this);
        mBookStoreView.setOnClickListener(this);
        mBookMyView.setOnClickListener(this);
        mClassScheduleView.setOnClickListener(this);
        mMessageCenterView.setOnClickListener(this);

        mNewMsgIcon = (ImageView) findViewById(R.id.iv_tab_news);
        // mUserId must be read before getMsgNoRead, which queries unread messages by this id.
        mUserId = MXRDBManager.getInstance(this).getLoginUserID();

        clearSendingMsg();
        getMsgNoRead();
        MessageSelectPeopleFragment.registerISentMsgListener(this);
        MyReceiver.registerOpenNotificationListener(this);
    }

    /**
     * Returns the bookstore tab icon to callers that need a view of this screen.
     */
    public View getView() {
        return mBookStoreView;
    }

    /**
     * Replaces whatever dialog is showing with the model loading dialog.
     */
    public void showModelLoadingDialog() {
        dismissDialog();
        mCurrentDialog = new ModelLoadingDialog(this);
        mCurrentDialog.show();
    }

    private void clearSendingMsg() {
        MXRDBManager.getInstance(this).deleteAllSendingMessage();
    }

    /**
     * Registers under the class name so onDestroy can unregister with the same key. With a user
     * id, the alias is that id and the tags come from setJpushTag. With id 0, the alias is "0" and
     * no tags are sent. The unread flag is then stored in the application object.
     */
    private void initJpush() {
        mUserId = MXRDBManager.getInstance(this).getLoginUserID();
        MyReceiver.registerMsgListener(MainManageActivity.class.getName(), this);
        // mTags must be filled before setAliasAndTags below sends them.
        setJpushTag();
        if (mUserId != 0) {
            MXRDBManager.getInstance(this).getLoginAccountType();
            JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(mUserId), mTags, mAliasCallback);
        } else {
            JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(0), null, mAliasCallback);
        }

        boolean checkNoRead = MXRDBManager.getInstance(this).checkNoRead(String.valueOf(mUserId));
        ((MXRApplication) getApplicationContext()).setHasMessage(checkNoRead);
    }

    /**
     * ActivityManager reports the memory class in megabytes. A device reporting 48 gets the heap
     * warning toast for 8000 ms, kept as the current dialog, while one reporting 64 gets nothing.
     */
    private void initData() {
        ActivityManager activityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        int memClass = activityManager.getMemoryClass();
        if (memClass < 60) {
            mCurrentDialog = MethodUtil.getInstance().showToast(this,
                    getString(R.string.heap_size_error), 8000L);
        }
    }

    /**
     * Sets the starting tab to CLASS_SCHEDULE, which the first setTabSelection in onCreate then
     * shows.
     */
    private void goBookStoreFragmentIfNeed() {
        mFragmentType = MAIN_FRAGMENT_TYPE.CLASS_SCHEDULE;
    }

    @Override
    public void onClick(View view) {
        // Debounce: the first click always passes because mCurrentTime starts at 0. With an
        // accepted click at 1000 ms, a tap at 1300 ms is dropped and one at 1600 ms is accepted.
        long time = System.currentTimeMillis() - mCurrentTime;
        if (time < 400) {
            return;
        }
        // Updated only for accepted clicks, so the gap is measured from the last accepted click,
        // not from the last tap.
        mCurrentTime = System.currentTimeMillis();
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_bookstore:
                // Re-tapping the tab already selected does nothing, so its fragment is not
                // refreshed again.
                if (mFragmentType != MAIN_FRAGMENT_TYPE.BOOKSTORE) {
                    mFragmentType = MAIN_FRAGMENT_TYPE.BOOKSTORE;
                    setTabSelection();
                }
                break;
            case R.id.iv_bookshelf:
                if (mFragmentType != MAIN_FRAGMENT_TYPE.BOOKSHELF) {
                    mFragmentType = MAIN_FRAGMENT_TYPE.BOOKSHELF;
                    setTabSelection();
                }
                break;
            case R.id.iv_bookmy:
                if (mFragmentType != MAIN_FRAGMENT_TYPE.BOOKMY) {
                    mFragmentType = MAIN_FRAGMENT_TYPE.BOOKMY;
                    setTabSelection();
                }
                break;
            case R.id.iv_class_schedule:
                if (mFragmentType != MAIN_FRAGMENT_TYPE.CLASS_SCHEDULE) {
                    mFragmentType = MAIN_FRAGMENT_TYPE.CLASS_SCHEDULE;
                    setTabSelection();
                }
                break;
            case R.id.iv_message_center:
                if (mFragmentType != MAIN_FRAGMENT_TYPE.MESSAGE_CENTER) {
                    mFragmentType = MAIN_FRAGMENT_TYPE.MESSAGE_CENTER;
                    setTabSelection();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one transaction that first hides every created fragment. The selected fragment is
     * then added if new, or refreshed where its case does so and shown. The bookshelf fragment's
     * state is reset on every switch, and after each case all highlights are cleared.
     * commitAllowingStateLoss lets a call made after the state was saved, such as from a
     * notification callback, go through without throwing.
     */
    public void setTabSelection() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        if (mBookShelfFragment != null) {
            mBookShelfFragment.resetState();
        }
        switch (mFragmentType) {
            case BOOKSHELF:
                setShelfFragmentView();
                if (mBookShelfFragment == null) {
                    mBookShelfFragment = new BookShelfFragment();
                    transaction.add(R.id.content, mBookShelfFragment);
                } else {
                    // An existing shelf is refreshed before it is shown again; a new fragment
                    // loads its own data.
                    mBookShelfFragment.refreshDataAndView(true);
                    transaction.show(mBookShelfFragment);
                }
                clearGuideView();
                break;

            case BOOKSTORE:
                setStoreFragmentView();
                if (mBookStoreFragment == null) {
                    mBookStoreFragment = new BookStoreFragment();
                    transaction.add(R.id.content, mBookStoreFragment);
                } else {
                    // An existing store clears its highlight before being shown again.
                    mBookStoreFragment.clearHeightLight();
                    transaction.show(mBookStoreFragment);
                }
                clearGuideView();
                break;
            case BOOKMY:
                setMyFragmentView();
                if (mBookMyFragment == null) {
                    mBookMyFragment = new BookMyFragment();
                    transaction.add(R.id.content, mBookMyFragment);
                } else {
                    mBookMyFragment.refreshData();
                    transaction.show(mBookMyFragment);
                }
                clearGuideView();
                break;
            case CLASS_SCHEDULE:
                setClassScheduleFragmentView();
                if (mClassScheduleFragment == null) {
                    mClassScheduleFragment = new ClassScheduleFragment();
                    transaction.add(R.id.content, mClassScheduleFragment);
                } else {
                    transaction.show(mClassScheduleFragment);
                }
                clearGuideView();
                break;
            case MESSAGE_CENTER:
                setMessageCenterFragmentView();
                if (mMessageCenterFragment == null) {
                    mMessageCenterFragment = new MessageCenterFragment();
                    transaction.add(R.id.content, mMessageCenterFragment);
                } else {
                    transaction.show(mMessageCenterFragment);
                }
                clearGuideView();
                break;

            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the highlight from every fragment created so far; each tab switch calls it.
     */
    private void clearGuideView() {
        if (mBookShelfFragment != null) {
            mBookShelfFragment.clearHeightLight();
        }
        if (mBookStoreFragment != null) {
            mBookStoreFragment.clearHeightLight();
        }
        if (mBookMyFragment != null) {
            mBookMyFragment.clearHeightLight();
        }
        if (mClassScheduleFragment != null) {
            mClassScheduleFragment.clearHeightLight();
        }
        if (mMessageCenterFragment != null) {
            mMessageCenterFragment.clearHeightLight();
        }
    }

    /**
     * Hides every created fragment so that only the one shown afterwards in the same transaction
     * is visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mBookShelfFragment != null) {
            transaction.hide(mBookShelfFragment);
        }
        if (mBookStoreFragment != null) {
            transaction.hide(mBookStoreFragment);
        }
        if (mBookMyFragment != null) {
            transaction.hide(mBookMyFragment);
        }
        if (mClassScheduleFragment != null) {
            transaction.hide(mClassScheduleFragment);
        }
        if (mMessageCenterFragment != null) {
            transaction.hide(mMessageCenterFragment);
        }
    }

    /**
     * Null or empty text is ignored; otherwise the current dialog is replaced by a toast from
     * MethodUtil.
     */
    public void showToast(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(this, string);
    }

    /**
     * The current dialog is dismissed even when book is null; then nothing new is shown.
     */
    public void showDeleteBookDialog(Book book, int position) {
        dismissDialog();
        if (book != null) {
            mCurrentDialog = new BookDeleteDialog(this, book, position);
            mCurrentDialog.show();
        }
    }

    public void showUpdateBookDialog(Book book) {
        dismissDialog();
        if (book != null) {
            mCurrentDialog = new BookUpdateDialog(this, book);
            mCurrentDialog.show();
        }
    }

    /**
     * Called from mHandler with the version-check result.
     */
    private void showDownloadAppDialog(String padURL) {
        dismissDialog();
        if (!TextUtils.isEmpty(padURL)) {
            mCurrentDialog = new DownloadAppDialog(this, padURL);
            mCurrentDialog.show();
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; a missing handler app or any other failure is only
     * logged.
     */
    public void responseDownloadApp(String padURL) {
        if (TextUtils.isEmpty(padURL)) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(padURL));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("EcnuTeacherBook", "MainManageActivity ActivityNotFoundException error.");
        } catch (Exception e) {
            Log.e("EcnuTeacherBook", "MainManageActivity Exception error.");
        }
    }

    /**
     * Acts only while the shelf tab is selected and its fragment exists. When type is 1,
     * saveUGCInfo runs first; then the download manager removes the item and the fragment drops
     * the row at position.
     */
    public void deleteBookByPosition(String GUID, int position, int type) {
        if (TextUtils.isEmpty(GUID)) {
            return;
        }
        if (mFragmentType == MAIN_FRAGMENT_TYPE.BOOKSHELF && mBookShelfFragment != null) {
            if (type == 1) {
                MethodUtil.getInstance().saveUGCInfo(GUID);
            }
            MXRDownloadManager.getInstance(this).ctrlRemoveItem(GUID);
            mBookShelfFragment.deleteBookByPosition(position);
        }
    }

    /**
     * Same as showToast, but uses MethodUtil's no-sleep variant.
     */
    public void showToastNoSleep(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(this, string);
    }

    /**
     * All five set...FragmentView methods follow one pattern: the previously pressed icon gets its
     * normal drawable and a transparent background, then the new tab's icon gets its pressed
     * drawable. On the first call mCurrentFocusView is null, so only the pressed image is set.
     */
    private void setShelfFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookStoreView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookstore);
            } else if (mCurrentFocusView == mBookMyView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_me);
            } else if (mCurrentFocusView == mClassScheduleView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_curriculum);
            } else if (mCurrentFocusView == mMessageCenterView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_mail);
            }
            mCurrentFocusView.setBackgroundResource(R.drawable.alpha);
        }
        mCurrentFocusView = mBookShelfView;
        mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookshelf_press);
    }

    /**
     * Bookstore variant of the same icon swap.
     */
    private void setStoreFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookShelfView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookshelf);
            } else if (mCurrentFocusView == mBookMyView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_me);
            } else if (mCurrentFocusView == mClassScheduleView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_curriculum);
            } else if (mCurrentFocusView == mMessageCenterView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_mail);
            }
            mCurrentFocusView.setBackgroundResource(R.drawable.alpha);
        }
        mCurrentFocusView = mBookStoreView;
        mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookstore_press);
    }

    /**
     * "My" tab variant of the same icon swap.
     */
    private void setMyFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookShelfView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookshelf);
            } else if (mCurrentFocusView == mBookStoreView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookstore);
            } else if (mCurrentFocusView == mClassScheduleView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_curriculum);
            } else if (mCurrentFocusView == mMessageCenterView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_mail);
            }
            mCurrentFocusView.setBackgroundResource(R.drawable.alpha);
        }
        mCurrentFocusView = mBookMyView;
        mCurrentFocusView.setImageResource(R.drawable.tab_bar_me_press);
    }

    /**
     * Class schedule variant of the same icon swap.
     */
    private void setClassScheduleFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookShelfView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookshelf);
            } else if (mCurrentFocusView == mBookStoreView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookstore);
            } else if (mCurrentFocusView == mBookMyView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_me);
            } else if (mCurrentFocusView == mMessageCenterView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_mail);
            }
            mCurrentFocusView.setBackgroundResource(R.drawable.alpha);
        }
        mCurrentFocusView = mClassScheduleView;
        mCurrentFocusView.setImageResource(R.drawable.tab_bar_curriculum_press);
    }

    /**
     * Message center variant of the same icon swap.
     */
    private void setMessageCenterFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookShelfView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookshelf);
            } else if (mCurrentFocusView == mBookStoreView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_bookstore);
            } else if (mCurrentFocusView == mBookMyView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_me);
            } else if (mCurrentFocusView == mClassScheduleView) {
                mCurrentFocusView.setImageResource(R.drawable.tab_bar_curriculum);
            }
            mCurrentFocusView.setBackgroundResource(R.drawable.alpha);
        }
        mCurrentFocusView = mMessageCenterView;
        mCurrentFocusView.setImageResource(R.drawable.tab_bar_mail_press);
    }

    /**
     * Releases the download manager; only onDestroy calls it.
     */
    private void saveLoad() {
        MXRDownloadManager.getInstance(this).release();
    }

    /**
     * Dismisses only a dialog that is showing; the reference is kept and simply replaced by the
     * next show call.
     */
    public void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * Shows the dot when the database has unread messages for mUserId; otherwise hides it with
     * INVISIBLE, which keeps its layout space.
     */
    public void getMsgNoRead() {
        if (MXRDBManager.getInstance(this).checkNoRead(String.valueOf(mUserId))) {
            displayNewMsgIcon();
        } else {
            disappearNewMsgIcon();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitAppDialog();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        OperateAudioToast.getInstance().showToast(getApplicationContext());
        if (((MXRApplication) getApplication()).isLogout()) {
            ((MXRApplication) getApplication()).setIsLogout(false);
            logoutAccount();
        } else {
            getMsgNoRead();
        }
    }

    @Override
    protected void onResume() {
        // An opened-notification flag jumps to the message center and is then cleared. The
        // send-message flag is not cleared here, so the jump repeats on every resume while it
        // stays set. mIsStop is reset so version results are accepted again. When
        // MXRConstant.exist is true the activity finishes without resuming analytics or push;
        // onDestroy resets that flag to false.
        super.onResume();
        if (((MXRApplication) getApplication()).getOpenJpush()) {
            jumpToMsgCenter();
            ((MXRApplication) getApplication()).setOpenJpush(false);
        }
        if (((MXRApplication) getApplication()).getSendMsg()) {
            jumpToMsgCenter();
        }
        if (((MXRApplication) getApplication()).getRedPoint()) {
            displayNewMsgIcon();
        }
        mIsStop = false;

        if (MXRConstant.exist) {
            this.finish();
        } else {
            MobclickAgent.onResume(this);
            JPushInterface.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics and push sessions resumed in onResume.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes the version thread and mHandler ignore results until the next onResume.
        mIsStop = true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the message listener under the same key used in initJpush and clears the
        // notification listener by registering null. It then dismisses the dialog, clears the
        // image cache, resets MXRConstant.exist, releases downloads, marks mIsExist and recycles
        // the shelf status helper.
        super.onDestroy();
        MyReceiver.unregisterMsgListener(MainManageActivity.class.getName());
        MyReceiver.registerOpenNotificationListener(null);
        dismissDialog();
        ImageCache.getInstance().clearCache();
        MXRConstant.exist = false;
        saveLoad();
        mIsExist = true;
        ShelfBookStatusCheckHelper.getInstance(this).recyleInstance();
    }

    /**
     * Registers a MyReceiver at runtime for push notification-opened, notification-received and
     * custom-message actions with priority 1000. The instance is kept so unregisterMessageReceiver
     * can remove it.
     */
    public void registerMessageReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
        filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        registerReceiver(mReceiver, filter);
    }

    public void unregisterMessageReceiver() {
        // Does nothing if registerMessageReceiver was never called.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * mNewMsgIcon is found in initView, so this must not run before it.
     */
    public void displayNewMsgIcon() {
        mNewMsgIcon.setVisibility(View.VISIBLE);
    }

    public void disappearNewMsgIcon() {
        mNewMsgIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Delegates to the bookstore fragment only while the store tab is selected; in every other
     * case it returns "0".
     */
    public String getPressIDByName(String putonTag) {
        if (mFragmentType == MAIN_FRAGMENT_TYPE.BOOKSTORE && mBookStoreFragment != null) {
            return mBookStoreFragment.getPressIDByName(putonTag);
        }
        return "0";
    }

    /**
     * Copies the store book's fields into extras under fixed keys that the detail activity must
     * read by the same names; a null book starts nothing.
     */
    public void goBookDetailActivity(StoreBook storeBook) {
        if (storeBook != null) {
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("bookIconPath", storeBook.getBookIconPath());
            intent.putExtra("bookGUID", storeBook.getGUID());
            intent.putExtra("bookName", storeBook.getBookName());
            intent.putExtra("bookSize", storeBook.getBookSize());
            intent.putExtra("bookThemeName", storeBook.getThemeName());
            intent.putExtra("bookGradeName", storeBook.getGradeName());
            intent.putExtra("bookDesc", storeBook.getBookDesc());
            intent.putExtra("bookCreateTime", storeBook.getCreateTime());
            startActivity(intent);
        }
    }

    public boolean isExist() {
        return mIsExist;
    }

    /**
     * Opened by the back key in place of closing the activity.
     */
    private void showExitAppDialog() {
        dismissDialog();
        mCurrentDialog = new ExitAppDialog(this);
        mCurrentDialog.show();
    }

    /**
     * Replaces any current dialog with the logout confirmation.
     */
    public void showLogoutAccountDialog() {
        dismissDialog();
        mCurrentDialog = new LogoutAccountDialog(this);
        mCurrentDialog.show();
    }

    /**
     * Resets the push alias to "0" with no tags, matching initJpush's no-user case.
     */
    public void logoutEcnuAccount() {
        JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(0), null, mAliasCallback);
    }

    /**
     * The database logout, badge reset, push alias reset and the stop of the single log-in service
     * happen before the login screen opens and this activity finishes.
     */
    public void logoutAccount() {
        MXRDBManager.getInstance(this).logout();
        stopService(new Intent(this, WebSocketService.class));
        disappearNewMsgIcon();
        logoutEcnuAccount();
        goLoginActivity();
    }

    /**
     * The login screen starts before finish, so going back from it does not return here.
     */
    private void goLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(MainManageActivity.this, LoginActivity.class);
        startActivity(intent);
        MainManageActivity.this.finish();
    }

    /**
     * Writes lastUserID and NewMsg=true to the "lastLogin" preferences; commit writes
     * synchronously on the calling thread.
     */
    private void setLastLoginState() {
        mSharedPreferences = getSharedPreferences("lastLogin", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("lastUserID", String.valueOf(mUserId));
        editor.putBoolean("NewMsg", true);
        editor.commit();
    }

    /**
     * Message callback registered with MyReceiver in initJpush: it shows the dot, persists the
     * new-message flag and refreshes the message center if that fragment exists.
     */
    public void onReceiveInfo() {
        displayNewMsgIcon();
        setLastLoginState();
        if (mMessageCenterFragment != null) {
            mMessageCenterFragment.refreashData();
        }
    }

    /**
     * Shared by the onResume flags and openNotification to switch straight to the message tab.
     */
    private void jumpToMsgCenter() {
        mFragmentType = MAIN_FRAGMENT_TYPE.MESSAGE_CENTER;
        setTabSelection();
    }

    /**
     * Adds tags only for a user whose account type is "1". Each tag is a fixed prefix plus an id,
     * for example school id 12 gives "school_12"; a null id becomes "school_null" through string
     * concatenation. The account-type tag always uses the literal suffix "4".
     */
    private void setJpushTag() {

        User user = MXRDBManager.getInstance(this).getUserIfExist();

        if (user != null) {
            String accountType = String.valueOf(user.getAccountType());
            if (TextUtils.isEmpty(accountType) || !accountType.equals("1")) {
                return;
            }
            String schoolId = user.getSchoolID();
            String classId = user.getClassID();
            String provinceId = user.getProvinceID();
            String cityId = user.getCityID();
            String areaId = user.getAreaID();
            String accountTypeTag = "accountType_" + "4";
            String schoolIdTag = "school_" + schoolId;
            String classIdTag = "class_" + classId;
            String provinceIdTag = "province_" + provinceId;
            String cityIdTag = "city_" + cityId;
            String areaIdTag = "area_" + areaId;

            mTags.add(accountTypeTag);
            mTags.add(schoolIdTag);
            mTags.add(classIdTag);
            mTags.add(provinceIdTag);
            mTags.add(cityIdTag);
            mTags.add(areaIdTag);
        }
    }

    /**
     * Another screen leaves a book in the application object; null means there is nothing to
     * import.
     */
    private void checkExteranlBook() {
        Book book = ((MXRApplication) getApplicationContext()).getExternalBook();
        if (book != null) {
            downloadExternalBook(book);
        }
    }

    /**
     * Does nothing if the GUID is already in the database, and the application's book is then left
     * set. A new book is copied and queued in the download flow when the shelf fragment exists.
     * Otherwise the flow is closed and the book is saved with load state 0 if getDownloadingBooks
     * returns non-null, else 2.
     */
    private void downloadExternalBook(Book book) {
        boolean isBookExist = MXRDBManager.getInstance(this).isBookExist(book.getGUID());
        if (!isBookExist) {
            Book copyBook = copyBook(book);
            if (BookShelfFragment.sIsCreated) {
                MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(copyBook, false);
            } else {
                MXRDownloadManager.getInstance(this).closeDownloadFlow();
                copyBook.setLoadState(MXRDBManager.getInstance(this).getDownloadingBooks() != null ? 0 : 2);
                MXRDBManager.getInstance(this).saveBook(copyBook);
            }
            ((MXRApplication) getApplicationContext()).setExternalBook(null);
        }
    }

    /**
     * Copies only the listed fields into a new Book; any other field keeps Book's default.
     */
    private Book copyBook(Book book) {
        Book copyBook = new Book();
        copyBook.setBookID(book.getBookID());
        copyBook.setBookName(book.getBookName());
        copyBook.setCoverImagePath(book.getCoverImagePath());
        copyBook.setDownloadPercent(book.getDownloadPercent());
        copyBook.setGUID(book.getGUID());
        copyBook.setHotPoints(book.getHotPoints());
        copyBook.setID(book.getID());
        copyBook.setISBN(book.getISBN());
        copyBook.setLastReadIndex(book.getLastReadIndex());
        copyBook.setLoadState(book.getLoadState());
        copyBook.setPath(book.getPath());
        copyBook.setPressID(book.getPressID());
        copyBook.setPressName(book.getPressName());
        copyBook.setReadedHotPoints(book.getReadedHotPoints());
        copyBook.setReadTime(book.getReadTime());
        copyBook.setSeries(book.getSeries());
        copyBook.setSeriesID(book.getSeriesID());
        copyBook.setSplashImagePath(book.getSplashImagePath());
        copyBook.setTotalSize(book.getTotalSize());
        copyBook.setIsNeedUpdate(book.isNeedUpdate());
        return copyBook;
    }

    @Override
    public void onSentMsg() {
    }

    @Override
    public void onSentMsgFail() {
    }

    /**
     * Created during field initialisation on the main thread, so it handles messages on the main
     * looper. Every message is dropped while mIsStop is true; CHECK_VERSION with a non-empty
     * string opens the download dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            if (mIsStop) {
                return;
            }
            switch (message.what) {
                case CHECK_VERSION:
                    if (message.obj == null) {
                        break;
                    }
                    String padURL = message.obj.toString();
                    if (!TextUtils.isEmpty(padURL)) {
                        showDownloadAppDialog(padURL);
                    }
                    break;
            }
        }
    };

    @Override
    public void openNotification() {
        jumpToMsgCenter();
    }
}
