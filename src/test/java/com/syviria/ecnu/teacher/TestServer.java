package com.syviria.ecnu.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import com.syviria.ecnu.teacher.activity.LoginActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;

/**
 * Starts the backend stand-in once per test run on the address that the build gives the system
 * property ecnu.server (URLS reads it), with a copy of stubs/server/data in target/backend-data, and
 * waits for the app's background work while the main looper runs. The app's singletons keep the
 * Context and database of the test that made them, so each test starts by dropping them.
 */
public final class TestServer {

	public static final File DATA = new File("target/backend-data");

	private static final String[] SINGLETONS = { "com.syviria.ecnu.teacher.util.MXRDBManager",
			"com.syviria.ecnu.teacher.util.MXRDownloadManager", "com.syviria.ecnu.teacher.util.VolleyManager",
			"com.syviria.ecnu.teacher.util.OperateAudioToast", "com.syviria.ecnu.teacher.util.ShelfBookStatusCheckHelper",
			"com.syviria.ecnu.teacher.util.DataStatistics", "net.tsz.afinal.FinalBitmap" };

	public static synchronized void start() throws Exception {
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// one server for the whole run, even when Robolectric loads this class in several sandboxes
		if (System.getProperty("ecnu.backend") != null) {
			return;
		}
		try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = DATA.toPath().resolve(new File("stubs/server/data").toPath().relativize(from));
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		new Backend(DATA).start(URI.create(System.getProperty("ecnu.server")).getPort());
		System.setProperty("ecnu.backend", "started");
	}

	/** Logs the stand-in's teacher in through the log-in screen. */
	public static void logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_account)).setText("teacher");
		((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
	}

	/** Opens the main screen of the logged-in user on its me page (我的). */
	public static MainManageActivity mePage() throws Exception {
		MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
		Thread.sleep(450);
		main.findViewById(R.id.iv_bookmy).performClick();
		waitFor(() -> main.findViewById(R.id.tv_my_name) != null);
		return main;
	}

	/** Runs the main looper until the condition holds, for up to 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like waitFor, but the screen's clock moves on too, so delayed steps run. */
	public static void waitWithClock(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	/** The text of the view with this id in the dialog shown last, once it shows (txt_toastcontent: the app's toast). */
	public static String shownText(int id) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}
