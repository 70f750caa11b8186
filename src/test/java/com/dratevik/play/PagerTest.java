/*
 * Checks the main pager of recommended articles, one page per day. The first load from the server
 * fills five pages and a header that shows either today's block or a past date's day, month and
 * weekday. The list is written to a cache and read back on the next start. A pull at the last page
 * adds five earlier days, and a shorter list set under the current page pulls the pager back.
 * Dates are computed in UTC+8 so that they match the page titles.
 */
package com.dratevik.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.play.activity.MainActivity;
import com.dratevik.play.adapter.MainPageAdapter;
import com.dratevik.play.cache.entity.NewsInfo;
import com.dratevik.play.utils.ACache;
import com.dratevik.play.widget.PullToRefreshViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PagerTest extends AppTest {

	/**
	 * Title of the first article the server returns for today; SearchTest also expects it as the
	 * match for its search.
	 */
	static final String FIRST_TITLE = "智能手表新品上手：续航一周的运动手表";

	/**
	 * Formats a date without zero padding, the same way the page titles are written: month 3 and
	 * day 5 give "-3-5", not "-03-05".
	 */
	private static String day(int daysAgo) {
		LocalDate d = LocalDate.now(ZoneOffset.ofHours(8)).minusDays(daysAgo);
		return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
	}

	/**
	 * The pull-to-refresh wrapper holds the ViewPager whose adapter and current item the tests
	 * read and set.
	 */
	static ViewPager pager(MainActivity main) {
		return ((PullToRefreshViewPager) main.findViewById(R.id.pager)).getRefreshableView();
	}

	private static ViewPager fivePages(MainActivity main) throws InterruptedException {
		ViewPager pager = pager(main);
		// The first load is asynchronous, and the appearance of five pages shows that it has
		// finished.
		waitFor("five pages", () -> pager.getAdapter().getCount() == 5);
		return pager;
	}

	/** Today's list from the server, one article long. */
	private static String todaysFirstArticle() throws IOException {
		// Today's date is split so its unpadded parts become the year, month and day query
		// parameters; count=1 trims the answer to one article.
		String[] today = day(0).split("-");
		return api("Recommend/GetByDate", "year=" + today[0] + "&month=" + today[1] + "&day=" + today[2] + "&count=1");
	}

	@Test
	public void articlesByDateFillThePagerAndTheHeader() throws Exception {
		MainActivity main = startMain();
		ViewPager pager = pager(main);
		// Waiting for the first card's image from the server also waits for the card itself to be
		// inflated, since the image view is looked up first.
		waitFor("the first card's image", () -> main.findViewById(R.id.iv_review) != null
				&& serverImage((ImageView) main.findViewById(R.id.iv_review)));
		assertEquals(5, pager.getAdapter().getCount());
		// Page 0 carries today's date as its title, and the header shows the today block with the
		// date block gone.
		assertEquals(day(0), pager.getAdapter().getPageTitle(0));
		assertEquals(FIRST_TITLE, text(main, R.id.tv_title));
		assertEquals("一块能连续用七天的智能手表，心率、睡眠和运动记录都在手腕上。", text(main, R.id.tv_Summary));
		assertEquals(day(0), text(main, R.id.tv_date));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_today).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_datetime).getVisibility());
		assertTrue(ACache.get(main).getAsString("PageListDate").contains(FIRST_TITLE));

		// Moving off the first page swaps the header to the day, month and weekday block; idling
		// the main looper runs the page-change callbacks before the checks.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		LocalDate yesterday = LocalDate.now(ZoneOffset.ofHours(8)).minusDays(1);
		assertEquals(View.GONE, main.findViewById(R.id.ll_today).getVisibility());
		assertEquals(String.valueOf(yesterday.getDayOfMonth()), text(main, R.id.tv_day));
		assertEquals(yesterday.getMonthValue() + "月", text(main, R.id.tv_month));
		// getValue counts Monday as 1, so subtracting it indexes the seven weekday characters from
		// 0 to 6; a Wednesday, for example, gives 3 - 1 = 2, the third character.
		assertEquals("周" + "一二三四五六日".charAt(yesterday.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()),
				text(main, R.id.tv_week));
	}

	@Test
	public void nextStartReadsTheCachedListFirst() throws Exception {
		// The server's own one-article list is seeded into the cache under the key the pager uses,
		// so the next start can be checked for having read exactly that string.
		String cached = todaysFirstArticle();
		ACache.get(org.robolectric.RuntimeEnvironment.getApplication()).put("PageListDate", cached);
		MainActivity main = startMain();
		// The first log line under that tag must end with the cached text, which shows that the
		// cache was read when the activity started.
		assertTrue(ShadowLog.getLogsForTag("PageListDate").get(0).msg.endsWith(cached));
		fivePages(main);
	}

	@Test
	public void pullOnTheLastPageLoadsTheDaysBefore() throws Exception {
		MainActivity main = startMain();
		ViewPager pager = fivePages(main);
		pager.setCurrentItem(4);
		// One second of idling lets the move to the last page settle before the drag begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// drag the pager leftwards past its end
		View ptr = main.findViewById(R.id.pager);
		// All the events share one timestamp; the moves step 40 pixels at a time from 280 to -600,
		// dragging far enough past the pager's end for the pull to trigger.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int x = 280; x >= -600; x -= 40) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -600, 200, 0));
		// Ten pages mean five more days were added; page 4 then holds the day two days back, and
		// each page after it is one day earlier, down to seven days back on page 9.
		waitFor("the days before", () -> pager.getAdapter().getCount() == 10);
		assertEquals(day(2), pager.getAdapter().getPageTitle(4));
		assertEquals(day(3), pager.getAdapter().getPageTitle(5));
		assertEquals(day(7), pager.getAdapter().getPageTitle(9));
	}

	@Test
	public void shorterListOnTheSecondPageKeepsThePagerInStep() throws Exception {
		MainActivity main = startMain();
		ViewPager pager = fivePages(main);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// A one-article list replaces the five pages while page 1 is current; measuring the pager
		// afterwards makes it settle against the new count, so the current item must fall back to
		// 0, the only page left.
		List<NewsInfo> one = new Gson().fromJson(todaysFirstArticle(), new TypeToken<List<NewsInfo>>() {}.getType());
		((MainPageAdapter) pager.getAdapter()).refreshPage(one);
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}
}
