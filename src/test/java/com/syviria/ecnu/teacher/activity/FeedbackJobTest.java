/*
 * Checks the feedback form reached from the Me page against TestServer. send logs in, opens the Me
 * page, skips started activities until AboutActivity, builds it, types and commits. Each test then
 * judges the outcome by the toast, by the server's feedback.json (the kept field) and by whether
 * the form finishes. restore runs after every test and copies the pristine file from
 * stubs/server/data back over kept.
 */
package com.syviria.ecnu.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	/**
	 * The file the server appends each accepted feedback to. The tests read its last entry, or
	 * compare it whole, to see what was stored.
	 */
	private final File kept = new File(TestServer.DATA, "feedback.json");

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void restore() throws Exception {
		// aFailedSendSaysSo leaves a directory at this path. It is removed first so that the copy
		// writes a plain file again.
		if (kept.isDirectory()) {
			kept.delete();
		}
		Files.copy(new File("stubs/server/data/feedback.json").toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** 我的 → 意见反馈, then the text is typed and sent. */
	private static AboutActivity send(String text) throws Exception {
		TestServer.logIn();
		MainManageActivity main = TestServer.mePage();
		Thread.sleep(450);
		main.findViewById(R.id.btn_me_about).performClick();
		Intent next;
		// The empty loop body drains started intents until the one for AboutActivity. Earlier
		// intents from the Me page are consumed here.
		while ((next = shadowOf(main).getNextStartedActivity()) != null && !AboutActivity.class.getName().equals(next.getComponent().getClassName())) {
		}
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		((EditText) about.findViewById(R.id.et_idea)).setText(text);
		about.findViewById(R.id.iv_commit).performClick();
		return about;
	}

	@Test
	public void sentFeedbackIsKeptAndTheUserThanked() throws Exception {
		AboutActivity about = send("希望增加绘本\n谢谢");
		// The counter counts characters against a 250 limit: six characters, the newline and two
		// more give 9.
		assertEquals("9/250", ((TextView) about.findViewById(R.id.tv_text_length)).getText().toString());
		assertEquals(about.getString(R.string.commit_success), TestServer.shownText(R.id.txt_toastcontent));
		JSONArray feedback = new JSONArray(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
		// The newline typed in the form arrives in the stored text as "#n". The newest entry is
		// the last array element.
		assertEquals("希望增加绘本#n谢谢", feedback.getJSONObject(feedback.length() - 1).getString("text"));
		// the form closes two seconds later
		assertFalse(about.isFinishing());
		// The form stays open until the main looper's clock is advanced two seconds, which runs
		// the delayed finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(about.isFinishing());
	}

	@Test
	public void aTwoCharacterTextIsRefused() throws Exception {
		// A snapshot of the whole file, so the check after the short sleep proves that the refused
		// two-character text added nothing.
		String before = new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8);
		AboutActivity about = send("好的");
		assertEquals(about.getString(R.string.min_size_length_message), TestServer.shownText(R.id.txt_toastcontent));
		Thread.sleep(300);
		assertEquals(before, new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
		assertFalse(about.isFinishing());
	}

	@Test
	public void aFailedSendSaysSo() throws Exception {
		// the stand-in cannot keep feedback while its file is not a file
		Files.delete(kept.toPath());
		// With a directory in place of the file, the server cannot store feedback, so the app
		// receives a failure. The form must then stay open even after two seconds.
		kept.mkdir();
		AboutActivity about = send("希望增加绘本");
		assertEquals(about.getString(R.string.commit_failed), TestServer.shownText(R.id.txt_toastcontent));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(about.isFinishing());
	}
}
