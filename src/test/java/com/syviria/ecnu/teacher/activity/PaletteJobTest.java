/*
 * Drives the drawing screen end to end under Robolectric with native graphics. Each test opens the
 * book reader through ReaderJobTest's helpers, reaches the palette from the reader's button or
 * from an image dialog, and checks the extras the palette is started with. Strokes are fed as
 * synthetic touch sequences, and tool choices are checked through the drawable resource each
 * button shows. The saved JPEG is decoded and sampled pixel by pixel. The reader controller held
 * by ReaderJobTest is stopped while the palette runs and restarted with its result, so paletteFor
 * works only after open, and uncoverReader only after the palette has set its result.
 */
package com.syviria.ecnu.teacher.activity;

import static com.syviria.ecnu.teacher.TestServer.waitWithClock;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.book;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.fragment;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.idle;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.open;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.press;
import static com.syviria.ecnu.teacher.activity.ReaderJobTest.shownImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.view.CommonDialog;
import com.syviria.ecnu.teacher.view.ImageViewDialog;

/** Drawing on a page of book-reader-1 in PaletteActivity, opened from the reader; drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaletteJobTest {

	/**
	 * Application context, set before each test; used to open the reader and to read string
	 * resources.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Reuses the reader tests' setup, so the server is started, the storage root, device id
		// and media lengths are set, and the book is reinstalled before every test here; open
		// would find no book without it.
		new ReaderJobTest().setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/** A stroke across the drawing from (x1, y) to (x2, y). */
	private static void stroke(View picture, float x1, float x2, float y) {
		// Every event shares one down time, and move i lands at x1 + (x2 − x1)·i/10 after 10·i ms.
		// A stroke from 20 to 200 therefore passes 38, 56, … 200 in ten equal steps, and the up
		// comes 20 ms after the last move.
		long down = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y, 0));
		for (int i = 1; i <= 10; i++) {
			picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y, 0));
		}
		picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/**
	 * Reads the drawable resource id that the Robolectric shadow recorded for the ImageView's
	 * image; the assertions tell a chosen tool's icon from its plain one this way. A view that is
	 * not an ImageView throws ClassCastException.
	 */
	private static int icon(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** The reader's palette button, and the drawing screen it starts for the page shown. */
	private static PaletteActivity paletteFor(MXRARActivity reader, Intent[] started) throws Exception {
		// press waits out the reader's double-tap window before clicking inside the fragment.
		press(reader, R.id.iv_palette);
		// The palette is not launched by Robolectric; its intent is taken from the reader's
		// started activities and kept in started[0], so the caller can check its extras and later
		// hand it to uncoverReader.
		started[0] = shadowOf(reader).getNextStartedActivity();
		assertEquals(PaletteActivity.class.getName(), started[0].getComponent().getClassName());
		// Stops the reader as Android would when the new screen covers it, before the palette is
		// created.
		ReaderJobTest.coverReader();
		PaletteActivity palette = Robolectric.buildActivity(PaletteActivity.class, started[0]).setup().get();
		View picture = palette.findViewById(R.id.picture);
		// Strokes land on the picture and the saved image takes its size, so the wait holds until
		// the page is set as the view's background and layout has given the view a width.
		waitWithClock(() -> picture.getBackground() != null && picture.getWidth() > 0);
		return palette;
	}

	@Test
	public void drawingOnAPageIsSavedAndShownInTheReader() throws Exception {
		// the book has a page added after its first page; the drawing is on its second page
		File added = ReaderJobTest.galleryFile("added.jpg", "/files/picture.jpg");
		// The extra page is copied from the book's picture into the gallery folder before the
		// reader opens.
		MXRARActivity reader = open(app);
		ReaderJobTest.toggleEdit(reader);
		press(reader, R.id.iv_add_custom);
		reader.findViewById(R.id.btn_image_local).performClick();
		// Answers the picker intent with the gallery file, as if the user had chosen it.
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(added)));
		// After edit mode is left, child 2 of the strip is clicked; with the order 1, m1-1, 2, 3
		// that is page 2, so the brackets land on "2".
		ReaderJobTest.toggleEdit(reader);
		((RecyclerView) fragment(reader).getView().findViewById(R.id.recycler)).getChildAt(2).performClick();
		idle(100);
		assertEquals("1 m1-1 [2] 3", ReaderJobTest.thumbnails(reader));

		Intent[] started = new Intent[1];
		PaletteActivity palette = paletteFor(reader, started);
		// The palette gets the unpacked page file of the marker and its name without the
		// extension.
		assertEquals(book("/markers/2.jpg"), started[0].getStringExtra("picPath"));
		assertEquals("2", started[0].getStringExtra("picName"));
		View picture = palette.findViewById(R.id.picture);
		View undo = palette.findViewById(R.id.previousStep), redo = palette.findViewById(R.id.nextStep);

		// a red pen of the middle size
		palette.findViewById(R.id.redPen).performClick();
		// The pen's colour and its size are each checked by the icon its button switches to.
		assertEquals(R.drawable.pen_red_stretch, icon(palette.findViewById(R.id.redPen)));
		palette.findViewById(R.id.middleRubber).performClick();
		assertEquals(R.drawable.size_secondary_choice, icon(palette.findViewById(R.id.middleRubber)));
		// A red line along y = 60 from x 20 to 200, sampled later at (150, 60).
		stroke(picture, 20, 200, 60);
		assertTrue(undo.isEnabled());
		// a yellow line from the colours, then taken back and put again
		palette.findViewById(R.id.colorPen).performClick();
		// The colour button opens the picker, and choosing yellow closes it again.
		assertEquals(View.VISIBLE, palette.findViewById(R.id.colorPick).getVisibility());
		palette.findViewById(R.id.yellow).performClick();
		assertEquals(View.GONE, palette.findViewById(R.id.colorPick).getVisibility());
		stroke(picture, 20, 200, 120);
		// Undo takes away the yellow line and enables redo; redo puts it back, and with nothing
		// left to redo the button is disabled.
		undo.performClick();
		assertTrue(redo.isEnabled());
		redo.performClick();
		assertFalse(redo.isEnabled());
		// the eraser takes away the left end of the red line
		palette.findViewById(R.id.rubber).performClick();
		assertEquals(R.drawable.rubber_stretch, icon(palette.findViewById(R.id.rubber)));
		// The eraser runs along the red line's row from x 0 to 60, so pixel (30, 60) must later
		// not be red while (150, 60) still is.
		stroke(picture, 0, 60, 60);

		// square and circle marks
		ViewGroup marks = palette.findViewById(R.id.palette_container);
		// Counting first keeps the check independent of how many children the container starts
		// with; each shape button adds one view.
		int before = marks.getChildCount();
		palette.findViewById(R.id.square).performClick();
		palette.findViewById(R.id.circular).performClick();
		assertEquals(before + 2, marks.getChildCount());

		// hiding the background stops the drawing until it is shown again
		palette.findViewById(R.id.eye).performClick();
		assertEquals(R.drawable.eye_close, icon(palette.findViewById(R.id.eye)));
		// While the background is hidden, the save button is disabled.
		assertFalse(palette.findViewById(R.id.hold).isEnabled());
		palette.findViewById(R.id.eye).performClick();
		assertEquals(R.drawable.eye_open, icon(palette.findViewById(R.id.eye)));
		assertTrue(palette.findViewById(R.id.hold).isEnabled());

		// saving writes the edited copy of the page
		palette.findViewById(R.id.hold).performClick();
		// Saving finishes the palette by itself; the wait advances the clock until isFinishing
		// turns true.
		waitWithClock(palette::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(palette).getResultCode());
		String edited = shadowOf(palette).getResultIntent().getStringExtra("editPath");
		// The edited copy lies in the book's edit folder, with a name that starts with the page
		// name "2" and an underscore.
		assertTrue(edited, edited.startsWith(book("/edit/2_")));
		Bitmap saved = BitmapFactory.decodeFile(edited);
		// The saved bitmap has the drawing view's width, so view coordinates can be used as pixel
		// coordinates below.
		assertEquals(picture.getWidth(), saved.getWidth());
		// Samples go through near, because JPEG compression shifts the drawn colours a little.
		assertEquals(Color.RED, near(saved.getPixel(150, 60)));
		assertEquals(Color.YELLOW, near(saved.getPixel(150, 120)));
		assertTrue(near(saved.getPixel(30, 60)) != Color.RED);

		// the reader now shows the edited copy, still as its second page
		ReaderJobTest.uncoverReader(started[0], palette);
		// The reader loads the edited file in place of the marker, and the page keeps its place in
		// the strip.
		assertEquals(edited, shownImage(fragment(reader).getView().findViewById(R.id.iv_fullscreen)));
		assertEquals("1 m1-1 [2] 3", ReaderJobTest.thumbnails(reader));
	}

	/** RED, YELLOW or the colour itself, allowing for the JPEG's small changes. */
	private static int near(int color) {
		// (250, 30, 20) maps to RED and (240, 220, 30) to YELLOW. White (255, 255, 255) fails both
		// tests, because its green fails the first and its blue fails the second, so it comes back
		// unchanged.
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		if (r > 200 && g < 80 && b < 80) {
			return Color.RED;
		}
		if (r > 200 && g > 180 && b < 80) {
			return Color.YELLOW;
		}
		return color;
	}

	@Test
	public void aPictureShownByItsPathIsEditedUnderItsFileName() throws Exception {
		MXRARActivity reader = open(app);
		// A viewer dialog built with the page path and the book's GUID; the true flag is passed as
		// the test shows it.
		ImageViewDialog viewer = new ImageViewDialog(reader, book("/markers/2.jpg"), true, reader.getGUID());
		viewer.show();
		viewer.findViewById(R.id.iv_palette).performClick();
		Intent edit = shadowOf(reader).getNextStartedActivity();
		// Keeps the shared reader controller in step with the screen the dialog started.
		ReaderJobTest.coverReader();
		assertEquals(PaletteActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(book("/markers/2.jpg"), edit.getStringExtra("picPath"));
		// The name extra comes from the file name without its extension, the same as from the
		// reader's own button.
		assertEquals("2", edit.getStringExtra("picName"));
	}

	@Test
	public void leavingWithoutSavingAsksFirst() throws Exception {
		MXRARActivity reader = open(app);
		Intent[] started = new Intent[1];
		PaletteActivity palette = paletteFor(reader, started);
		palette.findViewById(R.id.blackPen).performClick();
		// One black stroke, so that there is unsaved drawing when the user leaves.
		stroke(palette.findViewById(R.id.picture), 20, 200, 60);

		// the back key asks, and the drawing stays
		palette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		palette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(palette.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
		ShadowDialog.getLatestDialog().dismiss();

		palette.findViewById(R.id.back_to_read).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof CommonDialog);
		// The back-to-read button asks with the hold_confirm text.
		assertEquals(app.getString(R.string.hold_confirm), ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
		// Cancel leaves without saving: the palette finishes with result code 2, and the edit
		// folder holds no file.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertTrue(palette.isFinishing());
		assertEquals(2, shadowOf(palette).getResultCode());
		assertEquals(0, new File(book("/edit")).list().length);

		ReaderJobTest.uncoverReader(started[0], palette);
		// With code 2 the reader still shows the first page's original marker file.
		assertEquals(book("/markers/1.jpg"), shownImage(fragment(reader).getView().findViewById(R.id.iv_fullscreen)));
	}
}
