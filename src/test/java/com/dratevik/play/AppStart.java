/*
 * Launch smoke test under Robolectric. It builds the launcher activity, then moves the paused main
 * looper two seconds forward so the launcher can start its next activity. It then builds
 * MainActivity from that intent and polls with waitFor until the first card shows a server
 * picture. After printing what the screen shows, it draws the decor view into a PNG. It asserts
 * nothing itself: it fails only when waitFor times out, a view lookup or cast throws, or the file
 * cannot be written.
 */
package com.dratevik.play;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.play.activity.MainActivity;
import com.dratevik.play.activity.WelcomActivity;
import com.dratevik.play.widget.PullToRefreshViewPager;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as its Android host: launches WelcomActivity (the launcher),
 * follows it to MainActivity as Android would, waits for the first page from the API server, prints
 * what the screen shows and writes a picture of it to target/start.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// idleFor advances Robolectric's clock and runs every message due by then, including
		// delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// getNextStartedActivity returns the intent that the welcome screen passed to
		// startActivity, so MainActivity gets the same extras it would get on a device.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
				.setup().get();
		ViewPager pager = ((PullToRefreshViewPager) main.findViewById(R.id.pager)).getRefreshableView();
		// The null check covers the card not being inflated yet. serverImage then tells a
		// downloaded 200-pixel-tall picture apart from a placeholder.
		waitFor("the first page", () -> main.findViewById(R.id.iv_review) != null
				&& serverImage((ImageView) main.findViewById(R.id.iv_review)));
		View today = main.findViewById(R.id.ll_today);
		// The header shows either the single "today" text, or day, month and weekday, depending on
		// which group the activity made visible.
		System.out.println("Header: " + (today.getVisibility() == View.VISIBLE ? text(main, R.id.tv_today)
				: text(main, R.id.tv_day) + " " + text(main, R.id.tv_month) + " " + text(main, R.id.tv_week)));
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("Page " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
		}
		System.out.println("First card: " + text(main, R.id.tv_title) + " | " + text(main, R.id.tv_date) + " | "
				+ text(main, R.id.tv_Summary));
		if (main.findViewById(R.id.left_frame).isShown()) {
			System.out.println("Menu (the app opens with it shown): " + text(main, R.id.user_name) + " / " + text(main, R.id.tv_nick));
		}
		View root = main.getWindow().getDecorView();
		// Drawing needs a laid-out window. NATIVE graphics mode makes the Canvas produce real
		// pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The target folder must already exist, as it does in a Maven build, or the stream cannot
		// open.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start.png");
	}
}
