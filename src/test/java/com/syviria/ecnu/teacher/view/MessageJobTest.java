/*
 * Tests the main screen's message centre end to end under Robolectric against a local test server.
 * Each test saves a signed-in user, opens the centre through messageCentre, then reads or touches
 * list rows and checks the started intents, dialogs, local database rows and server data. The
 * static helpers (shownList, rowText, pullDown, findText, userPart, colleagueSends,
 * restoreMessages) are shared with other tests in the package. Several tests change the server's
 * message data, so restoreMessages runs after every test and copies it back from
 * stubs/server/data, keeping tests independent of their order.
 */
package com.syviria.ecnu.teacher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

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

import cn.jpush.android.api.JPushInterface;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.activity.MessagePushContentActivity;
import com.syviria.ecnu.teacher.activity.UnReadActivity;
import com.syviria.ecnu.teacher.model.CollectMessage;
import com.syviria.ecnu.teacher.model.User;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.Cryption;
import com.syviria.ecnu.teacher.util.MXRDBManager;

/**
 * The message centre of the main screen against the backend stand-in: the inbox, push, the sent
 * messages and who has not read them, the collection and the first-visit guide. (Pictures are decoded
 * on background threads here: the legacy graphics keep the native graphics runtime, whose first use off
 * the main thread can abort the JVM, out of these jobs.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MessageJobTest {

	/**
	 * Matched by findText against a TextView's whole text, so each must equal the shown guide
	 * string character for character.
	 */
	private static final String GUIDE_ONE = "这里是收到的消息，左滑一条消息可收藏或删除";
	private static final String GUIDE_THREE = "这里是你发出的消息，左滑可查看未读家长";

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		User user = new User();
		user.setUserID(1001);
		user.setName("王老师");
		user.setAccountType(1);
		user.setClassID("21");
		user.setLogin(true);
		MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
	}

	@After
	public void restoreData() throws Exception {
		// As an @After method this also runs when a test fails, so a half-finished send or delete
		// cannot leak into the next test.
		restoreMessages();
	}

	/** Puts the stand-in's messages back as they were: the list, and no pages or pictures of sent ones. */
	public static void restoreMessages() throws Exception {
		// Overwrites the working copies with the stub copies. This undoes sendMessage, server-side
		// deletes and the empty list written by the sent-messages pull test.
		for (String name : new String[] { "messages.json", "contacts.json" }) {
			Files.copy(new File("stubs/server/data", name).toPath(), new File(TestServer.DATA, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// Removes only the files in pages and pictures whose names have no counterpart in the stub
		// folder. listFiles gives null for a missing folder, which is treated as an empty one.
		for (String folder : new String[] { "pages", "pictures" }) {
			File[] files = new File(TestServer.DATA, "files/messages/" + folder).listFiles();
			for (File file : files == null ? new File[0] : files) {
				if (!new File("stubs/server/data/files/messages/" + folder, file.getName()).exists()) {
					Files.delete(file.toPath());
				}
			}
		}
	}

	/**
	 * Returns just the activity; tests that need lifecycle control, such as pause or a new intent,
	 * go through messageCentre instead.
	 */
	static MainManageActivity openMessageCentre() throws Exception {
		return messageCentre().get();
	}

	/** The main screen, switched to the message centre by its tab. */
	public static ActivityController<MainManageActivity> messageCentre() throws Exception {
		// setup() takes the activity through create, start and resume. The sleep passes real time,
		// not the scheduler's clock, before the message centre tab is clicked.
		ActivityController<MainManageActivity> controller = Robolectric.buildActivity(MainManageActivity.class).setup();
		Thread.sleep(450);
		controller.get().findViewById(R.id.iv_message_center).performClick();
		return controller;
	}

	/** Reads one encrypted part of a page address as the server does: a packet with key 0 holds plain text. */
	public static String userPart(String part) throws Exception {
		// The part is base64; a first byte of 0 marks plain UTF-8 text from index 5 on, and
		// anything else goes whole to Cryption.decryption. For example, bytes 0, four more header
		// bytes, then '1','0','0','1' give "1001".
		byte[] packet = org.kobjects.base64.Base64.decode(part);
		return packet[0] == 0 ? new String(packet, 5, packet.length - 5, "UTF-8") : Cryption.decryption(part);
	}

	/**
	 * getChildAt counts only the rows currently laid out, so row 0 is the first visible row, not
	 * necessarily adapter item 0. The id must name a TextView inside that row, or the cast fails.
	 */
	static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void theInboxListsMessagesAndOpensOneAsRead() throws Exception {
		MainManageActivity main = openMessageCentre();
		// Row 0 is important (marker VISIBLE) and unread (black title). Row 1's marker is
		// INVISIBLE rather than GONE, so the row keeps its layout.
		ListView list = shownList(main, R.id.pullListView, 2);
		assertEquals("春季运动会通知", rowText(list, 0, R.id.tv_msg_received_title));
		assertEquals("园长办公室", rowText(list, 0, R.id.tv_msg_received_people));
		assertEquals("2024-04-02", rowText(list, 0, R.id.tv_msg_received_time));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_msg_isimportant).getVisibility());
		assertEquals("本周食谱", rowText(list, 1, R.id.tv_msg_received_title));
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.img_msg_isimportant).getVisibility());
		int unread = main.getResources().getColor(R.color.black);
		int read = main.getResources().getColor(R.color.color_hasread);
		assertEquals(unread, ((TextView) list.getChildAt(0).findViewById(R.id.tv_msg_received_title)).getCurrentTextColor());

		// A click can start more than one activity, so started intents are drained until the
		// content page appears.
		list.getChildAt(0).findViewById(R.id.swipelist_frontview).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		while (!MessagePushContentActivity.class.getName().equals(page.getComponent().getClassName())) {
			page = shadowOf(main).getNextStartedActivity();
		}
		String url = page.getStringExtra("MessageUrl");
		// The address holds '$'-separated parts: the page address ending in "?user=", then the
		// encoded user ID, "1" and the user's name.
		String[] parts = url.split("\\$");
		assertTrue(parts[0], parts[0].endsWith("/messages/pages/101.html?user="));
		assertEquals("1001", MessageJobTest.userPart(parts[1]));
		assertEquals("1", MessageJobTest.userPart(parts[2]));
		assertEquals("王老师", MessageJobTest.userPart(parts[3]));
		// The content screen is built from the same intent and must load exactly that address. The
		// page is then fetched over HTTP to show that the server really serves it.
		MessagePushContentActivity content = Robolectric.buildActivity(MessagePushContentActivity.class, page).setup().get();
		assertEquals(url, shadowOf((android.webkit.WebView) content.findViewById(R.id.wv_ack_msg_content)).getLastLoadedUrl());
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertTrue(new String(connection.getInputStream().readAllBytes(), "UTF-8").contains("春季运动会通知"));

		// The read colour is applied asynchronously, so the test waits for it. The tab badge stays
		// VISIBLE while row 1 is still unopened, and opening that row hides the badge at once,
		// with no wait.
		TestServer.waitWithClock(() -> read == ((TextView) list.getChildAt(0).findViewById(R.id.tv_msg_received_title)).getCurrentTextColor());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tab_news).getVisibility());
		list.getChildAt(1).findViewById(R.id.swipelist_frontview).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_tab_news).getVisibility());
	}

	/** A colleague (teacher 1002) sends teacher 1001 a message through the stand-in. */
	static void colleagueSends(String title) {
		// Posts through ConnectServer from 1002 to 1001, with the title repeated as the HTML body.
		// assertTrue fails the calling test if the send reports failure.
		assertTrue(ConnectServer.getInstance().sendMessage("1002", "1001", "", title, "0", "0", "1", "<p>" + title + "</p>", "2",
				new ArrayList<String>()));
	}

	static ListView shownList(MainManageActivity main, int id, int rows) throws Exception {
		// The list may not exist yet when the tab is first built, so both existence and an exact
		// row count are awaited. A list that settles on a different count never satisfies the
		// wait.
		TestServer.waitWithClock(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getChildCount() == rows);
		return main.findViewById(id);
	}

	static void pullDown(View view) {
		// All four events share the down time t. The finger goes down at y 50, moves to 150 and
		// then 600, and lifts there: a 550 px downward drag with 20 ms between events.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void pullingTheInboxFetchesNewMessages() throws Exception {
		MainManageActivity main = openMessageCentre();
		shownList(main, R.id.pullListView, 2);
		// The message is sent after the first load, so only the pull can bring it in. It appears
		// as row 0 and pushes the older rows down by one.
		colleagueSends("下周教研活动");
		pullDown(main.findViewById(R.id.ll_received));
		ListView list = shownList(main, R.id.pullListView, 3);
		assertEquals("下周教研活动", rowText(list, 0, R.id.tv_msg_received_title));
		assertEquals("陈老师", rowText(list, 0, R.id.tv_msg_received_people));
		assertEquals("春季运动会通知", rowText(list, 1, R.id.tv_msg_received_title));
	}

	@Test
	public void collectingAndDeletingInboxMessages() throws Exception {
		MainManageActivity main = openMessageCentre();
		ListView list = shownList(main, R.id.pullListView, 2);
		// Collecting stores the message in the local collect table as type "1"; sent messages are
		// stored as "2" in sentMessagesCanBeCollectedAndDeleted.
		list.getChildAt(0).findViewById(R.id.imgbtn_collect).performClick();
		List<CollectMessage> collected = MXRDBManager.getInstance(main).selectCollectMessages(MXRDBManager.Tables.TABLE_COLLECT_MESSAGE, "1001");
		assertEquals(1, collected.size());
		assertEquals("春季运动会通知", collected.get(0).getCollectMessageTitle());
		assertEquals("1", collected.get(0).getCollectMsgType());
		// collecting it again keeps one copy and says it is collected
		list.getChildAt(0).findViewById(R.id.imgbtn_collect).performClick();
		assertEquals("收藏成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent)).getText().toString());
		assertEquals(1, MXRDBManager.getInstance(main).selectCollectMessages(MXRDBManager.Tables.TABLE_COLLECT_MESSAGE, "1001").size());

		// The delete is awaited through the row count. The local inbox table must shrink with the
		// list, leaving only the first message.
		list.getChildAt(1).findViewById(R.id.imgbtn_delete).performClick();
		TestServer.waitWithClock(() -> list.getChildCount() == 1);
		assertEquals("春季运动会通知", rowText(list, 0, R.id.tv_msg_received_title));
		assertEquals(1, MXRDBManager.getInstance(main).selectMessages(MXRDBManager.Tables.TABLE_INBOX, 1001).size());
	}

	@Test
	public void aPushedMessageShowsTheBadgeAndReloadsTheInbox() throws Exception {
		MainManageActivity main = openMessageCentre();
		shownList(main, R.id.pullListView, 2);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_tab_news).getVisibility());
		colleagueSends("家长会通知");
		// Delivered with the push action and the app's package as category. The inbox must reload
		// to three rows with the new message on top, and the badge must turn VISIBLE.
		main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(main.getPackageName()));
		ListView list = shownList(main, R.id.pullListView, 3);
		assertEquals("家长会通知", rowText(list, 0, R.id.tv_msg_received_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tab_news).getVisibility());
	}

	@Test
	public void anOpenedNotificationBringsTheMainScreenToTheMessageCentre() throws Exception {
		// The main screen opens without the tab click. The always-true wait only lets pending work
		// run, and btn_receive_msg is still null because the message centre has not been built
		// yet.
		ActivityController<MainManageActivity> controller = Robolectric.buildActivity(MainManageActivity.class).setup();
		MainManageActivity main = controller.get();
		TestServer.waitWithClock(() -> true);
		assertEquals(null, main.findViewById(R.id.btn_receive_msg));
		// The screen is stopped before the broadcast, so that it is in the background when the
		// notification is opened.
		controller.pause().stop();
		main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(main.getPackageName()));
		// Idling the main looper delivers the broadcast. The application-wide queue is then
		// drained, counting only starts of MainManageActivity, which must number exactly one and
		// carry FLAG_ACTIVITY_NEW_TASK.
		shadowOf(Looper.getMainLooper()).idle();
		// the main screen is started once, as a new task from the receiver
		List<Intent> starts = new ArrayList<Intent>();
		for (Intent next; (next = shadowOf(main.getApplication()).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && MainManageActivity.class.getName().equals(next.getComponent().getClassName())) {
				starts.add(next);
			}
		}
		assertEquals(1, starts.size());
		Intent started = starts.get(0);
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// the running main screen (singleTask) gets the intent and comes to the front
		controller.newIntent(started).restart().resume();
		TestServer.waitWithClock(() -> main.findViewById(R.id.btn_receive_msg) != null && main.findViewById(R.id.btn_receive_msg).isShown());
	}

	@Test
	public void pullingTheSentMessagesWhenTheServerListsNoneKeepsThem() throws Exception {
		MainManageActivity main = openMessageCentre();
		// btn_send_msg exists only after the message centre is built, so the test waits for it
		// before clicking.
		TestServer.waitWithClock(() -> main.findViewById(R.id.btn_send_msg) != null);
		main.findViewById(R.id.btn_send_msg).performClick();
		ListView list = shownList(main, R.id.msg_send_listview, 2);
		// With the server now listing no messages, the pull must keep the two rows already shown.
		Files.write(new File(TestServer.DATA, "messages.json").toPath(), "[]".getBytes("UTF-8"));
		View pull = main.findViewById(R.id.ll_send);
		pullDown(pull);
		// The header text is found by position: the second child of ll_send's first child. A
		// change to that layout order breaks this lookup.
		TextView header = (TextView) ((ViewGroup) ((ViewGroup) pull).getChildAt(0)).getChildAt(1);
		// The refreshing text is read right after the drag. The wait for the pull-down text marks
		// the end of the refresh, after which the first row must still open page 103.
		assertEquals("正在刷新…", header.getText().toString());
		TestServer.waitWithClock(() -> "下拉刷新".equals(header.getText().toString()));
		assertEquals("家长开放日安排", rowText(list, 0, R.id.tv_msg_sent_title));
		list.getChildAt(0).findViewById(R.id.swipelist_frontview).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		while (!MessagePushContentActivity.class.getName().equals(page.getComponent().getClassName())) {
			page = shadowOf(main).getNextStartedActivity();
		}
		assertTrue(page.getStringExtra("MessageUrl").contains("/messages/pages/103.html"));
	}

	@Test
	public void sentMessagesCanBeCollectedAndDeleted() throws Exception {
		MainManageActivity main = openMessageCentre();
		TestServer.waitWithClock(() -> main.findViewById(R.id.btn_send_msg) != null);
		main.findViewById(R.id.btn_send_msg).performClick();
		ListView list = shownList(main, R.id.msg_send_listview, 2);
		// Row 0 shows an unread count of two and an important marker. Row 1 hides its unread label
		// entirely (GONE).
		assertEquals("家长开放日安排", rowText(list, 0, R.id.tv_msg_sent_title));
		assertEquals("2人未读", rowText(list, 0, R.id.tv_msg_received_people));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_msg_sent_isimportant).getVisibility());
		assertEquals("五一放假通知", rowText(list, 1, R.id.tv_msg_sent_title));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_msg_received_people).getVisibility());

		list.getChildAt(0).findViewById(R.id.imgbtn_collect).performClick();
		// The dialog quotes the title. The stored row carries the server ID 103 and type "2".
		assertEquals("“家长开放日安排”已收藏", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_toastcontent)).getText().toString());
		CollectMessage collected = MXRDBManager.getInstance(main).selectCollectMessages(MXRDBManager.Tables.TABLE_COLLECT_MESSAGE, "1001").get(0);
		assertEquals("103", collected.getCollectMessageID());
		assertEquals("2", collected.getCollectMsgType());

		// deleted here only: the server still lists it, the list loaded again leaves it out
		list.getChildAt(1).findViewById(R.id.imgbtn_delete).performClick();
		TestServer.waitWithClock(() -> list.getChildCount() == 1);
		// The server still returns both sent messages. A freshly opened main screen must show only
		// one of them.
		assertEquals(2, ConnectServer.getInstance().getMyMessages("1001").size());
		MainManageActivity again = openMessageCentre();
		TestServer.waitWithClock(() -> again.findViewById(R.id.btn_send_msg) != null);
		again.findViewById(R.id.btn_send_msg).performClick();
		ListView reloaded = shownList(again, R.id.msg_send_listview, 1);
		// The real-time sleep followed by a second wait checks that the count is still one after
		// any later load, not only at first.
		Thread.sleep(500);
		TestServer.waitWithClock(() -> reloaded.getChildCount() == 1);
		assertEquals("家长开放日安排", rowText(reloaded, 0, R.id.tv_msg_sent_title));
	}

	@Test
	public void theParentsWhoHaveNotReadAMessageCanBeCalledOrTexted() throws Exception {
		MainManageActivity main = openMessageCentre();
		TestServer.waitWithClock(() -> main.findViewById(R.id.btn_send_msg) != null);
		main.findViewById(R.id.btn_send_msg).performClick();
		ListView sent = shownList(main, R.id.msg_send_listview, 2);
		// The check-unread button starts UnReadActivity, possibly among other intents. The screen
		// built from that intent must list two parents.
		sent.getChildAt(0).findViewById(R.id.imgbtn_check_unread).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		while (!UnReadActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(main).getNextStartedActivity();
		}
		UnReadActivity unread = Robolectric.buildActivity(UnReadActivity.class, intent).setup().get();
		TestServer.waitWithClock(() -> ((ListView) unread.findViewById(R.id.lv_reword)).getChildCount() == 2);
		ListView list = unread.findViewById(R.id.lv_reword);
		assertEquals("李明的家长", ((TextView) list.getChildAt(0).findViewById(R.id.tv_unread_name)).getText().toString());
		assertEquals("张华的家长", ((TextView) list.getChildAt(1).findViewById(R.id.tv_unread_name)).getText().toString());

		// 李明 has two parents: the call goes through a choice
		list.getChildAt(0).findViewById(R.id.img_call_phone).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowUnReadListPhoneDialog);
		ListView phones = ShadowDialog.getLatestDialog().findViewById(R.id.lv_phone);
		assertEquals(2, phones.getAdapter().getCount());
		phones.performItemClick(null, 1, 1);
		Intent call = shadowOf(unread).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());

		list.getChildAt(0).findViewById(R.id.img_send_msg).performClick();
		// The texting dialog reuses lv_phone, and position 0 texts the first number.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowSendMsgDialog);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_phone)).performItemClick(null, 0, 0);
		assertEquals("smsto:13800000001", shadowOf(unread).getNextStartedActivity().getDataString());

		// 张华 has one: the text message opens straight away
		list.getChildAt(1).findViewById(R.id.img_send_msg).performClick();
		// With a single number no dialog opens, and ACTION_SENDTO starts directly.
		Intent text = shadowOf(unread).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("smsto:13800000003", text.getDataString());
	}

	@Test
	public void aCollectedMessageOpensAndIsDeleted() throws Exception {
		CollectMessage message = new CollectMessage();
		message.setCollectMessageID("101");
		message.setCollectMessageTitle("春季运动会通知");
		// The stored address is the server address from the ecnu.server system property plus the
		// page path.
		message.setCollectMessageUrl(System.getProperty("ecnu.server") + "/messages/pages/101.html?user=");
		message.setCollectIsimportant("1");
		message.setCollectCreateName("园长办公室");
		message.setCollectCreateTime("2024-04-02 09:00:00");
		message.setMessageThumbImg("");
		message.setCollectMsgType("1");
		// Saved straight into the local collect table before the screen opens, so the collection
		// tab must list this one row.
		MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveCollectMessage(java.util.Collections.singletonList(message), "1001");

		MainManageActivity main = openMessageCentre();
		TestServer.waitWithClock(() -> main.findViewById(R.id.btn_collection_msg) != null);
		main.findViewById(R.id.btn_collection_msg).performClick();
		ListView list = shownList(main, R.id.msg_collection_listview, 1);
		assertEquals("春季运动会通知", rowText(list, 0, R.id.tv_msg_received_title));
		assertEquals("园长办公室", rowText(list, 0, R.id.tv_msg_received_people));

		list.getChildAt(0).findViewById(R.id.swipelist_frontview).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		while (!MessagePushContentActivity.class.getName().equals(page.getComponent().getClassName())) {
			page = shadowOf(main).getNextStartedActivity();
		}
		// "$" right after the stored address shows that the user parts are appended to the saved
		// URL when the page opens.
		assertTrue(page.getStringExtra("MessageUrl").startsWith(System.getProperty("ecnu.server") + "/messages/pages/101.html?user=$"));

		// Deleting must empty both the list and the collect table.
		list.getChildAt(0).findViewById(R.id.imgbtn_delete).performClick();
		TestServer.waitWithClock(() -> list.getChildCount() == 0);
		assertEquals(0, MXRDBManager.getInstance(main).selectCollectMessages(MXRDBManager.Tables.TABLE_COLLECT_MESSAGE, "1001").size());
	}

	@Test
	public void theMessageCentreGuideIsShownOnce() throws Exception {
		MainManageActivity main = openMessageCentre();
		// The guide shows on the first visit. Clicking the parent of the first text brings up
		// GUIDE_THREE straight away, and clicking that step's parent removes it.
		TestServer.waitWithClock(() -> findText(main.getWindow().getDecorView(), GUIDE_ONE) != null);
		((View) findText(main.getWindow().getDecorView(), GUIDE_ONE).getParent()).performClick();
		View second = findText(main.getWindow().getDecorView(), GUIDE_THREE);
		((View) second.getParent()).performClick();
		assertEquals(null, findText(main.getWindow().getDecorView(), GUIDE_THREE));

		// A second main screen reuses the stored state. Once its inbox has loaded, the guide must
		// not appear again.
		MainManageActivity again = openMessageCentre();
		TestServer.waitWithClock(() -> again.findViewById(R.id.pullListView) != null && ((ListView) again.findViewById(R.id.pullListView)).getChildCount() == 2);
		assertEquals(null, findText(again.getWindow().getDecorView(), GUIDE_ONE));
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose whole text equals
	 * the argument, or null if none does.
	 */
	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
