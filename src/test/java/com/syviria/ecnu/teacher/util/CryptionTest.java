/*
 * Checks the packet encryption used for server calls: arguments packed by ConnectServer come back
 * through Cryption.decryption as JSON under Para1 and Para2, and text encrypted then
 * Base64-encoded decrypts to its input.
 */
package com.syviria.ecnu.teacher.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptionTest {

	@Test
	public void argumentsSurviveTheRoundTrip() throws Exception {
		// Non-ASCII text and an embedded quote check that the JSON packing escapes both.
		String wire = ConnectServer.getInstance().getArgsValue(new String[] { "王老师", "a\"b" });
		JSONObject args = new JSONObject(Cryption.decryption(wire));
		assertEquals("王老师", args.getString("Para1"));
		assertEquals("a\"b", args.getString("Para2"));
		// every key the server side draws encrypts, so no packet reads back as empty
		for (int i = 0; i < 2000; i++) {
			assertEquals("{\"a\":1}", Cryption.decryption(Base64.encode(Cryption.encryption("{\"a\":1}", true))));
		}
	}

	@Test
	public void plainPacketsAndBrokenTextAreNotData() {
		// A packet encrypted with the flag false decrypts to the empty string, and text that is no
		// packet gives the word wrong.
		assertEquals("", Cryption.decryption(Base64.encode(Cryption.encryption("{\"a\":1}", false))));
		assertEquals("wrong", Cryption.decryption("null"));
	}
}
