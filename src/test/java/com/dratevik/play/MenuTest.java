/*
 * Checks the main activity's side menu. Its toggle button hides and shows it, and each row starts
 * a particular activity for a guest and for a logged-in member. The search category table's
 * buttons start the search activity with their category as an extra. For a logged-in member, the
 * exit row must clear both stored login flags and reset the menu's name and nick to their guest
 * text.
 */
package com.dratevik.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dratevik.play.activity.LoginActivity;
import com.dratevik.play.activity.MainActivity;
import com.dratevik.play.activity.PersonalCenterActivity;
import com.dratevik.play.activity.SearchActivity;

import org.junit.Test;

public class MenuTest extends AppTest {

	/**
	 * Names the next activity that main started and appends the search extra after a colon when
	 * one is present, so a single string checks both the target and its category; a category
	 * button, for example, yields the search activity's class name, then ':', then the category.
	 */
	private static String started(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent.getComponent().getClassName() + (intent.hasExtra("search") ? ":" + intent.getStringExtra("search") : "");
	}

	@Test
	public void menuOpensClosesAndItsRowsLead() throws Exception {
		MainActivity main = startMain();
		// the app opens with the menu shown; its button closes and opens it
		assertTrue(main.findViewById(R.id.left_frame).isShown());
		click(main, R.id.ib_ShowMenu);
		assertFalse(main.findViewById(R.id.left_frame).isShown());
		click(main, R.id.ib_ShowMenu);
		assertTrue(main.findViewById(R.id.left_frame).isShown());

		click(main, R.id.ll_login);
		assertEquals(LoginActivity.class.getName(), started(main));
		// With nobody logged in, the exit row only shows a toast asking the user to log in.
		click(main, R.id.ll_exit);
		assertEquals("请登录!", toast());

		click(main, R.id.llSearch);
		assertEquals(SearchActivity.class.getName(), started(main));
		TableLayout categories = (TableLayout) main.findViewById(R.id.tl_search_category);
		assertEquals(3, categories.getChildCount());
		// Row 0, column 1 of the category table: its label has a line break that the search extra
		// leaves out. Row 2, column 1, clicked just below, checks that rows past the first are
		// wired too.
		Button second = (Button) ((TableRow) categories.getChildAt(0)).getChildAt(1);
		assertEquals("智能\n手环", second.getText().toString());
		second.performClick();
		assertEquals(SearchActivity.class.getName() + ":智能手环", started(main));
		((TableRow) categories.getChildAt(2)).getChildAt(1).performClick();
		assertEquals(SearchActivity.class.getName() + ":智能家居", started(main));
	}

	@Test
	public void memberRowOpensTheCentreAndExitLogsOut() throws Exception {
		MainActivity main = startMain();
		String account = login();
		waitFor("the member in the menu", () -> text(main, R.id.user_name).equals(account));
		click(main, R.id.ll_login);
		assertEquals(PersonalCenterActivity.class.getName(), started(main));
		click(main, R.id.ll_exit);
		assertFalse(sp().getLoginstate());
		assertFalse(sp().getLoginioc());
		assertEquals("请登录", text(main, R.id.user_name));
		assertEquals("千家网友", text(main, R.id.tv_nick));
		assertEquals("已经退出登录", toast());
		click(main, R.id.ll_login);
		assertEquals(LoginActivity.class.getName(), started(main));
	}
}
