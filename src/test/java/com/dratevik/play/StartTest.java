package com.dratevik.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;

import com.dratevik.play.activity.MainActivity;
import com.dratevik.play.activity.WelcomActivity;

import com.dratevik.play.utils.Utility;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends AppTest {

	@Test
	public void welcomeOpensMainAfterTwoSeconds() {
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeLogsInAgainWithTheSavedTicket() throws Exception {
		startMain();
		String account = login();
		String oldTicket = sp().getLoginMessage("tk");
		sp().saveLoginstate(false);
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(welcome, MainActivity.class);
		waitFor("a new ticket", () -> !sp().getLoginMessage("tk").equals(oldTicket));
		assertTrue(sp().getLoginstate());
		assertTrue(api("Member/Get", "Ticket=" + sp().getLoginMessage("tk")).contains(account));
	}

	@Test
	public void autoLoginOffOrRefusedKeepsTheGuest() throws Exception {
		sp().saveLoginioc(true);
		sp().saveLoginState("mbid", "1");
		sp().saveLoginState("tk", "no-such-ticket");
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(welcome, MainActivity.class);
		waitFor("the refusal", () -> ShadowLog.getLogsForTag("WelcomActivity").stream()
				.anyMatch(l -> l.msg.startsWith("LoginSucceed200")));
		assertFalse(sp().getLoginstate());
		assertEquals("no-such-ticket", sp().getLoginMessage("tk"));
	}

	@Test
	public void backPopsAFragmentThenAsksTwiceBeforeLeaving() throws Exception {
		MainActivity main = startMain();
		main.getSupportFragmentManager().beginTransaction().add(new Fragment(), "pushed").addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertNull(toast());

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 2;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
		assertTrue(main.isFinishing());
		assertNull(toast());

		task.numActivities = 1;
		sp().saveLoginstate(true);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		assertTrue(sp().getLoginstate());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertFalse(sp().getLoginstate());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void noNetworkIsWarned() throws Exception {
		assertTrue(Utility.IsNetWork);
		assertNull(toast());
		try (MockedStatic<NetworkInterface> net = Mockito.mockStatic(NetworkInterface.class)) {
			net.when(NetworkInterface::getNetworkInterfaces).thenReturn(Collections.emptyEnumeration());
			RuntimeEnvironment.getApplication().onCreate();
		}
		assertEquals("网络异常", toast());
		assertFalse(Utility.IsNetWork);
	}

	@Test
	public void crashIsLoggedWrittenAndHandedOn() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
			RuntimeEnvironment.getApplication().onCreate();
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			assertTrue(ShadowLog.getLogsForTag("ExceptionHandler").get(0).msg.contains("boom"));
			assertTrue(new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log")
					.toPath())).contains("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
