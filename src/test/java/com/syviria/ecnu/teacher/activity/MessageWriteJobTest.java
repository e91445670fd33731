/*
 * Exercises the message writer opened from the message centre. openWriter reuses MessageJobTest's
 * setUp and messageCentre, clicks the title bar's right icon and builds MessageWriteActivity from
 * the intent it started. Each later screen (template list, image folders, image grid, picture
 * viewer) is built the same way from the intent that started finds. Its result is handed back by
 * hand with receiveResult, since Robolectric does not deliver it between separately built
 * activities. The controller and main fields keep the main screen so the sending tests can restart
 * it, and that restart is where the message is actually sent. restoreData puts the message data
 * back after every test.
 */
package com.syviria.ecnu.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.Message;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.view.CancelDeleteDialog;
import com.syviria.ecnu.teacher.view.CancelFinishDialog;
import com.syviria.ecnu.teacher.view.MessageJobTest;

/**
 * Writing a message from the message centre (text, photos, templates) and sending it to chosen parents and
 * teachers, against the backend stand-in. (Legacy graphics, as in MessageJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MessageWriteJobTest {

	/**
	 * Both fields are set by openWriter. The sending tests reuse them after the writer has
	 * finished.
	 */
	private ActivityController<MainManageActivity> controller;
	private MainManageActivity main;

	@Before
	public void setUp() throws Exception {
		new MessageJobTest().setUp();
	}

	@After
	public void restoreData() throws Exception {
		MessageJobTest.restoreMessages();
	}

	private MessageWriteActivity openWriter() throws Exception {
		controller = MessageJobTest.messageCentre();
		main = controller.get();
		// waitWithClock polls until the main screen's title icon exists before clicking it.
		TestServer.waitWithClock(() -> main.findViewById(R.id.img_fm_titleview_right) != null);
		main.findViewById(R.id.img_fm_titleview_right).performClick();
		MessageWriteActivity writer = Robolectric.buildActivity(MessageWriteActivity.class, started(main, MessageWriteActivity.class))
				.setup().get();
		TestServer.waitWithClock(() -> writer.findViewById(R.id.et_writemessage_title) != null);
		// the title field has the focus, as on a device (Robolectric's Activity.getCurrentFocus only reports a set one)
		shadowOf(writer).setCurrentFocus(writer.findViewById(R.id.et_writemessage_title));
		return writer;
	}

	private static Intent started(Activity from, Class<?> screen) {
		// Consumes started intents until one names the wanted screen. Intents ahead of it are
		// lost, and an AssertionError is thrown if none matches.
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError("not started: " + screen.getSimpleName());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Writes a 40 by 30 bitmap of one colour as a JPEG at quality 90, creating the parent folders
	 * first.
	 */
	private static void picture(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Load state 3 with 100 percent is what BookDetailJobTest finds after a real download. The
	 * template screen lists templates of downloaded books only in the sense that this test then
	 * expects one group.
	 */
	private static void markDownloaded(String guid, String name) {
		Book book = new Book();
		book.setGUID(guid);
		book.setBookName(name);
		book.setDownloadPercent(100);
		book.setLoadState(3);
		MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
	}

	/** Picks the template "亲子活动通知" of the downloaded book on the template screen. */
	private static void pickTemplate(MessageWriteActivity writer) throws Exception {
		// Must run after the template button was clicked, since it consumes the intent that click
		// started.
		Intent intent = started(writer, MasterplateActivity.class);
		MasterplateActivity templates = Robolectric.buildActivity(MasterplateActivity.class, intent).setup().get();
		ExpandableListView list = templates.findViewById(R.id.elv_masterplate);
		// Three list children are one group header plus its two templates. Position 1 is therefore
		// the first template, which is clicked below.
		TestServer.waitWithClock(() -> list.getExpandableListAdapter() != null && list.getChildCount() == 3);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("小班绘本", list.getExpandableListAdapter().getGroup(0));
		assertEquals("亲子活动通知", text(list.getChildAt(1), R.id.tv_mas_content));
		assertEquals("阅读作业提醒", text(list.getChildAt(2), R.id.tv_mas_content));
		list.performItemClick(list.getChildAt(1), 1, 0);
		TestServer.waitWithClock(templates::isFinishing);
		// Forwards the template screen's result to the writer under the intent it was started
		// with, so the writer fills title, text and picture.
		shadowOf(writer).receiveResult(intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void photosComeFromTheCameraAndTheGalleryNineAtMostAndOneCanBeDropped() throws Exception {
		// APP_ROOT_PATH and the FileProvider's roots are fixed at their first use in the run (on a device the
		// storage does not move between uses): this test's storage is put where they are
		ShadowEnvironment.setExternalStorageDirectory(new File(MXRConstant.APP_ROOT_PATH).getParentFile().toPath());
		// FileProvider keeps its resolved roots in a static sCache map. Clearing it by reflection
		// makes the provider resolve them again against the storage set above.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		MessageWriteActivity writer = openWriter();
		type(writer, R.id.et_writemessage_title, "春游照片");
		// Adding a photo shows the panel with the camera and gallery buttons.
		writer.findViewById(R.id.add_photo).performClick();
		assertEquals(View.VISIBLE, writer.findViewById(R.id.ll_parent_avatar).getVisibility());

		// the camera writes its photo where it was asked to
		writer.findViewById(R.id.btn_camera_get).performClick();
		Intent camera = shadowOf(writer).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		// (the file behind the app's FileProvider address: "external" is the storage root)
		File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
		picture(photo, Color.BLUE);
		// A null result intent is enough, because the camera has already written to EXTRA_OUTPUT
		// and the writer reads the photo from there.
		shadowOf(writer).receiveResult(camera, Activity.RESULT_OK, null);
		GridView grid = writer.findViewById(R.id.gv_picked_pic);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(photo.getPath(), grid.getAdapter().getItem(0));

		// nine pictures in the gallery: eight more can be chosen
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Nine pictures IMG_1 to IMG_9, whose red component runs from 20 to 180 so that each file
		// differs.
		for (int i = 1; i <= 9; i++) {
			picture(new File(folder, "IMG_" + i + ".jpg"), Color.rgb(20 * i, 100, 100));
		}
		Thread.sleep(450);
		writer.findViewById(R.id.add_photo).performClick();
		writer.findViewById(R.id.btn_gallery_get).performClick();
		Intent gallery = shadowOf(writer).getNextStartedActivity();
		// The "num" extra carries the one photo already picked. With the nine-picture limit, only
		// eight more may be chosen.
		assertEquals(1, gallery.getIntExtra("num", -1));
		ImgFileListActivity folders = Robolectric.buildActivity(ImgFileListActivity.class, gallery).setup().get();
		ListView folderList = folders.findViewById(R.id.lv_img_folder);
		TestServer.waitWithClock(() -> folderList.getChildCount() > 0);
		int row = 0;
		// Folder rows are not in a fixed order, so the Camera row is found by its name.
		while (!"Camera".equals(text(folderList.getChildAt(row), R.id.tv_folder_name))) {
			row++;
		}
		assertEquals("9张", text(folderList.getChildAt(row), R.id.tv_folder_count));
		folderList.performItemClick(folderList.getChildAt(row), row, row);
		Intent pick = shadowOf(folders).getNextStartedActivity();
		ImgsActivity pictures = Robolectric.buildActivity(ImgsActivity.class, pick).setup().get();
		GridView pictureGrid = pictures.findViewById(R.id.gridView1);
		TestServer.waitWithClock(() -> pictureGrid.getChildCount() == 9);
		// a thumbnail is a square that fits in the bar below the pictures
		ImageView thumbnail = pictures.iconImage(new File(folder, "IMG_1.jpg").getPath(), 0, null);
		assertEquals(pictures.findViewById(R.id.rl_selected).getMeasuredHeight() - 10, thumbnail.getLayoutParams().height);
		// Clicking all nine is one too many: the ninth is refused with the limit toast, and eight
		// stay selected.
		for (int i = 0; i < 9; i++) {
			pictureGrid.getChildAt(i).performClick();
		}
		assertEquals("最多只能选择9张图片", TestServer.shownText(R.id.txt_toastcontent));
		assertEquals("已选择(8)张", text(pictures, R.id.btn_selected));
		pictures.findViewById(R.id.btn_confirm).performClick();
		// Results travel back one screen at a time: the picture grid to the folder list, which
		// finishes, and the folder list to the writer.
		shadowOf(folders).receiveResult(pick, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
		assertTrue(folders.isFinishing());
		shadowOf(writer).receiveResult(gallery, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		// One camera photo plus eight from the gallery reach the limit of nine, so the add button
		// stops accepting clicks.
		assertEquals(9, grid.getAdapter().getCount());
		assertFalse(writer.findViewById(R.id.add_photo).isClickable());

		// look at the second picture and drop it
		TestServer.waitWithClock(() -> grid.getChildCount() == 9);
		// Position 0 holds the camera photo and the gallery picks follow in order, so position 1
		// is IMG_1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent view = shadowOf(writer).getNextStartedActivity();
		assertEquals(new File(folder, "IMG_1.jpg").getPath(), view.getStringExtra("picAddress"));
		PicViewActivity viewer = Robolectric.buildActivity(PicViewActivity.class, view).setup().get();
		viewer.findViewById(R.id.btn_delete).performClick();
		assertTrue(viewer.isFinishing());
		shadowOf(writer).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		// After deleting in the viewer, the remaining pictures close up: count 8, IMG_2 moves to
		// position 1, and photos can be added again.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(new File(folder, "IMG_2.jpg").getPath(), grid.getAdapter().getItem(1));
		assertTrue(writer.findViewById(R.id.add_photo).isClickable());
	}

	@Test
	public void aTemplateFillsTheMessageAfterAskingWhenTheDraftIsNotEmpty() throws Exception {
		MessageWriteActivity writer = openWriter();
		// downloaded meanwhile (as the download manager marks it)
		markDownloaded("book-small-1", "小班绘本");
		type(writer, R.id.et_tv_writemessage_content, "草稿");
		writer.findViewById(R.id.chose_model).performClick();
		// A non-empty draft makes the template button ask first. Cancelling must start no template
		// screen and leave the draft as it was.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof CancelDeleteDialog);
		ask.findViewById(R.id.btn_cancel).performClick();
		for (Intent next; (next = shadowOf(writer).getNextStartedActivity()) != null;) {
			assertTrue(next.getComponent() == null || !MasterplateActivity.class.getName().equals(next.getComponent().getClassName()));
		}
		assertEquals("草稿", text(writer, R.id.et_tv_writemessage_content));

		writer.findViewById(R.id.chose_model).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		pickTemplate(writer);
		assertEquals("亲子活动通知", text(writer, R.id.et_writemessage_title));
		assertEquals("各位家长：\n本周五下午三点举行亲子阅读活动，请准时到园。", text(writer, R.id.et_tv_writemessage_content));
		GridView grid = writer.findViewById(R.id.gv_picked_pic);
		assertEquals(1, grid.getAdapter().getCount());
		// The template's picture is the server address from the ecnu.server system property plus
		// the template's image path.
		assertEquals(System.getProperty("ecnu.server") + "/messages/templates/11-1.png", grid.getAdapter().getItem(0));
	}

	@Test
	public void leavingADraftAsksFirst() throws Exception {
		MessageWriteActivity writer = openWriter();
		// only a title is typed
		type(writer, R.id.et_writemessage_title, "提醒");
		writer.findViewById(R.id.iv_back).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// A title alone already counts as a draft, so leaving asks with a CancelFinishDialog.
		// Cancel keeps the writer open with the title intact, and confirm finishes it.
		assertTrue(ask instanceof CancelFinishDialog);
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(writer.isFinishing());
		assertEquals("提醒", text(writer, R.id.et_writemessage_title));

		writer.findViewById(R.id.iv_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(writer.isFinishing());
	}

	@Test
	public void aMessageWithoutTitleOrTextIsNotSent() throws Exception {
		MessageWriteActivity writer = openWriter();
		type(writer, R.id.et_tv_writemessage_content, "明天带水彩笔");
		writer.findViewById(R.id.img_titleview_right).performClick();
		// The title is checked before the content. Only once the title is filled does the
		// missing-text message appear.
		assertEquals("请填写标题", TestServer.shownText(R.id.txt_toastcontent));
		type(writer, R.id.et_writemessage_title, "提醒");
		type(writer, R.id.et_tv_writemessage_content, "");
		writer.findViewById(R.id.img_titleview_right).performClick();
		assertEquals("请填写内容或添加图片", TestServer.shownText(R.id.txt_toastcontent));
		// No parent list means the receiver chooser was never opened for the rejected message.
		assertEquals(null, writer.findViewById(R.id.gv_parent_list));
	}

	/** Writes a message from the template, chooses its receivers and presses send. */
	private MessageWriteActivity writeAndChoose() throws Exception {
		MessageWriteActivity writer = openWriter();
		// downloaded meanwhile (as the download manager marks it)
		markDownloaded("book-small-1", "小班绘本");
		writer.findViewById(R.id.chose_model).performClick();
		pickTemplate(writer);
		GridView grid = writer.findViewById(R.id.gv_picked_pic);
		// the template picture is shown (downloaded into the picture cache)
		TestServer.waitWithClock(() -> grid.getChildCount() == 1
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_picked)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_picked)).getDrawable()).getBitmap().getWidth() == 120);
		writer.findViewById(R.id.img_titleview_right).performClick();

		// Pressing send opens the receiver chooser. The wait holds until both the parent and
		// teacher lists have adapters.
		TestServer.waitWithClock(() -> writer.findViewById(R.id.gv_parent_list) != null
				&& ((GridView) writer.findViewById(R.id.gv_parent_list)).getAdapter() != null
				&& ((GridView) writer.findViewById(R.id.gv_teachers_list)).getAdapter() != null);
		GridView parents = writer.findViewById(R.id.gv_parent_list);
		GridView teachers = writer.findViewById(R.id.gv_teachers_list);
		// Clicking the two headers expands the lists, which then hold 4 parent rows and 2 teacher
		// rows.
		writer.findViewById(R.id.ll_pushmsg_parents_list).performClick();
		writer.findViewById(R.id.ll_pushmsg_teacher_list).performClick();
		TestServer.waitWithClock(() -> parents.getChildCount() == 4 && teachers.getChildCount() == 2);
		// all parents are chosen at first; one is left out
		assertTrue(((CheckBox) writer.findViewById(R.id.cb_select_all)).isChecked());
		assertEquals("李明爸爸", text(parents.getChildAt(0), R.id.tv_new_stu));
		for (int i = 0; i < 4; i++) {
			assertTrue(((CheckBox) parents.getChildAt(i).findViewById(R.id.cb_teacher)).isChecked());
		}
		((CheckBox) parents.getChildAt(3).findViewById(R.id.cb_teacher)).performClick();
		TestServer.waitWithClock(() -> !((CheckBox) writer.findViewById(R.id.cb_select_all)).isChecked());
		// all teachers
		assertEquals("陈老师", ((TextView) teachers.getChildAt(0).findViewById(R.id.cb_teacher)).getText().toString());
		// The teachers' select-all box checks every teacher. The wait watches the second row.
		writer.findViewById(R.id.cb_select_teacher_all).performClick();
		TestServer.waitWithClock(() -> ((CheckBox) teachers.getChildAt(1).findViewById(R.id.cb_teacher)).isChecked());
		((CheckBox) writer.findViewById(R.id.cb_important_msg)).performClick();
		((CheckBox) writer.findViewById(R.id.cb_hasread_msg)).performClick();
		// The chooser fragment has its own title-bar send button. Pressing it finishes the writer
		// at once, and the message is sent later from the main screen.
		writer.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MESSAGE_PUSH").getView().findViewById(R.id.img_titleview_right)
				.performClick();
		assertTrue(writer.isFinishing());
		return writer;
	}

	@Test
	public void aMessageIsSentToTheChosenParentsAndTeachersAndListedAsSent() throws Exception {
		writeAndChoose();
		// the sent messages seen on an earlier visit are stored
		MXRDBManager.getInstance(main).saveSendMessage(MXRDBManager.Tables.TABLE_SEND_MESSAGE, ConnectServer.getInstance().getMyMessages("1001"), "1001");
		// back on the main screen the message centre sends it and shows it among the sent ones
		controller.pause().stop().restart().resume();
		// while it is sent, the messages shown below it can be collected
		ListView pending = main.findViewById(R.id.msg_send_listview);
		// While the send is in progress, the list shows the 3 stored rows. Collecting the row at
		// position 2 answers with a toast in the latest dialog.
		assertEquals(3, pending.getAdapter().getCount());
		pending.getAdapter().getView(2, null, pending).findViewById(R.id.imgbtn_collect).performClick();
		assertEquals("“五一放假通知”已收藏", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_toastcontent));
		TestServer.waitWithClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent) != null
				&& "发送成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent)).getText().toString()));
		ListView sent = main.findViewById(R.id.msg_send_listview);
		TestServer.waitWithClock(() -> sent.getChildCount() == 3);
		assertEquals("亲子活动通知", text(sent.getChildAt(0), R.id.tv_msg_sent_title));
		assertEquals(View.VISIBLE, sent.getChildAt(0).findViewById(R.id.img_msg_sent_isimportant).getVisibility());
		// two students: 李明 (both parents) and 张华
		assertEquals("2人未读", text(sent.getChildAt(0), R.id.tv_msg_received_people));

		// what the stand-in kept: receivers, flags, the page with the text and the picture
		JSONArray messages = new JSONArray(new String(Files.readAllBytes(new File(TestServer.DATA, "messages.json").toPath()), "UTF-8"));
		JSONObject message = messages.getJSONObject(messages.length() - 1);
		// The one unchecked parent row is absent, so 3 parent ids remain. Both teachers are
		// present, and the two flags ticked in writeAndChoose arrive as 1.
		assertEquals("[\"3001\",\"3002\",\"3003\"]", message.getJSONArray("Parents").toString());
		assertEquals("[\"1002\",\"1003\"]", message.getJSONArray("Teachers").toString());
		assertEquals(1, message.getInt("IsImportant"));
		assertEquals(1, message.getInt("NeedFeedBack"));
		// MessageUrl and MessageThumbImg are paths under the server's data "files" folder. The
		// page must embed the thumbnail as an img tag, and the image file must not be empty.
		String page = new String(Files.readAllBytes(new File(TestServer.DATA, "files" + message.getString("MessageUrl")).toPath()), "UTF-8");
		assertTrue(page, page.contains("本周五下午三点举行亲子阅读活动"));
		assertTrue(page, page.contains("<img src='" + message.getString("MessageThumbImg") + "'/>"));
		assertTrue(new File(TestServer.DATA, "files" + message.getString("MessageThumbImg")).length() > 0);
		boolean received = false;
		// The message must also appear in the inbox of teacher 1003.
		for (Message inbox : ConnectServer.getInstance().getMessages("1003", "1")) {
			received |= "亲子活动通知".equals(inbox.getMessageTitle());
		}
		assertTrue(received);
	}

	@Test
	public void aFailedSendSaysSo() throws Exception {
		MessageWriteActivity writer = writeAndChoose();
		// meanwhile 李明 has left the class
		File contacts = new File(TestServer.DATA, "contacts.json");
		JSONObject data = new JSONObject(new String(Files.readAllBytes(contacts.toPath()), "UTF-8"));
		JSONArray parents = data.getJSONArray("parents");
		JSONArray left = new JSONArray();
		// Copies every parent entry except those of one student and writes the list back. Parents
		// the message was addressed to are then unknown to the server, so the send is refused.
		for (int i = 0; i < parents.length(); i++) {
			if (!"李明".equals(parents.getJSONObject(i).getString("StudentName"))) {
				left.put(parents.getJSONObject(i));
			}
		}
		Files.write(contacts.toPath(), data.put("parents", left).toString().getBytes("UTF-8"));
		assertTrue(writer.isFinishing());

		controller.pause().stop().restart().resume();
		// The failure toast is shown when the restarted main screen tries to send.
		assertEquals("发送失败", TestServer.shownText(R.id.txt_toastcontent));
		ListView sent = main.findViewById(R.id.msg_send_listview);
		TestServer.waitWithClock(() -> sent.getChildCount() == 0 || !"亲子活动通知".equals(text(sent.getChildAt(0), R.id.tv_msg_sent_title)));
		// The server still holds only the user's 2 earlier sent messages, so the failed message
		// was not stored.
		assertEquals(2, ConnectServer.getInstance().getMyMessages("1001").size());
	}
}
