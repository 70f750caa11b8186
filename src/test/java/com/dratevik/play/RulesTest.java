/*
 * Checks, without the server, the helper classes the screens depend on. These are the preferences
 * manager that keeps login strings and the member record in one place, the key-value cache, and
 * Utility's URL encoding, HTML unescaping, random digits and image scaling. The email check and
 * the fields derived from search results and comments parsed with Gson are covered as well.
 */
package com.dratevik.play;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.dratevik.play.cache.entity.MemberInfo;
import com.dratevik.play.cache.entity.SearchInfo;
import com.dratevik.play.entity.UserComment;
import com.dratevik.play.utils.ACache;
import com.dratevik.play.utils.CheckUtil;
import com.dratevik.play.utils.SharedPreferencesManager;
import com.dratevik.play.utils.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on. */
public class RulesTest extends AppTest {

	@Test
	public void preferencesKeepLoginStringsAndTheMemberRecordInOneFile() {
		SharedPreferencesManager sp = sp();
		// Before anything is saved: false flags, an empty string for a missing login key, and a
		// member record whose account is null.
		assertFalse(sp.getLoginstate());
		assertFalse(sp.getisLoginioc());
		assertEquals("", sp.getLoginMessage("tk"));
		assertNull(sp.getPersonData().getAccount());
		sp.saveLoginioc(false);
		assertTrue(sp.getisLoginioc());

		MemberInfo m = new Gson().fromJson("{\"Id\":7,\"Account\":\"a@b.cn\",\"Nick\":\"n\",\"Avatar\":\"avatar_2\",\"FavorCount\":3}",
				MemberInfo.class);
		sp.savePersonData(m);
		// A single field can be written by name, here setting the comment count to 4 beside the
		// record saved just before.
		sp.savePersonData("CommentCount", 4);
		// a login string under a field's name is the member record's field: the avatar is one value
		new SharedPreferencesManager(RuntimeEnvironment.getApplication()).saveLoginState("Avatar", "avatar_9");
		MemberInfo back = sp.getPersonData();
		assertEquals(7, back.getId());
		assertEquals("a@b.cn", back.getAccount());
		assertEquals(3, back.getFavorCount());
		assertEquals(4, back.getCommentCount());
		assertEquals("avatar_9", back.getAvatar());
		assertEquals("", sp.getLoginMessage("nick"));
	}

	@Test
	public void cacheKeepsStringsAndObjectsByKey() {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		assertNull(cache.getAsString("missing"));
		assertNull(cache.getAsObject("missing"));
		cache.put("k", "[1]");
		cache.put("o", new ArrayList<>(Arrays.asList("a", "b")));
		// A second get on the same application must return both entries, the string and the
		// serialized list, unchanged.
		ACache again = ACache.get(RuntimeEnvironment.getApplication());
		assertEquals("[1]", again.getAsString("k"));
		assertEquals(Arrays.asList("a", "b"), again.getAsObject("o"));
	}

	@Test
	public void utilityConversions() throws Exception {
		// Only the non-ASCII characters are percent-encoded as UTF-8; the query, including its
		// space, is left untouched.
		assertEquals("http://h:8091/images/%E6%89%8B%E8%A1%A8_1.png?a=b c",
				Utility.urlAnalysis("http://h:8091/images/手表_1.png?a=b c"));
		// Entities are decoded once, and &nbsp; becomes a plain space.
		assertEquals("<p class=\"x\">a & b\u0020</p><img src=\"u\">",
				Utility.htmlEscape("&lt;p class=&quot;x&quot;&gt;a &amp; b&nbsp;&lt;/p&gt;&lt;img src=&quot;u&quot;&gt;"));
		// Decoding is a single pass: &amp;lt; gives &lt;, not <.
		assertEquals("&lt;", Utility.htmlEscape("&amp;lt;"));
		assertTrue(Utility.randomNumber(6).matches("[0-9]{6}"));
		// With the screen width set to 480, a 320 by 200 bitmap is scaled by 1.5 to 480 by 300,
		// keeping its aspect ratio.
		Utility.screenWidth = 480;
		Bitmap resized = Utility.imageResize(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
		assertEquals(480, resized.getWidth());
		assertEquals(300, resized.getHeight());
	}

	@Test
	public void emailCheck() {
		assertTrue(CheckUtil.isEmail("a.b+c@play.example"));
		// Each of these lacks something: it is empty, has no @, has no dot in the domain, contains
		// a space, has no local part, or has an empty label before the dot.
		for (String s : new String[] { "", "ab", "a@b", "a b@c.cn", "@c.cn", "a@.cn" }) {
			assertFalse(s, CheckUtil.isEmail(s));
		}
	}

	@Test
	public void searchThumbnailIsTheFirstGalleryImageAt292() {
		SearchInfo info = new Gson().fromJson("{\"Gallery\":[{\"Url\":\"http://h/images/band.png\"},{\"Url\":\"http://h/images/x.png\"}]}",
				SearchInfo.class);
		// The thumbnail is the first gallery URL with _292x0 inserted before the extension; an
		// empty gallery gives an empty string, not null.
		assertEquals("http://h/images/band_292x0.png", info.getIsrc());
		assertEquals("", new Gson().fromJson("{\"Gallery\":[]}", SearchInfo.class).getIsrc());
	}

	@Test
	public void commentDateAndAvatar() {
		// The date keeps only the day part of a date-and-time string; a null date or one in
		// another shape gives an empty string.
		UserComment c = new Gson().fromJson("{\"Date\":\"2026-12-12 13:27:00\",\"Avatar\":\"avatar_3\"}", UserComment.class);
		assertEquals("2026-12-12", c.getDate());
		// A built-in avatar name is prefixed with the server base, a full URL is kept as it is,
		// and null becomes an empty string.
		assertEquals("https://api.newsapp.example:8091avatar_3", c.getAvatar());
		c.setAvatar("http://h/images/upload/m1-1.jpg");
		assertEquals("http://h/images/upload/m1-1.jpg", c.getAvatar());
		c.setAvatar(null);
		assertEquals("", c.getAvatar());
		c.setDate(null);
		assertEquals("", c.getDate());
		c.setDate("12/12/2026");
		assertEquals("", c.getDate());
	}
}
