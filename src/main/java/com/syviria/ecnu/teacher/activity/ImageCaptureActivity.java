/*
 * Shows a live camera preview and saves captured photos to paths given by the caller. onCreate
 * opens the back-facing camera through the legacy android.hardware.Camera API, builds the two
 * target paths from the "path" and "newpath" extras and registers an accelerometer listener.
 * onSensorChanged keeps mVideoOrientation updated from device tilt. Public getters expose the
 * paths, the camera facing and that orientation. Button clicks switch the camera, take a picture,
 * return the photo path with RESULT_FIRST_USER, or cancel and delete both files.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.util.AppWork;
import com.syviria.ecnu.teacher.util.FileOperator;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.view.CameraPreview;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 类功能：拍摄图片界面
 */
public class ImageCaptureActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {

    /**
     * Set from getCameraInstance; switchCamera releases it before replacing it, and a null value
     * ends the activity.
     */
    private Camera mCamera; // 相机实例

    /**
     * Holds a CameraInfo facing constant (CAMERA_FACING_BACK or CAMERA_FACING_FRONT), not a camera
     * index; getCameraInstance maps it to an index.
     */
    private int mCurrentCameraIndex; // 摄像机索引

    private String mLatestPhotoPathName; // 拍摄图片保存的路径

    private String mNewLatestPhotoPathName; // 拍摄图片转换后保存的路径

    private FrameLayout mPreviewContainer; // 预览的view容器

    private Button mCompleteBtn = null; // 完成按钮

    private Dialog mTipDialog = null; // 提示拍摄完成toast

    private CameraPreview mCameraPreview = null; // 相机预览画面

    private SensorManager mSensorManager = null; // 传感器管理者

    /**
     * Selects which of the two orientation tables onSensorChanged uses; onCreate sets it from
     * AppWork.isMobileDevice.
     */
    private boolean mIsMobileDevice = true; // 是否为手机设备，默认为是

    /**
     * Always one of 0, 90, 180 or 270 degrees; the starting 90 equals the display orientation set
     * on every opened camera.
     */
    private int mVideoOrientation = 90; // 录像旋转角度

