/*
 * Shows the preview of the camera given to the constructor on a SurfaceView and takes still
 * photos. The surface callbacks start the preview, resize and refocus it, and stop it. takePhoto
 * fires the shutter, restarts the preview in the callback, and hands the JPEG bytes to a new
 * thread that downsamples, rotates and writes them to both paths the activity supplies. mIsTaking
 * blocks a second shutter until the first callback arrives, and mIsTaked reports whether the last
 * save wrote every file.
 */
package com.syviria.ecnu.teacher.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syviria.ecnu.teacher.activity.ImageCaptureActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍照预览：在SurfaceView上显示相机预览，拍照后把旋转好的JPEG写入ImageCaptureActivity给出的两个路径。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final int MAX_PICTURE_SIDE = 2048; // 保存图片的最长边，避免内存不足

	private ImageCaptureActivity mActivity;
	private Camera mCamera;
	/**
	 * Volatile because the save thread writes it and getIsTaked reads it from another thread.
	 */
	private volatile boolean mIsTaked = false; // 是否已拍摄并保存了图片
	private boolean mIsTaking = false; // 正在拍照

	public CameraPreview(ImageCaptureActivity activity, Camera camera) {
		super(activity);
		mActivity = activity;
		mCamera = camera;
		// Registering for surface events lets the surface lifecycle drive the preview.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.e("EcnuTeacherBook", "CameraPreview surfaceCreated error: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		try {
			// The preview has to be stopped before its size or focus is changed.
			mCamera.stopPreview();
			Camera.Parameters parameters = mCamera.getParameters();
			// 预览画面旋转了90度，所以用高/宽对比相机的宽/高
			Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(), height, width);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Sets continuous-picture focus only when the camera lists it, since setParameters
			// rejects unsupported values.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.e("EcnuTeacherBook", "CameraPreview surfaceChanged error: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			mCamera.stopPreview();
			// 界面退出时释放相机；切换摄像头时Activity已自行释放
			if (mActivity.isFinishing()) {
				mCamera.release();
			}
		} catch (RuntimeException e) {
			Log.e("EcnuTeacherBook", "CameraPreview surfaceDestroyed: " + e.getMessage());
		}
	}

	/**
	 * 比例最接近、面积最大的预览尺寸
	 */
	private Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null || w <= 0 || h <= 0) {
			return null;
		}
		double target = (double) w / h;
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) size.width / size.height - target);
			// Sizes within 0.01 of the best ratio count as a tie, and the larger area wins the
			// tie. For target 1.78, 1280x720 and 1920x1080 tie and 1920x1080 wins, while 640x480
			// (diff 0.44) loses.
			if (best == null || diff < bestDiff - 0.01
					|| (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	/**
	 * 拍照，图片保存到getLatestPhotoPathName和getNewLatestPhotoPathName
	 */
	public void takePhoto() {
		// Ignores further taps until the pending capture's callback arrives.
		if (mIsTaking) {
			return;
		}
		try {
			mIsTaking = true;
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(final byte[] data, Camera camera) {
					// 拍照后预览会停止，重新开始预览
					try {
						camera.startPreview();
					} catch (RuntimeException e) {
						Log.e("EcnuTeacherBook", "CameraPreview restart preview error: " + e.getMessage());
					}
					// Cleared after the restart so the next shot is allowed. mIsTaked keeps its
					// earlier value until the new save finishes.
					mIsTaking = false;
					// Read here, before the worker starts, so the worker thread does not call the
					// activity.
					final int degrees = getPictureRotation();
					final String path = mActivity.getLatestPhotoPathName();
					final String newPath = mActivity.getNewLatestPhotoPathName();
					new Thread(new Runnable() {
						@Override
						public void run() {
							savePicture(data, degrees, path, newPath);
						}
					}).start();
				}
			});
		} catch (RuntimeException e) {
			mIsTaking = false;
			Log.e("EcnuTeacherBook", "CameraPreview takePicture error: " + e.getMessage());
		}
	}

	/**
	 * 照片旋转角度：后置摄像头直接使用传感器角度，前置摄像头90与270互换（与录像一致）
	 */
	private int getPictureRotation() {
		int orientation = mActivity.getVideoOrientation();
		if (mActivity.getCurrentCameraIndex() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Only the front camera swaps 90 and 270.
			if (orientation == 90) {
				return 270;
			} else if (orientation == 270) {
				return 90;
			}
		}
		return orientation;
	}

	private void savePicture(byte[] data, int degrees, String path, String newPath) {
		if (TextUtils.isEmpty(path) || data == null) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Doubles the sample until the longer side fits. For example, 4000x3000 gives 2 and
		// decodes at 2000x1500.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PICTURE_SIDE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is false for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return;
		}
		// createBitmap can return the same bitmap, so the original is recycled only when a new one
		// came back.
		if (degrees % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
				bitmap = rotated;
			}
		}
		boolean saved = writeJpeg(bitmap, path);
		if (!TextUtils.isEmpty(newPath)) {
			// The write comes before && so newPath is written even if the first write failed.
			// saved is true only when both writes succeed.
			saved = writeJpeg(bitmap, newPath) && saved;
		}
		bitmap.recycle();
		// Set after both writes, so true means the files are complete.
		mIsTaked = saved;
	}

	private boolean writeJpeg(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			// No folders are created here, so a missing folder makes the write fail and return
			// false.
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e("EcnuTeacherBook", "CameraPreview save " + path + " error: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 是否已拍摄并保存了照片
	 */
	public boolean getIsTaked() {
		return mIsTaked;
	}
}
