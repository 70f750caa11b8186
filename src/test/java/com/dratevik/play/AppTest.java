package com.dratevik.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.play.activity.LoginActivity;
import com.dratevik.play.activity.MainActivity;
import com.dratevik.play.utils.SharedPreferencesManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the host's clock, waiting on the main looper, and a member of the API server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Every account that newAccount creates uses this password.
	 */
	static final String PASSWORD = "secret1";

	@BeforeClass
	public static void serverUp() throws InterruptedException {
		// the build starts the API server (stubs/server) just before the tests
		for (int i = 0; i < 100; i++) {
			// Polls up to 100 times, 200 ms apart, for about 20 s. If the port never opens, the
			// tests go on and fail on their own requests.
			try (Socket s = new Socket("127.0.0.1", 8091)) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
	}

	@Before
	public void setClock() {
		// Android's wall clock (android.text.format.Time) is the host's; today is today
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Runs the paused main looper until the condition holds: HTTP answers and handler messages land there. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// 15 s of real time, because HTTP runs on real threads; each round moves the looper 10 ms
		// of virtual time.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The real sleep gives background request threads time to post their results to the
			// looper.
			Thread.sleep(10);
		}
	}

	/** A test's own call to the API server (a form POST); returns the body. */
	static String api(String call, String form) throws IOException {
		// The same port that serverUp waits for.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example:8091/api/" + call).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// Error bodies are returned too, because getInputStream() throws for statuses of 400 and
		// up.
		return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
				StandardCharsets.UTF_8);
	}

	/** A new account on the server. */
	static String newAccount() throws IOException {
		// nanoTime keeps accounts unique across tests that share one server. The account name is
		// also used as the email.
		String account = "u" + System.nanoTime() + "@play.example";
		api("Member/Create", "Account=" + account + "&Email=" + account + "&Nick=nick&Password=" + PASSWORD);
		return account;
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Logs a new member in through LoginActivity, with MainActivity created as in the app. */
	static String login() throws Exception {
		String account = newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_accounts, account);
		type(login, R.id.ed_password, PASSWORD);
		click(login, R.id.bt_login);
		// The login counts as done once the app has stored its logged-in flag.
		waitFor("the login", () -> sp().getLoginstate());
		return account;
	}

	static SharedPreferencesManager sp() {
		return SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling runs what the click posted to the main looper before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether the image view shows one of the API server's 320x200 pictures (rather than a placeholder). */
	static boolean serverImage(ImageView view) {
		// The 200 px height separates server pictures from placeholders; a bundled drawable
		// exactly 200 px high would also pass.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 200;
	}

	/** The activity that the given one started last, built as Android would start it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity() removes the intent, so each started activity can be taken only
		// once.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