    /**
     * Time of the last click that was accepted, used by the 400 ms click filter in onClick.
     */
    private long mClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_capture_layout);

        mPreviewContainer = (FrameLayout) this.findViewById(R.id.fl_camera_view);
        mCurrentCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;

        // 打开摄像头
        mCamera = getCameraInstance(mCurrentCameraIndex);
        // The return skips the rest of onCreate, so a finishing activity never registers the
        // sensor listener.
        if (mCamera == null) {
            finish();
            return;
        }

        initView();
        initPreview();

        // 初始化传感器，以获取方向信息
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The readings reach onSensorChanged; onDestroy unregisters the listener.
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        mIsMobileDevice = AppWork.isMobileDevice(this);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String mAlbumPathName = intent.getExtras().getString("path");
            String mAlbumScalePathName = intent.getExtras().getString("newpath");

            // Without a "path" extra both path fields stay null, so the complete button then
            // returns no result.
            if (mAlbumPathName != null) {
                // Both paths share this millisecond-timestamp name and are joined by plain
                // concatenation, so each extra must already end with a separator, e.g. "dir/"
                // gives "dir/<millis>.jpg".
                String fileName = System.currentTimeMillis() + ".jpg";
                mLatestPhotoPathName = mAlbumPathName + fileName;

                String mAlbumPath = new File(mLatestPhotoPathName).getParentFile().getAbsolutePath();
                FileOperator.newFolder(mAlbumPath);

                mNewLatestPhotoPathName = mAlbumScalePathName + fileName;

                String mNewAlbumPath = new File(mNewLatestPhotoPathName).getParentFile().getAbsolutePath();
                FileOperator.newFolder(mNewAlbumPath);
            }

        }

    }

    /**
     * 查找按钮创建监听
     */
    private void initView() {
        View switchBtn = findViewById(R.id.iv_camera_switch); // 切换摄像机按钮
        View takeBtn = findViewById(R.id.iv_camera_take); // 拍摄按钮
        mCompleteBtn = (Button) findViewById(R.id.btn_camera_complete); // 完成按钮
        // Stays disabled until the first take, which enables it and turns it green.
        mCompleteBtn.setEnabled(false);
        View cancelBtn = findViewById(R.id.btn_camera_cancel); // 取消按钮

        switchBtn.setOnClickListener(this);
        takeBtn.setOnClickListener(this);
        mCompleteBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * 初始化预览画面
     */
    private void initPreview() {
        mCameraPreview = new CameraPreview(ImageCaptureActivity.this, mCamera);
        // Clearing the container first makes a camera switch replace the old preview instead of
        // stacking a second one.
        mPreviewContainer.removeAllViews();
        mPreviewContainer.addView(mCameraPreview);
    }

    /**
     * 获取当前使用的摄像机，前置还是后置
     */
    public int getCurrentCameraIndex() {
        return mCurrentCameraIndex;
    }

    /**
     * 得到最近拍摄的图片路径名称
     */
    public String getLatestPhotoPathName() {
        return mLatestPhotoPathName;
    }

    /**
     * 得到最近拍摄的图片转换后的路径名称
     */
    public String getNewLatestPhotoPathName() {
        return mNewLatestPhotoPathName;
    }

    /**
     * 得到拍摄角度
     */
    public int getVideoOrientation() {
        return mVideoOrientation;
    }

    /**
     * 打开相机，只尝试第一个朝向匹配的摄像头，失败时返回null
     *
     * @param cameraId 相机的朝向
     */
    private Camera getCameraInstance(int cameraId) {
        Camera c = null;
        int cameraCount = Camera.getNumberOfCameras();
        // Scans every camera index and compares its facing with the requested constant.
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraId) {
                try {
                    c = Camera.open(i);
                } catch (Exception e) {
                }
                // An exception from Camera.open is swallowed and leaves c null, which callers
                // treat as failure.
                break;
            }
        }
        if (c != null) {
            // Every opened camera gets a fixed 90-degree display rotation, whichever way it faces.
            c.setDisplayOrientation(90);
        }
        return c;
    }

    /**
     * 切换前后置摄像机
     */
    private void switchCamera() {
        // 释放相机资源
        if (null != mCamera) {
            // The old camera is stopped and released before mCamera is overwritten by the new one.
            mCamera.stopPreview();
            mCamera.release();
        }
        // Toggles the facing; if no camera with the new facing opens, the screen closes.
        if (getCurrentCameraIndex() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mCurrentCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            mCurrentCameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        mCamera = getCameraInstance(mCurrentCameraIndex);
        if (mCamera == null) {
            finish();
            return;
        }
        initPreview();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }
        // Taps within 400 ms of the last accepted tap are dropped, e.g. taps at 1000 ms and 1300
        // ms keep only the first. mClickTime is updated only for accepted taps.
        if ((System.currentTimeMillis() - mClickTime) < 400) {
            return;
        }
        mClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.iv_camera_switch: //切换摄像机
                switchCamera();
                break;
            case R.id.iv_camera_take: //拍摄
                if (mCameraPreview != null) {
                    mCameraPreview.takePhoto();
                }
                mTipDialog = MethodUtil.getInstance().showToast(this, getString(R.string.take_image_complete_message), 2000L);
                mCompleteBtn.setEnabled(true);
                mCompleteBtn.setTextColor(getResources().getColorStateList(R.color.green));
                mCompleteBtn.setBackgroundResource(R.drawable.select_btn_green_white);
                break;
            case R.id.btn_camera_complete: //完成
                // Sets a result only when the preview reports a photo and a path exists; otherwise
                // finish leaves the default result.
                if (mCameraPreview.getIsTaked() && !TextUtils.isEmpty(mLatestPhotoPathName)) {
                    Intent intent = new Intent();
                    intent.putExtra("name", mLatestPhotoPathName);
                    setResult(Activity.RESULT_FIRST_USER, intent);
                }
                finish();
                break;
            case R.id.btn_camera_cancel: //取消
                // Both files are deleted on a separate thread, which can still be running after
                // finish.
                if (mCameraPreview.getIsTaked()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileOperator.delFile(mLatestPhotoPathName);
                            FileOperator.delFile(mNewLatestPhotoPathName);
                        }
                    }).start();
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer components in m/s²; gravity is about 9.8, so the ±5 bounds split the tilt
        // into four quadrants.
        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];

        // 根据重力加速度的x、y分量判断设备方向
        if (mIsMobileDevice) {
            // Phone table: upright (x≈0, y≈9.8) gives 90, upside down (y≈-9.8) gives 270, x≈-9.8
            // gives 180 and x≈9.8 gives 0. If x lies outside ±10, no branch matches and the last
            // value is kept.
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
            // Each result here is the phone value minus 90 degrees, modulo 360, e.g. upright gives
            // 0 instead of 90.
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

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
