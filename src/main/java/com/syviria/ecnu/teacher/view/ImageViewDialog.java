/*
 * Shows one picture in a transparent, title-less dialog, with buttons to rotate it and to open it
 * in PaletteActivity, and closes when the background is tapped. Each constructor sets one source,
 * and initView loads them in order of precedence: mPath, then mDetailPath, then a Bitmap. With a
 * Button3D, a screenshot file found by the marker name replaces its URL when the eyeFlag
 * preference stored under the guid is 1. A receiver registered in onCreate for the
 * ugcEditPicFilter action re-resolves the Button3D's URL from a picture name and reloads it, and
 * dismissDialog unregisters that receiver.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.activity.PaletteActivity;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Button3D;
import com.syviria.ecnu.teacher.util.ARUtil;

import java.io.File;

public class ImageViewDialog extends Dialog implements View.OnClickListener {

    private ImageView mImageView = null;
    private ImageView mpalette = null;
    private View mRootView = null;
    private String mPath = null;
    private Button3D mButton3D = null;
    private Context mContext = null;
    private Bitmap mBitmap = null;
    /**
     * Display size, read once at construction; changeRotation sizes the root view from it.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Only editable dialogs show the palette button.
     */
    private Boolean mCanEdit = false;
    /**
     * Names both the SharedPreferences file that holds eyeFlag and the book directory searched for
     * pictures.
     */
    private String mGuid = null;
    private MyBroadcastReceiver broadcastReceiver = null;
    private SharedPreferences sharedPreferences;
    /**
     * Read from preferences with a default of 1. A value of 1 selects local edited or screenshot
     * pictures; any other value selects the book's images folder.
     */
    private int eyeFlag;
    private String mDetailPath = null;

    /**
     * Shows the image at imagePath; canEdit decides whether the palette button appears.
     */
    public ImageViewDialog(Context context,
                           String imagePath,
                           Boolean canEdit,
                           String guid) {
        super(context, R.style.Dialog_Transparent);
        mContext = context;
        mPath = imagePath;
        mCanEdit = canEdit;
        mGuid = guid;
        Window window = getWindow();
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.Dialog_Transparent);
        // requestWindowFeature must run before content is set, which happens later in onCreate, so
        // calling it in the constructor is early enough.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // The back key cancels through cancel below, and touching outside does nothing; a tap on
        // the root view closes the dialog instead.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Bitmap source, shown only when neither path is set; mCanEdit stays false, so the palette is
     * hidden.
     */
    public ImageViewDialog(Context context,
                           Bitmap bitmap) {
        super(context, R.style.Dialog_Transparent);
        mContext = context;
        mBitmap = bitmap;
        Window window = getWindow();
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
    /**
     * Loads a picture with Glide from detailPath; the palette stays hidden because mCanEdit stays
     * false.
     */
    public ImageViewDialog(Context context,
                           String detailPath) {
        super(context, R.style.Dialog_Transparent);
        mContext = context;
        mDetailPath = detailPath;
        Window window = getWindow();
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
    /**
     * Takes the path from the Button3D's URL and keeps the Button3D, so its marker ID can locate
     * local pictures and its URL can be updated after an edit.
     */
    public ImageViewDialog(Context context,
                           Button3D imagePath,
                           Boolean canEdit,
                           String guid) {
        super(context, R.style.Dialog_Transparent);
        mContext = context;
        mPath = imagePath.getUrl();
        mCanEdit = canEdit;
        mGuid = guid;
        mButton3D = imagePath;
        Window window = getWindow();
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Applies only the theme and sets no source, so initView shows no picture.
     */
    public ImageViewDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_show_layout);
        initView();
        // mRotation names the orientation that the next rotate tap applies. Starting at DEGREE_90
        // inside MXRARActivity makes the first tap turn the picture 90 degrees; starting at
        // DEGREE_0 makes the first tap keep 0 and the second tap turn it.
        if(mContext instanceof MXRARActivity){
            mRotation = ROTATION.DEGREE_90;
        }else {
            mRotation = ROTATION.DEGREE_0;
        }

        // Registered on mContext each time the dialog is created, and unregistered in
        // dismissDialog.
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ugcEditPicFilter");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initView() {
        sharedPreferences = mContext.getSharedPreferences(mGuid, Context.MODE_PRIVATE);
        eyeFlag = sharedPreferences.getInt("eyeFlag", 1);
        mImageView = (ImageView) findViewById(R.id.iv_content);
        mpalette = (ImageView) findViewById(R.id.iv_palette);
        mpalette.setOnClickListener(this);
        mRootView = findViewById(R.id.ll_rootview);
        mRootView.setOnClickListener(this);
        findViewById(R.id.iv_rotation).setOnClickListener(this);

        if (mCanEdit) {
            mpalette.setVisibility(View.VISIBLE);
        } else {
            mpalette.setVisibility(View.GONE);
        }

        // Precedence is mPath first, then mDetailPath, then the bitmap.
        if (!TextUtils.isEmpty(mPath)) {
            if (mButton3D!=null){
                String replace = mButton3D.getMarkerID().replace(".jpg", "").trim();//去掉jpg格式，保留名字
                // Looks for a screenshot named after the marker; for example, file page3_a.png
                // matches marker page3.jpg.
                String localUgcPicPath = transPicPath(replace);
                // The local screenshot is used only when one was found and eyeFlag is 1; otherwise
                // the Button3D's own URL is loaded.
                if (localUgcPicPath != null && !localUgcPicPath.equals("") && eyeFlag==1) {
                    Glide.with(mContext).load(localUgcPicPath).into(mImageView);
                }else {
                    Glide.with(mContext).load(mPath).into(mImageView);
                }
            }else {
                Glide.with(mContext).load(mPath).into(mImageView);
            }
        } else  if (!TextUtils.isEmpty(mDetailPath)){
            Glide.with(mContext).load(mDetailPath).into(mImageView);
        }else if(mBitmap != null)
            mImageView.setImageBitmap(mBitmap);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private enum ROTATION {
        DEGREE_0,
        DEGREE_90,
        DEGREE_180,
        DEGREE_270,
    }

    private ROTATION mRotation = ROTATION.DEGREE_0;

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.iv_palette:
                // Starts the editor with the path, the picture name without .jpg, the guid and a
                // flag marking it as a UGC picture.
                Intent intent = new Intent(mContext,PaletteActivity.class);
                intent.putExtra("picPath",mPath);
                // A picture given by its path is named by its file, as a Button3D's marker ID is.
                intent.putExtra("picName",(mButton3D != null ? mButton3D.getMarkerID() : new File(mPath).getName()).replace(".jpg", "").trim());
                intent.putExtra("GUID",mGuid);
                intent.putExtra("isUgcPic",true);
                mContext.startActivity(intent);

                break;
            case R.id.iv_rotation:
                changeRotation();
                break;
            case R.id.ll_rootview:
                dismissDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Each tap applies the angle named by mRotation and then advances it, cycling 0, 90, 180, 270.
     */
    private void changeRotation() {
        switch (mRotation) {
            case DEGREE_0:
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight));
                mRootView.setTranslationX(0);
                mRootView.setTranslationY(0);
                mRootView.setRotation(0);
                mRotation = ROTATION.DEGREE_90;
                break;

            case DEGREE_90:
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenHeight, mScreenWidth));
                // For 90 and 270, the root is laid out with width and height swapped and shifted
                // so that, after rotating about its centre, it covers the screen. On a 1080 by
                // 1920 screen it becomes 1920 by 1080, shifted by -420 in x and +420 in y, which
                // moves its centre from 960,540 to 540,960.
                mRootView.setTranslationX(-(mScreenHeight-mScreenWidth)/2);
                mRootView.setTranslationY((mScreenHeight-mScreenWidth)/2);
                mRootView.setRotation(90);
                mRotation = ROTATION.DEGREE_180;
                break;

            case DEGREE_180:
                // 0 and 180 keep the screen-sized layout with no shift.
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight));
                mRootView.setTranslationX(0);
                mRootView.setTranslationY(0);
                mRootView.setRotation(180);
                mRotation = ROTATION.DEGREE_270;
                break;

            case DEGREE_270:
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenHeight, mScreenWidth));
                mRootView.setTranslationX(-(mScreenHeight-mScreenWidth)/2);
                mRootView.setTranslationY((mScreenHeight - mScreenWidth)/2);
                mRootView.setRotation(270);
                mRotation = ROTATION.DEGREE_0;
                break;
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a Button3D-backed dialog has a URL to update.
            if (mButton3D == null) {
                return;
            }
            String picName = intent.getStringExtra("picName");
            initUgcPicPath(mButton3D,picName);
            // Reloads from the URL that initUgcPicPath just set, or from the unchanged one if no
            // file matched.
            Glide.with(mContext).load(mButton3D.getUrl()).into(mImageView);
        }
    }

    /**
     * Cleanup runs before the framework's cancel, so cancelling with the back key also unregisters
     * the receiver.
     */
    @Override
    public void cancel() {
        dismissDialog();
        super.cancel();
    }

    private void dismissDialog() {
        // A live bitmap is recycled only when a path was set; otherwise only the reference is
        // dropped.
        if (!TextUtils.isEmpty(mPath)) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } else {
            mBitmap = null;
        }

        if (isShowing()) {
            dismiss();
        }
        // Pairs with registerReceiver in onCreate.
        mContext.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Sets the Button3D's URL for picName. With eyeFlag 1, it searches the edit folder and then
     * the screenshot folder, each match overriding the one before. With any other flag, it points
     * at the images folder, at picName plus .jpg.
     */
    private void initUgcPicPath(Button3D myOwnBook, String picName){
        //ugc路径
        sharedPreferences = mContext.getSharedPreferences(mGuid, Context.MODE_PRIVATE);
        // Re-read here so the currently stored value decides which folder is searched.
        eyeFlag = sharedPreferences.getInt("eyeFlag", 1);
        if (eyeFlag==1) {
            String ugcPicPath = ARUtil.getInstance().getBookAbsolutePath(mGuid) + MXRConstant.UGC_EDIT_NAME;
            if (!ugcPicPath.endsWith(File.separator)) {
                ugcPicPath += File.separator;
            }
            File dir = new File(ugcPicPath);
            // Without the edit folder, the method returns before the screenshot search.
            if (!dir.exists() || !dir.isDirectory()) {
                return ;
            }

            File[] files = dir.listFiles();
            for (File file : files){
                String tempName = file.getName();
                // A file matches when the part of its name before the last underscore equals
                // picName; for example, page3_a.png matches page3. When several files match, the
                // last one listed wins.
                int j = tempName.lastIndexOf("_");
                if (tempName.substring(0,j).equals(picName)){
                    myOwnBook.setUrl(file.getAbsolutePath());
                }
            };
            // A screenshot match, if any, overrides the edited file found above.
            getScreenShot(myOwnBook,picName);
        }else {
            myOwnBook.setUrl(ARUtil.getInstance().getBookAbsolutePath(mGuid)+"/images/"+picName+".jpg");
        }

    }

    /**
     * 查找同步过来的截屏图
     */
    private void getScreenShot(Button3D myOwnBook, String picName){
        // Uses the same prefix match as the edit folder but in the screenshot folder. The last
        // matching file sets the URL, and no match leaves the URL unchanged.
        String screenShotPath = ARUtil.getInstance().getBookAbsolutePath(mGuid) + MXRConstant.SCREEN_SHOT_NAME;
        if (!screenShotPath.endsWith(File.separator)) {
            screenShotPath += File.separator;
        }
        File dir1 = new File(screenShotPath);
        if (!dir1.exists() || !dir1.isDirectory()) {
            return;
        }
        File[] files1 = dir1.listFiles();
        for (File file1 : files1){
            String tempName1 = file1.getName();
            int j1 = tempName1.lastIndexOf("_");
            if (tempName1.substring(0,j1).equals(picName)){
                myOwnBook.setUrl(file1.getAbsolutePath());
            }
        }
    }

    /**
     * 查找同步过来的截屏图
     */
    private String transPicPath(String picName){
        // Returns the first screenshot file whose name before the last underscore equals picName,
        // or null when the folder is missing or nothing matches; initView uses it to prefer a
        // local copy.
        String screenShotPath = ARUtil.getInstance().getBookAbsolutePath(mGuid) + MXRConstant.SCREEN_SHOT_NAME;
        if (!screenShotPath.endsWith(File.separator)) {
            screenShotPath += File.separator;
        }
        File dir1 = new File(screenShotPath);
        if (!dir1.exists() || !dir1.isDirectory()) {
            return null;
        }
        File[] files1 = dir1.listFiles();
        for (File file1 : files1){
            String tempName1 = file1.getName();
            int j1 = tempName1.lastIndexOf("_");
            if (tempName1.substring(0,j1).equals(picName)){
                return file1.getAbsolutePath();
            }
        }
        return null;
    }
}
