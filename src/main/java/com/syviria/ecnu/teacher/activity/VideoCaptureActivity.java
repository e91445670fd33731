/*
 * Records one video clip of up to 30 seconds from the device camera into a file whose path comes
 * from the launching intent, then hands that path back as the activity result. A surface view
 * opens the camera and runs a preview through its surface callbacks. Pressing shoot releases that
 * preview camera, and startRecord reopens it in recorder mode and gives it to a MediaRecorder. The
 * recording ends through a manual stop, the countdown timer running out, a recorder error or the
 * activity stopping, and all but the last reopen a plain preview camera. The accelerometer keeps
 * an orientation value that is read each time a recording starts.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.AppWork;
import com.syviria.ecnu.teacher.util.FileOperator;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 视频捕获(摄像头拍摄)
 */
public class VideoCaptureActivity extends BaseActivity implements OnClickListener, OnErrorListener,
        SensorEventListener {

    /**
     * The preview view, which also holds the helpers that open, configure and release the camera.
     */
    private CameraSurfaceView mCameraSurface;
    /**
     * The camera in use, replaced each time one is opened: by surfaceCreated, switchCamera,
     * startRecord and restartNormalCamera. Releasing a camera does not clear this field, so it can
     * point at a released camera until the next open.
     */
    private Camera mCamera;
    /**
     * Chosen in surfaceChanged and applied by setCameraParams; the picture size search also reads
     * it, so it must be set first.
     */
    private Size mPreviewSize;
    private Size mPictureSize;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Created in startRecord and set to null by stopRecord and onError.
     */
    private MediaRecorder mMediaRecorder;
    /** 是否正在录制视频的标志位 */
    private boolean mIsRecording = false;
    private View mSwitchCameraView;
    private View mShootView;
    /**
     * Written by onSensorChanged and read only at the moment startRecord builds the recorder, so
     * turning the device during a recording does not change that clip.
     */
    private int mVideoOrientation = 90; // 默认录制视频的角度为竖屏
    private SensorManager mSensorManager;// 传感器管理者
    /**
     * Stays disabled until a recording has ended, so the activity cannot return a result before a
     * clip exists.
     */
    private Button mCompleteBtn;
    /** 录制视频的文件路径名称（已确保是唯一的） */
    private String mLatestVideoPathName;
    /** 是否是手机（主要用来判断拍摄的视频，是横屏时的方向，0度还是180度） */
    private boolean mIsMobileDevice = true;
    /** 本次的点击时间 */
    private long mClickTime = 0;
    /**
     * Shows the remaining recording time as written by the countdown timer.
     */
    private TextView mDownCountView;
    /**
     * A new timer is created for each recording; the older one is cancelled first or has already
     * finished.
     */
    private VideoDownTimer mVideoDownTimer;
    /**
     * Kept so onDestroy can dismiss it if it is still showing.
     */
    private Dialog mTipDialog;

    /** 录制时长相关的定时器 */
    private class VideoDownTimer extends CountDownTimer {

        /**
         * Tick period, so the countdown text updates once per second.
         */
        private static final long INTERVAL = 1000;
        /**
         * Recording limit: 30 intervals of 1000 ms, which is 30000 ms.
         */
        private static final long DURAIION = INTERVAL * 30;
        /**
         * Only mm and ss are pattern fields; the leading zeros and the colons are literal text,
         * which is enough for a count that never passes 30 seconds.
         */
        private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("00:mm:ss", Locale.US);
        private Date mDate = new Date();
        /**
         * Guards onTick and onFinish. Callers set it to false before cancel, so a callback that
         * arrives late does nothing, and onFinish clears it so its work runs once.
         */
        private boolean mIsCounting = true;

        /**
         * Formatting in UTC keeps the local zone offset out of the remaining milliseconds; the
         * countdown text is made visible as soon as a timer exists.
         */
        public VideoDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            mDownCountView.setVisibility(View.VISIBLE);
        }

        public VideoDownTimer() {
            this(DURAIION, INTERVAL);
        }

        /**
         * Runs when the 30-second limit is reached: puts the controls back as a manual stop does,
         * stops the recorder, shows the completion tip and reopens a plain preview camera.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onFinish() {
            if (mIsCounting) {
                mIsCounting = false;
                mSwitchCameraView.setEnabled(true);
                mCompleteBtn.setEnabled(true);
                mCompleteBtn.setBackgroundResource(R.drawable.select_btn_green_white);
                mCompleteBtn.setTextColor(getResources().getColorStateList(R.color.green));
                mShootView.setBackgroundResource(R.drawable.btn_shoot);
                stopRecord();
                mTipDialog = MethodUtil.getInstance().showToast(VideoCaptureActivity.this,
                        getString(R.string.take_video_complete_message), 2000);
                mCamera = mCameraSurface.restartNormalCamera();
                mDownCountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mIsCounting) {
                // The remaining milliseconds are formatted as a time of day in UTC.
                // With 29000 ms, this reads 00:00:29.
                mDate.setTime(millisUntilFinished);
                mDownCountView.setText(mSimpleDateFormat.format(mDate));
            }
        }

        /**
         * Callers check this before cancelling, so a timer that has already finished is not
         * touched.
         */
        public boolean isCounting() {
            return mIsCounting;
        }

        public void setCounting(boolean isCounting) {
            this.mIsCounting = isCounting;
        }

    }

    /** 预览视图相关的内容 */
    class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * Starts at the back camera. The same value is passed to Camera.open as the camera id and
         * compared with the facing constants when recording starts.
         */
        private int cameraFacing = CameraInfo.CAMERA_FACING_BACK;
        private SurfaceHolder mHolder;
        /**
         * When true, createCamera does not attach the preview surface, because MediaRecorder is
         * given that surface, and release skips stopPreview. It must be set before createCamera
         * and stays in force until the camera is released.
         */
        private boolean mIsRecorderCamera = true;

        public CameraSurfaceView(Context context) {
            super(context);
            mHolder = getHolder();
            mHolder.addCallback(this);
        }

        /**
         * Runs after surfaceCreated, once the surface has its size, so mCamera has already been
         * opened here.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            List<Camera.Size> supportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            List<Camera.Size> supportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
            if (supportedPreviewSizes != null) {
                // The preview size must be picked before the picture size, because the picture
                // search caps its long side at the long side of mPreviewSize.
                mPreviewSize = getOptimalSize(supportedPreviewSizes, width, height, true);
                mPictureSize = getOptimalSize(supportedPictureSizes, width, height, false);
            }
            setCameraParams(mCamera);
            mCamera.startPreview();
        }

        /**
         * Opens the camera in preview mode; the preview itself starts later in surfaceChanged.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setRecorderCamera(false);
            mCamera = createCamera(holder);
        }

        /**
         * Frees the camera when the surface goes away so that other code can open it.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            release(mCamera);
        }

        /**
         * 获取肉眼可见的SurfaceHolder
         */
        public SurfaceHolder getSurfaceHolder() {
            return mHolder;
        }

        // 实现自动对焦功能
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mCamera != null) {
                mCamera.autoFocus(null);
            }
            return super.onTouchEvent(event);
        }

        /** 获取当前使用的相机身份ID */
        public int getCameraFacing() {
            return cameraFacing;
        }

        /**
         * 切换成前后置摄像头
         */
        public void switchCamera() {
            if (getCameraNumber() > 1) {
                cameraFacing = 1 - cameraFacing;
                release(mCamera);
                mCamera = Camera.open(cameraFacing);
                mCamera.setDisplayOrientation(90);
                // 重设预览surface
                try {
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException e) {
                    Log.e("EcnuTeacherBook", "switchCamera IOException error.");
                }
                setCameraParams(mCamera);
                mCamera.startPreview();
            }
        }

        /**
         * 查找后置摄像头ID
         *
         * @return 后置摄像头ID，未找到时返回-1
         */
        public int findBackCamera() {
            // Scans the cameras in id order and returns the first back-facing one; returns -1 if
            // there is none or if the platform is older than GINGERBREAD.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int cameraId = -1;
                // Search for the back facing camera
                // get the number of cameras
                CameraInfo info = new CameraInfo();
                int numberOfCameras = Camera.getNumberOfCameras();
                // for every camera check
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i;
                        break;
                    }
                }
                return cameraId;
            } else {
                return -1;
            }
        }

        /**
         * 查找前置摄像头ID
         *
         * @return 前置摄像头ID，未找到时返回-1
         */
        public int findFrontCamera() {
            // Same scan as findBackCamera, but for the first front-facing camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int cameraId = -1;
                // Search for the front facing camera
                // get the number of cameras
                CameraInfo info = new CameraInfo();
                int numberOfCameras = Camera.getNumberOfCameras();
                // for every camera check
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                }
                return cameraId;
            } else {
                return -1;
            }
        }

        /**
         * 获取可供使用的相机数目
         */
        public int getCameraNumber() {
            return Camera.getNumberOfCameras();
        }

        /** 设置摄像头相机回调参数 */
        private Camera setCameraParams(Camera mCamera) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                Size size = getBestSurfaceSize(mCamera, mPreviewSize);
                parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
                // 完成设置
                mCamera.setParameters(parameters);
                setLayoutParams(new FrameLayout.LayoutParams(size.width, size.height, Gravity.CENTER));
            } catch (Exception e) {
                Log.e("EcnuTeacherBook", "setCameraParams Exception error.");
            }
            return mCamera;

        }

        /**
         * 根据当前屏幕获取最合适的Surface视图显示大小
         *
         * @return 返回宽高大小的Camera.Size类
         */
        public Size getBestSurfaceSize(Camera mCamera, Size size) {
            DisplayMetrics dm = new DisplayMetrics();
            VideoCaptureActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            int width = 0;
            int height = 0;
            float f = 0;
            if ((widthPixels - size.height) > (heightPixels - size.width)) {
                f = (float) widthPixels / size.height;
            } else {
                f = (float) heightPixels / size.width;
            }
            height = (int) (f * size.width);
            width = (int) (f * size.height);
            return mCamera.new Size(width, height);
        }

        /**
         * 选取最佳的拍照和预览视频尺寸
         *
         * @param flag true为预览尺寸，false为拍照尺寸（不超过预览尺寸）
         */
        private Size getOptimalSize(List<Size> sizes, int w, int h, boolean flag) {
            final double ASPECT_TOLERANCE = 0.1;
            double targetRatio = (double) Math.min(w, h) / Math.max(w, h);
            double targetMax = Math.max(w, h);

            if (sizes == null)
                return null;

            Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            // Try to find an size match aspect ratio and size
            for (Size size : sizes) {
                double ratio = (double) Math.min(size.width, size.height) / Math.max(size.width, size.height);
                double maxSide = Math.max(size.width, size.height);
                if (maxSide < 640) {
                    continue;
                }
                if (!flag && maxSide > Math.max(mPreviewSize.width, mPreviewSize.height)) {
                    continue;
                }
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                    continue;
                if (Math.abs(maxSide - targetMax) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(maxSide - targetMax);
                }
            }

            // Cannot find the one match the aspect ratio, ignore the
            // requirement
            if (optimalSize == null) {
                // The fallback search drops the ratio, the 640 floor and the preview cap, and
                // keeps only the long side nearest the target.
                minDiff = Double.MAX_VALUE;
                for (Size size : sizes) {
                    double maxSide = Math.max(size.width, size.height);
                    if (Math.abs(maxSide - targetMax) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(maxSide - targetMax);
                    }
                }
            }
            return optimalSize;
        }

        /**
         * 释放照相机，避免资源占用
         */
        public void release(Camera mCamera) {
            synchronized (this) {
                if (mCamera != null) {
                    try {
                        if (!mIsRecorderCamera) {
                            mCamera.stopPreview();
                            mCamera.setPreviewCallback(null);
                        }
                        mCamera.release();
                    } catch (Exception e) {
                        Log.e("EcnuTeacherBook", "release Exception error.");
                    }
                }
            }
        }

        /**
         * This mode also decides what release does later, so it must match the camera that is
         * open.
         */
        public void setRecorderCamera(boolean isRecorderCamera) {
            this.mIsRecorderCamera = isRecorderCamera;
        }

        /**
         * 创建Camera对象
         */
        public Camera createCamera(SurfaceHolder holder) {
            Camera mCamera = Camera.open(cameraFacing);
            mCamera.setDisplayOrientation(90);
            if (!mIsRecorderCamera) {
                try {
                    mCamera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    Log.e("EcnuTeacherBook", "createCamera IOException error.");
                    mCamera.release();
                    mCamera = null;
                }
            }
            return mCamera;
        }

        /**
         * 重新启动普通的摄像头
         */
        public Camera restartNormalCamera() {
            setRecorderCamera(false);
            final Camera mCamera = createCamera(mHolder);
            if (mCamera != null) {
                setCameraParams(mCamera);
                mCamera.startPreview();
            }

            return mCamera;
        }

    }

    /**
     * Builds the view tree; the camera is opened only when the added surface view fires its
     * callbacks. The accelerometer listener registered here is removed in onDestroy, and the
     * device type chosen here decides how onSensorChanged maps angles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_capture_layout);
        FrameLayout mFrameLayout = (FrameLayout) this.findViewById(R.id.fl_camera_view);
        mCameraSurface = new CameraSurfaceView(this);
        mSurfaceHolder = mCameraSurface.getSurfaceHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mFrameLayout.addView(mCameraSurface);
        mSwitchCameraView = this.findViewById(R.id.iv_camera_switch);
        mShootView = this.findViewById(R.id.iv_camera_shoot);
        mCompleteBtn = (Button) this.findViewById(R.id.btn_camera_complete);
        mCompleteBtn.setEnabled(false);
        View mCancelBtn = this.findViewById(R.id.btn_camera_cancel);
        mDownCountView = (TextView) this.findViewById(R.id.tv_down_count);

        mSwitchCameraView.setOnClickListener(this);
        mShootView.setOnClickListener(this);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 获取加速度传感器
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);// 注册监听器
        mIsMobileDevice = AppWork.isMobileDevice(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            // If the intent has no path extra, the file name stays null and the complete button
            // finishes without setting a result.
            String pathName = dataIntent.getStringExtra("path");
            if (pathName != null && mLatestVideoPathName == null) {
                // The timestamped name is built on the first onStart only, so a recording made
                // before the activity was stopped keeps its name.
                mLatestVideoPathName = pathName + System.currentTimeMillis() + ".mp4";
            }
        }
    }

    /**
     * Ends a recording that is in progress and restores the controls, as a manual stop does, but
     * reopens no preview camera.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mIsRecording) {
            mDownCountView.setVisibility(View.GONE);
            mSwitchCameraView.setEnabled(true);
            mCompleteBtn.setEnabled(true);
            mCompleteBtn.setBackgroundResource(R.drawable.select_btn_green_white);
            mCompleteBtn.setTextColor(getResources().getColorStateList(R.color.green));
            ARUtil.getInstance().stopAnimDrawable(mShootView);
            mShootView.setBackgroundResource(R.drawable.btn_shoot);
            if (mVideoDownTimer != null && mVideoDownTimer.isCounting()) {
                mVideoDownTimer.setCounting(false);
                mVideoDownTimer.cancel();
            }
            stopRecord();
        }
    }

    /**
     * Dismisses the tip, cancels the timer and stops the recorder; stopRecord does nothing when no
     * recording is running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        if (mVideoDownTimer != null && mVideoDownTimer.isCounting()) {
            mVideoDownTimer.setCounting(false);
            mVideoDownTimer.cancel();
        }
        stopRecord();
        mSensorManager.unregisterListener(this);// 取消监听器
    }

    /**
     * The order matters. An old file is replaced, the preview camera is reopened in recorder mode,
     * and it is unlocked before setCamera. The sources are set before the profile, and prepare
     * comes before start. The recording flag and timer are set only after start succeeds. On any
     * exception the recorder is reset and released, the camera is released and mIsRecording stays
     * false.
     */
    private void startRecord() {
        try {
            // 删除老的临时视频文件
            if (FileOperator.isFileExist(mLatestVideoPathName)) {
                FileOperator.delFile(mLatestVideoPathName);
            }
            FileOperator.newFile(mLatestVideoPathName);
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.reset();
            mCameraSurface.setRecorderCamera(true);// 设置为录像机的Camera
            mCamera = mCameraSurface.createCamera(mSurfaceHolder);
            mCameraSurface.setCameraParams(mCamera);
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);

            // 获取CamcorderProfile对象的实例,设置视频录制的输出视频的属性
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频采集方式
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频采集方式
            // On HONEYCOMB and later a 480p camcorder profile sets the format and encoders; older
            // platforms use the raw values in the other branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                CamcorderProfile mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);// 480P质量
                mMediaRecorder.setProfile(mCamcorderProfile);
            } else {
                mMediaRecorder.setOutputFormat(0);
                mMediaRecorder.setAudioEncoder(0);
                mMediaRecorder.setVideoEncoder(0);
            }
            mMediaRecorder.setOutputFile(mLatestVideoPathName); // 设置视频文件输出的路径
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface()); // 设置视频预览显示
            // 判断Camera的前后置和角度
            if (mCameraSurface.getCameraFacing() != CameraInfo.CAMERA_FACING_BACK
                    && mVideoOrientation == 90) {
                // 前置摄像头90度时翻转为270度
                mMediaRecorder.setOrientationHint(270);
            } else if (mCameraSurface.getCameraFacing() != CameraInfo.CAMERA_FACING_BACK
                    && mVideoOrientation == 270) {
                // 前置摄像头270度时翻转为90度
                mMediaRecorder.setOrientationHint(90);
            } else {
                // 其余情况直接使用传感器得到的角度
                mMediaRecorder.setOrientationHint(mVideoOrientation);
            }

            // 输出错误提醒
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.prepare(); // 准备录像
            mMediaRecorder.start(); // 开始录制
            mIsRecording = true; // 并将正在录制的标志位设为true
            mVideoDownTimer = new VideoDownTimer();
            mVideoDownTimer.start();
        } catch (Exception e) {
            Log.e("EcnuTeacherBook", "startRecord Exception error.");
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            mCameraSurface.release(mCamera);
        }
    }

    /**
     * Does nothing unless a recording is running with a recorder. It stops and releases the
     * recorder and releases the camera, but reopens no preview; callers that need one call
     * restartNormalCamera.
     */
    private void stopRecord() {
        if (mIsRecording && mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mCameraSurface.release(mCamera);
            mMediaRecorder = null;
            mIsRecording = false;
        }
    }

    /**
     * One throttle covers every button: a click within 3000 ms of the last accepted one is
     * dropped. With clicks at 10000, 12000 and 13000 ms, the second is ignored and the third is
     * accepted. The first click always passes because mClickTime starts at 0.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        long mCurrentTime = System.currentTimeMillis();
        if (mCurrentTime - mClickTime < 3 * 1000) {
            return;
        }
        mClickTime = mCurrentTime;
        switch (v.getId()) {
            case R.id.iv_camera_switch:
                mCameraSurface.switchCamera();
                break;
            case R.id.iv_camera_shoot:
                // The preview camera is released before startRecord opens a camera of its own, and
                // switching cameras and completing are blocked while the clip records.
                if (!mIsRecording) {
                    mDownCountView.setVisibility(View.VISIBLE);
                    mSwitchCameraView.setEnabled(false);
                    mCompleteBtn.setEnabled(false);
                    mCompleteBtn.setBackgroundResource(R.drawable.btn_white_press);
                    mCompleteBtn.setTextColor(this.getResources().getColor(R.color.dark_gray));
                    mShootView.setBackgroundResource(R.drawable.animation_record_video);
                    ARUtil.getInstance().startAnimDrawable(mShootView);
                    mCameraSurface.release(mCamera);
                    // 开始重新录像
                    startRecord();
                } else {
                    // A manual stop does the same work as the timer finishing, and also stops the
                    // shoot animation.
                    mDownCountView.setVisibility(View.GONE);
                    mSwitchCameraView.setEnabled(true);
                    mCompleteBtn.setEnabled(true);
                    mCompleteBtn.setBackgroundResource(R.drawable.select_btn_green_white);
                    mCompleteBtn.setTextColor(getResources().getColorStateList(R.color.green));
                    ARUtil.getInstance().stopAnimDrawable(mShootView);
                    mShootView.setBackgroundResource(R.drawable.btn_shoot);
                    if (mVideoDownTimer != null && mVideoDownTimer.isCounting()) {
                        mVideoDownTimer.setCounting(false);
                        mVideoDownTimer.cancel();
                    }
                    stopRecord();
                    mTipDialog = MethodUtil.getInstance().showToast(VideoCaptureActivity.this,
                            getString(R.string.take_video_complete_message), 2000);
                    mCamera = mCameraSurface.restartNormalCamera();
                }
                break;
            case R.id.btn_camera_complete:
                // Result code 1 with the file path under "name" is set only when the file exists;
                // otherwise the activity finishes with no result set.
                if (!TextUtils.isEmpty(mLatestVideoPathName) && FileOperator.isFileExist(mLatestVideoPathName)) {
                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("name", mLatestVideoPathName);
                    setResult(1, dataIntent);
                }
                finish();
                break;
            case R.id.btn_camera_cancel:
                // Cancel stops any recording, deletes the file on a background thread so that
                // finish is not delayed, and returns no result.
                ARUtil.getInstance().stopAnimDrawable(mShootView);
                mShootView.setBackgroundResource(R.drawable.btn_shoot);
                if (mVideoDownTimer != null && mVideoDownTimer.isCounting()) {
                    mVideoDownTimer.setCounting(false);
                    mVideoDownTimer.cancel();
                }
                stopRecord();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 删除临时视频文件
                        FileOperator.delFile(mLatestVideoPathName);
                    }
                }).start();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Tears down like stopRecord, resetting instead of stopping, and then restarts the
        // preview. The recording flag is cleared last.
        mMediaRecorder.reset();
        // Uses the recorder field, not the mr argument, to release the recorder.
        mMediaRecorder.release();
        mCameraSurface.release(mCamera);
        if (mVideoDownTimer != null && mVideoDownTimer.isCounting()) {
            mVideoDownTimer.setCounting(false);
            mVideoDownTimer.cancel();
        }
        mCamera = mCameraSurface.restartNormalCamera();
        mMediaRecorder = null;
        mIsRecording = false;
        Toast.makeText(this, getString(R.string.take_video_failure_message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];
        // 传感器控制录制视频的角度
        if (mIsMobileDevice) {
            if (x <= 5 && x >= -5 && y < -5 && y >= -10) {
                mVideoOrientation = 270;
            } else if (x <= 5 && x >= -5) {
                mVideoOrientation = 90;
            } else if (x < -5 && x >= -10) {
                mVideoOrientation = 180;
            } else if (x <= 10 && x > 5) {
                mVideoOrientation = 0;
            }
        } else {
            if (x <= 5 && x >= -5 && y < -5 && y >= -10) {
                mVideoOrientation = 180;
            } else if (x <= 5 && x >= -5) {
                mVideoOrientation = 0;
            } else if (x < -5 && x >= -10) {
                mVideoOrientation = 90;
            } else if (x <= 10 && x > 5) {
                mVideoOrientation = 270;
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
