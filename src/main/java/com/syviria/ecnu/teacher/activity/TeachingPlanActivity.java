/*
 * Shows either the training materials or the teacher's assigned teaching plans in one grid, chosen
 * by the "train_type" extra, and opens or downloads whatever item is tapped. Training items come
 * straight from XMLParse on the main thread. Plans are loaded on a background thread, from the
 * server when online or else from local download records, and both paths post the list to
 * mHandler, which installs the adapter. Tapping a plan goes through downloadMyPlan, which either
 * opens an already downloaded file through openFile's extension dispatch or fetches it with
 * FinalHttp and records it in FileStoreManager.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.adapter.PlanGridAdapter;
import com.syviria.ecnu.teacher.adapter.TrainningGridAdapter;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.BaseAction;
import com.syviria.ecnu.teacher.model.TeachingPlan;
import com.syviria.ecnu.teacher.model.TrainResource;
import com.syviria.ecnu.teacher.model.Website;
import com.syviria.ecnu.teacher.receiver.OpenAppReceiver;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.FileOperator;
import com.syviria.ecnu.teacher.util.FileStoreManager;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.XMLParse;
import com.syviria.ecnu.teacher.view.VideoViewDialog;
import com.syviria.ecnu.teacher.view.WebsiteViewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * <p>
 *      1. 老师登录后，"我的备课"中显示已分配的所有教案
 *      2. 老师下载已分配的教案到指定书籍目录下
 *      3. "培训资料"显示解析出的培训资源
 * </p>
 */
