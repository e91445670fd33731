/*
 * Drives the scan-to-read flow end to end against the test server that setUp starts before each
 * test. The search screen's scan button yields an intent that the test uses to build the capture
 * screen itself, after granting camera permission. The test reaches the screen's private camera by
 * reflection and feeds it one preview frame that frame() paints with an EAN-13 barcode. It then
 * checks that the listed book downloads, that its database record changes, and that a second tap
 * starts the reader while the capture screen stays open.
 */
package com.syviria.ecnu.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;

@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/**
	 * A preview frame (NV21) of the camera showing the code's barcode upright to the user: in portrait
	 * the sensor's frame is the picture turned a quarter to the left.
	 */
	private static byte[] frame(String code, Camera.Size size, boolean portrait) throws Exception {
		// In portrait the upright picture swaps the sensor's sides: a 640x480 preview becomes a
		// 480x640 picture.
		int width = portrait ? size.height : size.width;
		int height = portrait ? size.width : size.height;
		// The barcode spans three quarters of the upright width and half its height, e.g. 360x320
		// for a 480x640 picture.
		BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, width * 3 / 4, height / 2);
		// NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
		// samples, so 640x480 needs 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 makes the chroma neutral; the loop below rewrites only the luma plane.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// the upright picture's pixel at (column, row)
				int column = portrait ? size.height - 1 - y : x;
				int row = portrait ? x : y;
				// Subtracting half the spare room centres the barcode, e.g. (480-360)/2 = 60
				// columns of margin on each side.
				int bx = column - (width - bars.getWidth()) / 2;
				int by = row - (height - bars.getHeight()) / 2;
				// Pixels outside the barcode's bounds stay white.
				boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
				frame[y * size.width + x] = (byte) (black ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void aScannedCodeListsItsBookWhichDownloadsAndOpens() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.btn_qr_scan).performClick();
		// Robolectric records the started intent instead of opening the screen, so the capture
		// screen is built from it by hand.
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		// The permission is granted before setup so the capture screen can open its camera while
		// it is being built.
		shadowOf(search.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

		// the camera shows the book's barcode
		Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		boolean portrait = capture.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// The frame uses the camera's own preview size, so its buffer length matches what the
		// preview callback expects.
		shadowOf(camera).invokePreviewCallback(frame("9787000000117", camera.getParameters().getPreviewSize(), portrait));
		ListView list = capture.findViewById(R.id.scan_list);
		// The lookup answers asynchronously; waitFor holds until the list has its single row.
		TestServer.waitFor(() -> list.getChildCount() == 1);
		assertEquals("找到1本绘本", ((TextView) capture.findViewById(R.id.scan_title_text)).getText().toString());
		assertEquals("《好吃的水果》", ((TextView) list.getChildAt(0).findViewById(R.id.txt_bookname)).getText().toString());
		Button button = list.getChildAt(0).findViewById(R.id.btn_checked);
		assertEquals("下载", button.getText().toString());

		button.performClick();
		TestServer.waitFor(() -> "开始阅读".equals(((Button) list.getChildAt(0).findViewById(R.id.btn_checked)).getText().toString()));
		assertEquals("已下载", ((TextView) list.getChildAt(0).findViewById(R.id.txt_book_info)).getText().toString());
		assertEquals(3, MXRDBManager.getInstance(capture).getBook("book-small-2").getLoadState());

		// With the book downloaded, the same row button now opens the reader instead of
		// downloading.
		list.getChildAt(0).findViewById(R.id.btn_checked).performClick();
		Intent reader = shadowOf(capture).getNextStartedActivity();
		assertEquals(MXRARActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("book-small-2", reader.getStringExtra("guid"));
		assertFalse(capture.isFinishing());
	}
}
