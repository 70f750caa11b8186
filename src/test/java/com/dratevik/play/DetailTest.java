/*
 * Detail-screen tests against the local API server. Each test taps the first card of
 * MainActivity's pager as a user would, then checks content loading, favourites, sharing or
 * commenting. AppTest.login creates a new account on each call, so tests never share a member.
 * Some tests seed data through the server's own API before opening the card.
 */
package com.dratevik.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dratevik.play.activity.CommentActivity;
import com.dratevik.play.activity.DetailViewActivity;
import com.dratevik.play.activity.MainActivity;
import com.dratevik.play.entity.UserComment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class DetailTest extends AppTest {

	/** Taps the pager's first card, as a user does. */
	static DetailViewActivity openFirstCard(MainActivity main) throws Exception {
		// The card exists only after the first page arrives, so the tap waits for it. next then
		// builds DetailViewActivity from the intent that the tap started.
		waitFor("the first card", () -> main.findViewById(R.id.brief) != null);
		main.findViewById(R.id.brief).performClick();
		return next(main, DetailViewActivity.class);
	}

	/**
	 * Comments appear in the detail layout's own ListView, read back through its adapter.
	 */
	static ListView comments(DetailViewActivity detail) {
		return (ListView) detail.findViewById(R.id.detail_comments);
	}

	@Test
	public void cardOpensItsArticleWithContentImageAndComments() throws Exception {
		MainActivity main = startMain();
		login();
		String tk = sp().getLoginMessage("tk");
		// Seeding happens before the card is opened, so the detail screen's first load already
		// sees the avatar and the comment. The ticket is what login stored under "tk".
		api("Member/Update", "ticket=" + tk + "&Avatar=avatar_10");
		api("Comments/Post", "RecommendId=1&Content=第一篇文章的评论&Ticket=" + tk);
		DetailViewActivity detail = openFirstCard(main);
		// Title, head image and comments load separately, so the wait covers all three before
		// anything is asserted.
		waitFor("title, head image and comments", () -> text(detail, R.id.detail_title).equals(PagerTest.FIRST_TITLE)
				&& serverImage((ImageView) detail.findViewById(R.id.detail_head_img)) && comments(detail).getCount() > 0);
		// getLastLoadData returns the HTML that the activity handed to the WebView. The first
		// assertion prints that whole HTML as its failure message.
		String html = shadowOf((WebView) detail.findViewById(R.id.detail_content)).getLastLoadData().data;
		assertTrue(html, html.contains("<img src=\"https://api.newsapp.example:8091/images/watch.png\" style=\"width:100%\">"));
		assertTrue(html.contains("<p>这块智能手表主打长续航，正常使用可以坚持七天。</p>"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.weixin_share).getVisibility());
		// The comment seeded through the API must come first in the adapter.
		assertEquals("第一篇文章的评论", ((UserComment) comments(detail).getAdapter().getItem(0)).getContent());
		// the commenter's built-in avatar, named from "avatar_" on
		waitFor("avatar_10", () -> shadowOf(((ImageView) comments(detail).getChildAt(0).findViewById(R.id.img_head_portrait))
				.getDrawable()).getCreatedFromResId() == R.drawable.avatar_10);
	}

	@Test
	public void guestIsAskedToLoginAndMemberCollectsThenUncollects() throws Exception {
		MainActivity main = startMain();
		DetailViewActivity detail = openFirstCard(main);
		// Tapped by a guest, the collect button must only show the login toast.
		click(detail, R.id.btn_collect);
		assertEquals("请先登录", toast());
		// The same detail screen stays open through the login, so the next tap has to pick up the
		// new login state.
		login();
		String favors = "Member/GetFavors";
		click(detail, R.id.btn_collect);
		waitFor("collected", () -> text(detail, R.id.tv_collect).equals("已收藏"));
		// Favourites are read from the server directly. "\"Id\":1," matches the first article's
		// id, and the trailing comma keeps it from matching ids such as 10.
		assertTrue(api(favors, "pageNo=1&ticket=" + sp().getLoginMessage("tk")).contains("\"Id\":1,"));
		click(detail, R.id.btn_collect);
		waitFor("uncollected", () -> text(detail, R.id.tv_collect).equals("收藏"));
		// After uncollecting, the member's favourites are an empty JSON array.
		assertEquals("[]", api(favors, "pageNo=1&ticket=" + sp().getLoginMessage("tk")));
	}

	@Test
	public void shareNeedsWeChatThenSendsTheArticle() throws Exception {
		DetailViewActivity detail = openFirstCard(startMain());
		waitFor("the content and head image", () -> detail.findViewById(R.id.weixin_share).getVisibility() == View.VISIBLE
				&& serverImage((ImageView) detail.findViewById(R.id.detail_head_img)));
		// With no package of the expected name installed, sharing must show a toast and log
		// nothing under the WXAPI tag.
		click(detail, R.id.weixin_share);
		assertEquals("手机上还没有安装微信", toast());
		assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty());
		// Registers a package under the name that the share check looks for, with an
		// ApplicationInfo so that the package manager lists it as installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(detail.getPackageManager()).installPackage(wechat);
		click(detail, R.id.weixin_share);
		// The first WXAPI log line must end with scene, link and title. scene=1 is matched as it
		// stands.
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.endsWith(
				"scene=1 url=http://www.shop.example/Recommend?id=1 title=" + PagerTest.FIRST_TITLE));
		ImageView head = (ImageView) detail.findViewById(R.id.detail_head_img);
		// Sharing must leave the head image's bitmap unrecycled, since the view still draws it.
		assertFalse(((BitmapDrawable) head.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void memberCommentIsPostedAndTheListReloads() throws Exception {
		MainActivity main = startMain();
		DetailViewActivity detail = openFirstCard(main);
		// Tapped by a guest, submit shows the login toast instead of opening the comment editor.
		click(detail, R.id.tijiao);
		assertEquals("请先登录好物汇!", toast());
		login();
		click(detail, R.id.tijiao);
		// The editor is started for a result, so the test rebuilds CommentActivity from that
		// intent and later feeds its result back by hand.
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
		// The padded text has only three characters between its spaces and must be refused with
		// the length toast.
		type(comment, R.id.edit_comment, " 太短了 ");
		click(comment, R.id.commit_comment);
		assertEquals("内容不能太短，5个字以上", toast());
		// nanoTime makes the text unique, so the final check finds this run's comment and not an
		// older one.
		String words = "一条新的评论 " + System.nanoTime();
		type(comment, R.id.edit_comment, words);
		click(comment, R.id.commit_comment);
		// The editor finishing itself marks a successful post.
		waitFor("the comment posted", comment::isFinishing);
		assertEquals("评论成功!", toast());
		// Handing back CommentActivity's result code is what makes the detail screen reload its
		// comments.
		shadowOf(detail).receiveResult(started.intent, shadowOf(comment).getResultCode(), null);
		// The new comment is expected at position 0, so the list must put the newest comment
		// first.
		waitFor("the comment listed", () -> comments(detail).getCount() > 0
				&& words.equals(((UserComment) comments(detail).getAdapter().getItem(0)).getContent()));
	}
}
