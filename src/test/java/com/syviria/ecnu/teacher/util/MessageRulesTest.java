/*
 * Checks the message storage of MXRDBManager table by table, and the page address built by
 * getFinalUrl. message builds an inbox entry in which only the id, title, address and date vary.
 * Each test saves rows, reads them back, and shows which later calls change them and which leave
 * them as they are.
 */
package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.model.CollectMessage;
import com.syviria.ecnu.teacher.model.Message;
import com.syviria.ecnu.teacher.model.MyMessage;
import com.syviria.ecnu.teacher.model.SendingMsg;
import com.syviria.ecnu.teacher.util.MXRDBManager.Tables;
import com.syviria.ecnu.teacher.view.MessageJobTest;

/**
 * The rules the message jobs rest on: the message tables of MXRDBManager, and the page address with the
 * encrypted user parts.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

	private MXRDBManager db;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		db = MXRDBManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static Message message(String id, String title, String date) {
		Message message = new Message();
		message.setMessageID(id);
		message.setMessageTitle(title);
		message.setMessageUrl("http://host/" + id + ".html");
		message.setMessageThumbImg("");
		message.setCreateDate(date);
		message.setCreaterName("陈老师");
		message.setCreaterType("1");
		message.setIsimportant(1);
		return message;
	}

	@Test
	public void theInboxListsEachUsersMessagesNewestFirstAndKnowsWhatIsUnread() {
		Message older = message("1", "旧消息", "2024-04-01 16:30:00");
		Message newer = message("2", "新消息", "2024-04-02 09:00:00");
		db.saveMessage(Tables.TABLE_INBOX, Arrays.asList(older, newer), 1001);
		// Saved for user 1002, this row must not show up in user 1001's list.
		db.saveMessage(Tables.TABLE_INBOX, Arrays.asList(message("3", "别人的", "2024-04-03 09:00:00")), 1002);

		List<Message> inbox = db.selectMessages(Tables.TABLE_INBOX, 1001);
		assertEquals(2, inbox.size());
		// The later message comes first, whatever order it was saved in.
		assertEquals("新消息", inbox.get(0).getMessageTitle());
		// The list shows only the date part of the creation time, while the collection query below
		// keeps the full time.
		assertEquals("2024-04-02", inbox.get(0).getCreateDate());
		assertEquals(0, inbox.get(0).getHasread());
		assertEquals("2024-04-02 09:00:00", db.selectMessagesForCollection(Tables.TABLE_INBOX, 2).get(0).getCreateDate());

		// checkNoRead stays true while the user has any unread row; both rows must be marked read
		// before it turns false, and the other user's unread row keeps it true for 1002.
		assertTrue(db.checkNoRead("1001"));
		db.updateHasRead(newer);
		db.updateHasRead(older);
		assertFalse(db.checkNoRead("1001"));
		assertTrue(db.checkNoRead("1002"));
		assertEquals(1, db.selectMessages(Tables.TABLE_INBOX, 1001).get(0).getHasread());

		// Deletion goes by message id alone.
		db.deleteMessage(new String[] { "2" });
		assertEquals("旧消息", db.selectMessages(Tables.TABLE_INBOX, 1001).get(0).getMessageTitle());
		assertEquals(1, db.selectMessages(Tables.TABLE_INBOX, 1001).size());
	}

	@Test
	public void sentMessagesAreReplacedWholeWhileLocalDeletionsAndCollectionsStay() {
		MyMessage first = new MyMessage("103", "开放日", "5", "", "1", "1", "2024-03-30 10:15:00", "http://host/103.html", "王老师", "1");
		first.setUnreadNum(2);
		MyMessage second = new MyMessage("104", "放假", "2", "", "0", "0", "2024-03-28 14:00:00", "http://host/104.html", "王老师", "1");
		// Saved in the order second, first; read back, the later one leads, with its unread count
		// and feedback flag kept.
		db.saveSendMessage(Tables.TABLE_SEND_MESSAGE, Arrays.asList(second, first), "1001");
		List<MyMessage> sent = db.selectMyMessages(Tables.TABLE_SEND_MESSAGE, "1001");
		assertEquals("开放日", sent.get(0).getMyMessageTitle());
		assertEquals(2, sent.get(0).getUnreadNum());
		assertEquals("1", sent.get(0).getMyNeedFeedBack());

		db.deleteSentMessageLocal("104", "1001");
		// A local deletion records the id for that user.
		assertEquals(Arrays.asList("104"), db.selectDeleteMsg("1001"));
		db.deleteAllSentMessage(new String[] { "1001" });
		assertEquals(0, db.selectMyMessages(Tables.TABLE_SEND_MESSAGE, "1001").size());
		// Clearing the sent table for the user keeps the record of local deletions.
		assertEquals(Arrays.asList("104"), db.selectDeleteMsg("1001"));

		CollectMessage collect = new CollectMessage();
		collect.setCollectMessageID("103");
		collect.setCollectMessageTitle("开放日");
		collect.setCollectCreateTime("2024-03-30 10:15:00");
		collect.setCollectMsgType("2");
		collect.setCollectIsimportant("1");
		db.saveCollectMessage(Arrays.asList(collect), "1001");
		assertEquals("2", db.selectCollectMessages(Tables.TABLE_COLLECT_MESSAGE, "1001").get(0).getCollectMsgType());
		// Collections are stored per user, and deletion goes by message id.
		assertEquals(0, db.selectCollectMessages(Tables.TABLE_COLLECT_MESSAGE, "1002").size());
		db.deleteCollection(new String[] { "103" });
		assertEquals(0, db.selectCollectMessages(Tables.TABLE_COLLECT_MESSAGE, "1001").size());

		// Sending messages are keyed by their time text, so deleting one key leaves the other.
		db.saveSendingMessage(new SendingMsg("2024-04-0210:00:00", "发送中"));
		db.saveSendingMessage(new SendingMsg("2024-04-0210:00:05", "也在发送"));
		db.deleteSendingMessage(new String[] { "2024-04-0210:00:00" });
		assertEquals("也在发送", db.selectSendingMessage(Tables.TABLE_SENDING_MSG).get(0).getSendingMsgTitle());
		db.deleteAllSendingMessage();
		assertEquals(0, db.selectSendingMessage(Tables.TABLE_SENDING_MSG).size());
	}

	@Test
	public void thePageAddressCarriesTheEncryptedUserParts() throws Exception {
		String url = ConnectServer.getInstance().getFinalUrl("http://host/messages/pages/1.html?user=", "1001", "1", "王老师");
		// The address is the base and three encrypted parts joined by dollar signs; the split
		// needs the escape because $ is a regex metacharacter.
		String[] parts = url.split("\\$");
		assertEquals(4, parts.length);
		assertEquals("http://host/messages/pages/1.html?user=", parts[0]);
		// userPart decodes a part, and the three parts hold the values in the order getFinalUrl
		// received them.
		assertEquals("1001", MessageJobTest.userPart(parts[1]));
		assertEquals("1", MessageJobTest.userPart(parts[2]));
		assertEquals("王老师", MessageJobTest.userPart(parts[3]));
	}
}
