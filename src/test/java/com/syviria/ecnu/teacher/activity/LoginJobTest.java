/*
 * Covers logging in and out against TestServer: the stored user and token, a second start skipping
 * the form, back press during the request, a wrong password, the password-reset dialog and the
 * update offer. logIn fills the form, checks that the button is only enabled once both fields are
 * set, and presses it. logInElsewhere logs an account in over ConnectServer and opens a WebSocket
 * to the single-login endpoint, as a second device would. WebSocketService, built by hand
 * alongside the activities, reacts to that by starting the main screen with a logout extra and
 * clearing the stored user. Tests that change version.json restore it from stubs/server/data.
 */
package com.syviria.ecnu.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.TestServer;
import com.syviria.ecnu.teacher.service.WebSocketService;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.URLS;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private LoginActivity logIn(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button button = login.findViewById(R.id.btn_login);
		((EditText) login.findViewById(R.id.et_login_account)).setText(account);
		// With only the account typed, the button must still be disabled. The password is what
		// enables it.
		assertFalse(button.isEnabled());
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		assertTrue(button.isEnabled());
		button.performClick();
		return login;
	}

	@Test
	public void logInSavesTheUserAndOpensTheMainScreen() throws Exception {
		LoginActivity login = logIn("teacher", "123456");
		// Login finishes asynchronously, so the test polls until the activity finishes itself and
		// then reads what it started.
		TestServer.waitFor(login::isFinishing);
		assertEquals(MainManageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// 1001 is the user id the server returns for "teacher". 0 is what getLoginUserID reports
		// when no user is stored, as the later tests check.
		assertEquals(1001, MXRDBManager.getInstance(app).getLoginUserID());
		assertFalse(MethodUtil.getInstance().getNewToken(app).isEmpty());

		// at the next start a stored user goes straight to the main screen
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A second start finds the stored user and finishes during setup, having started the main
		// screen without showing the form.
		assertTrue(again.isFinishing());
		assertEquals(MainManageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingWhileLoggingInOpensNothing() throws Exception {
		LoginActivity login = logIn("teacher", "123456");
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// The real-time sleep gives the pending login response time to arrive. Idling the main
		// looper then runs whatever it posted, so a null next activity shows that nothing was
		// started after the back press.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = logIn("teacher", "wrong");
		TestServer.waitFor(() -> "账号或密码错误".equals(TestServer.shownText(R.id.txt_toastcontent)));
		assertFalse(login.isFinishing());
		assertEquals(0, MXRDBManager.getInstance(app).getLoginUserID());
	}

	@Test
	public void aForgottenPasswordIsSentToAKnownAddress() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		// The reset dialog is read right after the click, so it must be shown synchronously. The
		// first address is one the server rejects, and the second is one it knows.
		Dialog find = ShadowDialog.getLatestDialog();
		((EditText) find.findViewById(R.id.et_passwordtofind_mail)).setText("nobody@school.example");
		find.findViewById(R.id.btn_passwordtofind_confirm).performClick();
		TestServer.waitFor(() -> "该邮箱未注册".equals(TestServer.shownText(R.id.txt_toastcontent)));

		((EditText) find.findViewById(R.id.et_passwordtofind_mail)).setText("teacher@school.example");
		Thread.sleep(450);
		find.findViewById(R.id.btn_passwordtofind_confirm).performClick();
		// Success is shown in the dialog's alert text, which must contain the address that was
		// typed.
		assertTrue(TestServer.shownText(R.id.tv1_passwordtofind_alert).contains("teacher@school.example"));
	}

	/** The account logs in on another device, which opens its own single log-in connection; returns its tokens. */
	private static HashMap<String, String> logInElsewhere(String account) throws Exception {
		// A fresh login returns two tokens: newToken, which identifies the new session in the
		// socket URL, and oldToken, which is sent once the socket opens. The calling test checks
		// that oldToken equals this device's stored token.
		HashMap<String, String> tokens = ConnectServer.getInstance().uploadUserLoginInfo(new String[] { account, "123456" }).getTokens();
		// Draft_17 selects the Java-WebSocket library's RFC 6455 handshake. connect() returns at
		// once and opens the socket on the client's own thread, so callers sleep or poll
		// afterwards.
		new WebSocketClient(URI.create(URLS.SINGLE_LOGIN + tokens.get("newToken")), new Draft_17()) {
			public void onOpen(ServerHandshake handshake) {
				send(tokens.get("oldToken"));
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		}.connect();
		return tokens;
	}

	@Test
	public void aLogInElsewhereLogsThisDeviceOut() throws Exception {
		LoginActivity login = logIn("teacher", "123456");
		TestServer.waitFor(login::isFinishing);
		// Creating the service directly stands in for the main screen starting it. The sleep lets
		// its socket connect before the other login happens.
		WebSocketService service = Robolectric.buildService(WebSocketService.class).create().get();
		Thread.sleep(500);

		// the same account logs in on another device, which then opens its own connection
		assertEquals(MethodUtil.getInstance().getNewToken(app), logInElsewhere("teacher").get("oldToken"));
		// A one-element array lets the polling lambda keep the intent it found, since a captured
		// local must be effectively final.
		Intent[] back = new Intent[1];
		TestServer.waitFor(() -> (back[0] = shadowOf(service).getNextStartedActivity()) != null
				&& "logout".equals(back[0].getStringExtra("logout")));
		assertEquals(0, MXRDBManager.getInstance(app).getLoginUserID());

		ActivityController<MainManageActivity> main = Robolectric.buildActivity(MainManageActivity.class).setup();
		// Delivering the service's intent to a fresh main screen must finish it and start the
		// login screen.
		main.newIntent(back[0]);
		assertTrue(main.get().isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOutFromTheMePage() throws Exception {
		TestServer.waitFor(logIn("teacher", "123456")::isFinishing);
		MainManageActivity main = TestServer.mePage();
		main.findViewById(R.id.btn_me_log_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(0, MXRDBManager.getInstance(app).getLoginUserID());
		assertTrue(main.isFinishing());
		Intent next;
		// Drains started activities until LoginActivity. next stays null if none was started,
		// which the assertion below catches.
		while ((next = shadowOf(main).getNextStartedActivity()) != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
		}
		assertNotNull(next);
	}

	@Test
	public void afterALogOutTheSingleLogInWatchesTheNextAccount() throws Exception {
		// as the host does: the main screen's startService creates the service, its stopService destroys it
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		TestServer.waitFor(logIn("teacher", "123456")::isFinishing);
		MainManageActivity main = TestServer.mePage();
		assertEquals(WebSocketService.class.getName(), host.getNextStartedService().getComponent().getClassName());
		ServiceController<WebSocketService> first = Robolectric.buildService(WebSocketService.class).create();
		main.findViewById(R.id.btn_me_log_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(WebSocketService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		// Destroying the first service before the second login keeps it from reacting to the later
		// logins as if it belonged to the new account.
		first.destroy();

		TestServer.waitFor(logIn("teacher2", "123456")::isFinishing);
		Robolectric.buildActivity(MainManageActivity.class).setup();
		assertEquals(WebSocketService.class.getName(), host.getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(WebSocketService.class).create();
		Thread.sleep(500);
		// A new login for the logged-out account must leave the current session alone, so the
		// stored user stays 1002 ("teacher2").
		logInElsewhere("teacher");
		Thread.sleep(500);
		assertEquals(1002, MXRDBManager.getInstance(app).getLoginUserID());

		logInElsewhere("teacher2");
		// A new login for the current account ends this session, and the stored user drops to 0.
		TestServer.waitFor(() -> MXRDBManager.getInstance(app).getLoginUserID() == 0);
	}

	@Test
	public void theVersionCheckOffersANewerApp() throws Exception {
		TestServer.waitFor(logIn("teacher", "123456")::isFinishing);
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With the default version.json, no update dialog with a confirm button is showing after
		// the main screen's check has had a second to run.
		assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) == null
				|| !ShadowDialog.getLatestDialog().isShowing());

		// Advertises version 9.0. The finally block restores the file from stubs/server/data so
		// that later tests see the default again.
		Files.write(TestServer.DATA.toPath().resolve("version.json"),
				"{\"android\":{\"version\":\"9.0\",\"url\":\"/app/teacher.apk\"}}".getBytes(StandardCharsets.UTF_8));
		try {
			MainManageActivity second = Robolectric.buildActivity(MainManageActivity.class).setup().get();
			TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
			Intent next;
			// Skips started activities until the ACTION_VIEW one that confirming the update opens
			// with the APK address.
			while ((next = shadowOf(second).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
			}
			assertTrue(next.getDataString().endsWith("/app/teacher.apk"));
		} finally {
			Files.copy(new java.io.File("stubs/server/data/version.json").toPath(), TestServer.DATA.toPath().resolve("version.json"),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