public class TeachingPlanActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 判断是否重复点击的时间
     */
    private long mCurrentTime = 0;

    /**
     * "返回"键
     */
    private ImageView mImageViewBack = null;

    /**
     * "培训资料"数据
     */
    private List<BaseAction> mTrainningList = null;

    /**
     * "我的备课"数据
     */
    private List<TeachingPlan> mTeachingList = null;

    /**
     * 当前弹出框
     */
    private Dialog mCurrentDialog = null;
    /**
     * Kept apart from mCurrentDialog so that dismissDialog can also close a video or web dialog
     * that is still open when the activity is destroyed.
     */
    private VideoViewDialog mVideoViewDialog;
    private WebsiteViewDialog mWebsiteViewDialog;

    /**
     * GridView
     */
    private GridView mGridView = null;

    /**
     * 记录是从哪个界面跳转到此界面
     */
    private boolean mFlag = false;


    /**
     * Read from the "bookGUID" extra in initView; it picks the book folder where plan files are
     * stored and is sent to the server together with the user id.
     */
    private String mBookGuid = null;

    /**
     * Registered in onCreate and unregistered in onDestroy; each opener sets its file path on it
     * before handing the file to a viewer.
     */
    private OpenAppReceiver mOpenAppReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_plan_layout);

        // The receiver listens for the "com.myaction.openApp" broadcast for as long as the
        // activity exists.
        mOpenAppReceiver = new OpenAppReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.myaction.openApp");
        registerReceiver(mOpenAppReceiver,intentFilter);

        // initView must run before createFolder, because it is what reads mBookGuid from the
        // intent that createFolder depends on.
        initView();
        setListener();

        createFolder();
    }

    /**
     * 创建书籍文件夹
     */
    private void createFolder() {
        // mkdirs also creates any missing parent folders, so downloads later have a target
        // directory.
        String absolutePath = ARUtil.getInstance().getBookAbsolutePath(mBookGuid);
        if (!FileOperator.isFileExist(absolutePath)) {
            File file = new File(absolutePath);
            file.mkdirs();
        }
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        mGridView = (GridView) findViewById(R.id.gridView_teaching_plan);
        mImageViewBack = (ImageView) findViewById(R.id.iv_teaching_plan_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_teaching_train_title);

        Intent intent = getIntent();
        // 为true，培训资料；为false，我的备课
        mFlag = intent.getBooleanExtra("train_type",false);
        mBookGuid = intent.getStringExtra("bookGUID");

        if (mFlag) {
            tvTitle.setText(getResources().getString(R.string.train_message));
            // 解析数据
            TrainResource trainResource = XMLParse.getInstance().getTrainResource();
            // When the parser returns null, the grid stays empty and no message is shown; the
            // "nothing found" toast appears only when the resource exists but holds no list.
            if(trainResource != null){
                mTrainningList = trainResource.getTrainResources();

                if (mTrainningList != null) {
                    TrainningGridAdapter adapter = new TrainningGridAdapter(mTrainningList,this);
                    mGridView.setAdapter(adapter);
                } else {
                    showToastDialog(getResources().getString(R.string.nothing_found));
                }
            }
        } else {
            tvTitle.setText(getResources().getString(R.string.my_plan_message));
            // 获取数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network check runs on the worker thread; when offline, the grid is
                    // filled only from files that were downloaded earlier.
                    boolean isConnected = MethodUtil.getInstance().checkNetwork(TeachingPlanActivity.this);
                    if(isConnected) {
                        int userID = MXRDBManager.getInstance(TeachingPlanActivity.this).getLoginUserID();
                        // The server request takes the user id as a string followed by the book
                        // GUID; the result is posted to mHandler even when it is null, so the
                        // handler can show "nothing found".
                        mTeachingList = ConnectServer.getInstance().getTeachingPlan(new String[] {String.valueOf(userID), mBookGuid});
                        Message msg = Message.obtain();
                        msg.obj = mTeachingList;
                        mHandler.sendMessage(msg);
                    } else {
                        loadLocalData();
                    }
                }
            }).start();
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that was handed to the adapter for the
                // current mode.
                if(mFlag){
                    BaseAction action = mTrainningList.get(position);
                    MXRConstant.ACTION_TYPE type = action.getActionType();
                    String absolutePath = action.getAbsolutePath();
                    // The receiver's path is set before the viewer opens, for every action type.
                    mOpenAppReceiver.setFilePath(absolutePath);
                    // Video plays in an in-app dialog, while image, audio and office files go to
                    // external apps. Website actions use the Website link rather than the file
                    // path, and any other type is ignored.
                    if(type.equals(MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_VIDEO)){
                        mVideoViewDialog = new VideoViewDialog(TeachingPlanActivity.this, absolutePath);
                        mVideoViewDialog.show();
                    }else if(type.equals(MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_IMAGE)){
                        openImage(absolutePath);
                    }else if(type.equals(MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_AUDIO)){
                        openAudio(absolutePath);
                    }else if(type.equals(MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_WEBSITE)){
                        if(action instanceof Website){
                            Website temp = (Website)action;
                            String link = temp.getLink();
                            openWebSite(link);
                        }
                    }else if(type.equals(MXRConstant.ACTION_TYPE.DE_ACTION_ACTIVITY_OFFICE)){
                        openOfficeFile(absolutePath);
                    }
                }else{
                    downloadMyPlan(mTeachingList.get(position), mBookGuid);
                }
            }
        });
    }


    private void setListener(){
        mImageViewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 控制重复点击事件
        if (System.currentTimeMillis() - mCurrentTime < 400) {
            return;
        } else {
            mCurrentTime = System.currentTimeMillis();
        }

        if (v == null) {
            return;
        }

        if (v.getId() == R.id.iv_teaching_plan_back) { // "返回"
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are closed while the activity window still exists, and only then is the
        // receiver unregistered.
        dismissDialog();
        unregisterReceiver(mOpenAppReceiver);
        super.onDestroy();
    }

    /**
     * 显示文字Dialog
     *
     * @param text
     */
    private void showToastDialog(String text) {
        // Empty text shows nothing; otherwise the new toast dialog replaces whichever dialog was
        // current.
        if (!TextUtils.isEmpty(text)) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(TeachingPlanActivity.this, text);
        }
    }

    /**
     * 显示WebView弹出框
     */
    private void showWebsiteViewDialog() {
        // Replaces the current dialog with a web dialog for a fixed portal page.
        dismissDialog();
        mCurrentDialog = new WebsiteViewDialog(TeachingPlanActivity.this, "http://www.reading-portal.example/jypxlist.aspx");
        mCurrentDialog.show();
    }

    /**
     * 关闭Dialog
     */
    private void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        if(mVideoViewDialog != null && mVideoViewDialog.isShowing()){
            mVideoViewDialog.dismiss();
        }
        if(mWebsiteViewDialog != null && mWebsiteViewDialog.isShowing()){
            mWebsiteViewDialog.dismiss();
        }
    }

    /**
     * 老师点击"我的备课"的Item时，
     *  1. 网站类型的教案直接打开网站
     *  2. 已经下载过的文件直接打开
     *  3. 否则下载文件，并提示下载成功或失败
     */
    private void downloadMyPlan(TeachingPlan plan, final String bookGuid) {
        if (plan == null) {
            return;
        }
        final String webUrl = plan.getPlanPath();
        final TeachingPlan teachingPlan = plan;

        // 当planType为2时，直接打开网站
        if(teachingPlan.getPlanType() == 2){
            openWebSite(webUrl);
            return;
        }

        if (!TextUtils.isEmpty(webUrl)) {
            // 下载的路径
            int index = webUrl.lastIndexOf("/");
            if (index == -1) {
                return;
            }
            String fileName = webUrl.substring(index + 1);
            String absolutePath = ARUtil.getInstance().getBookAbsolutePath(bookGuid);
            final String filePath = absolutePath + File.separator + fileName;

            // The plan counts as downloaded only when the store holds exactly one record for it;
            // zero records or several records lead to a fresh download.
            List<TeachingPlan> downloadTemp = FileStoreManager.getInstance().selectDownloadFile(teachingPlan);
            TeachingPlan temp = null;
            // 判断是否已经下载：下载记录中恰好有一条，说明已经下载了
            if(downloadTemp != null && downloadTemp.size() == 1){
                temp = downloadTemp.get(0);
            }else{
                temp = null;
            }

            // All three checks must pass before the local copy is opened; if the file is missing,
            // there is no single record, or the plan has no name, the download runs again into the
            // same path.
            if (FileOperator.isFileExist(filePath) && temp != null && !TextUtils.isEmpty(teachingPlan.getPlanName())) {
                // 文件已经存在，直接打开即可
                openFile(filePath);
            } else {
                // 文件不存在，需要下载
                Toast.makeText(this, "正在下载", Toast.LENGTH_SHORT).show();
                // FinalHttp delivers these callbacks. The download record is saved only in
                // onSuccess, so a failed download leaves no record and the next tap retries.
                FinalHttp finalHttp = new FinalHttp();
                finalHttp.download(webUrl,
                        filePath,
                        new AjaxCallBack<File>() {
                            @Override
                            public void onLoading(long count, long current) {
                                super.onLoading(count, current);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                Toast.makeText(TeachingPlanActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(File t) {
                                super.onSuccess(t);
                                Toast.makeText(TeachingPlanActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                                FileStoreManager.getInstance().saveDownloadFile(teachingPlan);
                            }
                        });
            }
        }
    }

    /**
     * 根据文件扩展名选择打开方式
     * @param filePath
     */
    private void openFile(String filePath){
        if(TextUtils.isEmpty(filePath)) {
            return;
        }

        mOpenAppReceiver.setFilePath(filePath);
        // The type is the text from the last dot, lowercased; "/x/Plan.PPTX" becomes ".pptx" and
        // is routed to openOfficeFile.
        int index = filePath.lastIndexOf(".");
        String fileType = filePath.substring(index);
        fileType = fileType.toLowerCase();

        if(fileType.endsWith(".doc")
                || fileType.endsWith(".docx")
                || fileType.endsWith(".ppt")
                || fileType.endsWith(".pptx")
                || fileType.endsWith(".xlsx")
                || fileType.endsWith(".xls")
                || fileType.endsWith(".pdf")){
            openOfficeFile(filePath);
        }else if(fileType.endsWith(".jpg")
                || fileType.endsWith(".png")
                || fileType.endsWith(".jpeg")){
            openImage(filePath);
        }else if(fileType.endsWith(".mp4")
                || fileType.endsWith(".avi")
                || fileType.endsWith(".wmv")
                || fileType.endsWith(".rm")
                || fileType.endsWith(".flv")){
            // Videos from plans use the in-app dialog, not openVideo.
            mVideoViewDialog = new VideoViewDialog(TeachingPlanActivity.this, filePath);
            mVideoViewDialog.show();
        }else if(fileType.endsWith(".mp3")){
            openAudio(filePath);
        }else{
            mWebsiteViewDialog = new WebsiteViewDialog(TeachingPlanActivity.this, Uri.fromFile(new File(filePath)).toString());
            mWebsiteViewDialog.show();
        }
    }

    /**
     * 打开Office类型文件
     */
    public void openOfficeFile(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File officefile = new File(filePath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(TeachingPlanActivity.this, "com.syviria.ecnu.teacher.fileprovider", officefile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                uri = Uri.fromFile(officefile);
            }

            // The MIME type follows ARUtil's office type, and WORD and UN_KNOW both use the Word
            // type. Any other value leaves the intent with no data or type set.
            switch (ARUtil.getInstance().getOfficeType(filePath)) {

                case PPT:
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                    break;
                case PDF:
                    intent.setDataAndType(uri, "application/pdf");
                    break;
                case WORD:
                case UN_KNOW:
                    intent.setDataAndType(uri, "application/msword");
                    break;
                default:
                    break;
            }
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            Log.e("EcnuTeacherBook", "startOfficeThirdApp ActivityNotFoundException error.");
            showToastDialog(getResources().getString(R.string.open_in_other_way));

            boolean isInstalled = MethodUtil.getInstance().isPackageInstalled(TeachingPlanActivity.this, "cn.wps.moffice_eng");
            if(!isInstalled){
                downloadApp("http://files.example/app/bookstore/wps.apk");
            }
        }

    }

    /**
     * 打开视频文件（第三方）
     */
    public void openVideo(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        try{
            Intent securityIntent = new Intent(Intent.ACTION_VIEW);
            File videoFile = new File(filePath);
            Uri videoUri = Uri.fromFile(videoFile);
            securityIntent.setDataAndType(videoUri, "video/*");
            startActivity(securityIntent);
        }catch(ActivityNotFoundException e){
            Log.e("EcnuTeacherBook", "startVieoThirdApp ActivityNotFoundException error.");
            showToastDialog(getResources().getString(R.string.open_in_other_video_way));

            boolean isInstalled = MethodUtil.getInstance().isPackageInstalled(TeachingPlanActivity.this, "com.mxtech.videoplayer.ad");
            if(!isInstalled){
                downloadApp("http://files.example/app/bookstore/video.apk");
            }
        }
    }

    /**
     * 打开图片（第三方）
     */
    public void openImage(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        try{
            Intent i = new Intent(Intent.ACTION_VIEW);
            File imageFile = new File(filePath);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(TeachingPlanActivity.this, "com.syviria.ecnu.teacher.fileprovider", imageFile);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                imageUri = Uri.fromFile(imageFile);
            }
            i.setDataAndType(imageUri, "image/*");
            startActivity(i);
        }catch(ActivityNotFoundException e){
            Log.e("EcnuTeacherBook", "startImageThirdApp ActivityNotFoundException error.");
            showToastDialog(getResources().getString(R.string.open_in_other_picture_way));

            boolean isInstalled = MethodUtil.getInstance().isPackageInstalled(TeachingPlanActivity.this, "com.alensw.PicFolder");
            if(!isInstalled){
                downloadApp("http://files.example/app/bookstore/picture.apk");
            }
        }
    }

    /**
     * 打开音频（第三方，音频播放器）
     */
    public void openAudio(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        try{
            Intent securityIntent = new Intent(Intent.ACTION_VIEW);
            File audioFile = new File(filePath);
            Uri audioUri;
            if (Build.VERSION.SDK_INT >= 24) {
                audioUri = FileProvider.getUriForFile(TeachingPlanActivity.this, "com.syviria.ecnu.teacher.fileprovider", audioFile);
                securityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                audioUri = Uri.fromFile(audioFile);
            }
            securityIntent.setDataAndType(audioUri, "audio/*");
            startActivity(securityIntent);
        }catch(ActivityNotFoundException e){
            Log.e("EcnuTeacherBook", "startAudioThirdApp ActivityNotFoundException error.");
            showToastDialog(getResources().getString(R.string.open_in_other_audio_way));

            boolean isInstalled = MethodUtil.getInstance().isPackageInstalled(TeachingPlanActivity.this, "com.tencent.qqmusic");
            if(!isInstalled){
                downloadApp("http://files.example/app/bookstore/audio.apk");
            }
        }
    }

    public void openWebSite(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return;
        }

        if(!filePath.startsWith("https")
                && !filePath.startsWith("http")){
            String prefix = "https://";
            filePath = prefix + filePath;
        }

        mWebsiteViewDialog = new WebsiteViewDialog(TeachingPlanActivity.this, filePath);
        mWebsiteViewDialog.show();
    }

    /**
     * 下载应用（应用市场）
     */
    private void downloadApp(String downloadUrl){
        // Hands the URL to whatever app handles ACTION_VIEW for it; any exception is swallowed and
        // the user sees nothing.
        try{
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(downloadUrl);
            i.setData(uri);
            startActivity(i);
        }catch (Exception e){

        }
    }

    /**
     * 加载本地数据
     *
     */
    private void loadLocalData() {
        // Rebuilds the plan list offline from the download records, keeping only plans whose file
        // is present in this book's folder and that have a name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TeachingPlan> localFileList = FileStoreManager.getInstance().selectAllDownloadFile();
                List<TeachingPlan> teachingPlanList = new ArrayList<>();

                // Each record's file name is derived the same way as in downloadMyPlan, so a
                // record matches the file that download wrote.
                for(int i = 0; i < localFileList.size(); i++){
                    String downloadPath = localFileList.get(i).getPlanPath();
                    if(TextUtils.isEmpty(downloadPath)){
                        continue;
                    }
                    int index = downloadPath.lastIndexOf("/");
                    if (index == -1) {
                        continue;
                    }
                    String fileName = downloadPath.substring(index + 1);

                    // If the book folder path is null, the scan stops without posting anything, so
                    // the grid stays empty and no message appears.
                    if(ARUtil.getInstance().getBookAbsolutePath(mBookGuid) == null){
                        return;
                    }

                    String localFilePath = ARUtil.getInstance().getBookAbsolutePath(mBookGuid) + File.separator + fileName;

                    if(TextUtils.isEmpty(localFilePath)){
                        continue;
                    }
                    if(!FileOperator.isFileExist(localFilePath) || localFileList.get(i) == null || TextUtils.isEmpty(localFileList.get(i).getPlanName())){
                        continue;
                    }
                    teachingPlanList.add(localFileList.get(i));
                }
                // The list is posted even when empty, so the handler shows "nothing found".
                Message msg = Message.obtain();
                msg.obj = teachingPlanList;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created during field initialisation on the main thread, so both loaders' results are applied
     * to the grid on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A list that arrives after the user has left the screen is dropped.
            if (msg == null || isFinishing()) {
                return;
            }
            mTeachingList = (List<TeachingPlan>) msg.obj;
            // A null or empty list gives the "nothing found" toast; otherwise a new adapter
            // replaces the old one each time.
            if (mTeachingList != null && mTeachingList.size() != 0) {
                PlanGridAdapter mAdapter = new PlanGridAdapter(mTeachingList,TeachingPlanActivity.this,"Tacheaching_plan");
                mGridView.setAdapter(mAdapter);
            } else {
                showToastDialog(getResources().getString(R.string.nothing_found));
            }
        }
    };
}
