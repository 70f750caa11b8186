/*
 * Runs the search screen against the server. It checks a search passed in by intent and one typed
 * and submitted, then opening a result's source page in a web view, and finally the back button,
 * which first closes the page and then the screen.
 */
package com.dratevik.play;

import static org.junit.Assert.*;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.play.activity.SearchActivity;
import com.dratevik.play.cache.entity.SearchInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class SearchTest extends AppTest {

	/**
	 * Waits until the list has exactly one result and has laid out its row, then checks the item's
	 * and the row's titles and that the thumbnail was loaded from the server.
	 */
	private static ListView results(SearchActivity search, String title) throws Exception {
		waitFor("the results", () -> search.findViewById(R.id.lv_search) != null
				&& ((ListView) search.findViewById(R.id.lv_search)).getCount() == 1
				&& ((ListView) search.findViewById(R.id.lv_search)).getChildCount() == 1);
		ListView list = (ListView) search.findViewById(R.id.lv_search);
		assertEquals(title, ((SearchInfo) list.getAdapter().getItem(0)).getMsg());
		assertEquals(title, ((TextView) list.getChildAt(0).findViewById(R.id.news_title)).getText().toString());
		waitFor("the thumbnail", () -> serverImage((ImageView) list.getChildAt(0).findViewById(R.id.news_pic)));
		return list;
	}

	@Test
	public void searchListsMatchesAndOpensTheSource() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search", "智能手表");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertEquals("智能手表", text(search, R.id.etSearch));
		// The term from the intent matches the pager's first article, so that article's title is
		// expected.
		results(search, PagerTest.FIRST_TITLE);

		type(search, R.id.etSearch, "眼镜");
		click(search, R.id.btnSearch);
		ListView list = results(search, "智能眼镜能做什么");
		// Clicking the row replaces the list with a web view that loads the source address for
		// article 3.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("the source page", () -> search.findViewById(R.id.mywebview) != null);
		assertEquals("http://www.shop.example/Recommend?id=3",
				Shadows.shadowOf((WebView) search.findViewById(R.id.mywebview)).getLastLoadedUrl());

		// The first back press removes the web view and keeps the screen open; the second one
		// finishes it.
		click(search, R.id.btnBackup);
		assertNull(search.findViewById(R.id.mywebview));
		assertFalse(search.isFinishing());
		click(search, R.id.btnBackup);
		assertTrue(search.isFinishing());
	}
}
