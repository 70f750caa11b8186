/*
 * Checks the member's personal centre, opened from the main menu after a login. It covers the
 * account, nick and avatar shown, and the comment and favourite counts and lists. It also covers
 * loading the next page of a list by pulling, ending the refresh when the server cannot be
 * reached, and removing a favourite. Choosing a built-in avatar, uploading a cropped photo,
 * editing the nick and changing the password are checked too. Every test calls open first, which
 * sets the shared main and account fields that the later menu and server checks read. Screens
 * started for a result are built from their recorded intent, and their result is handed back to
 * the centre through its shadow, because Robolectric does not launch started activities itself.
 */
package com.dratevik.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.play.activity.AvatarActivity;
import com.dratevik.play.activity.ChangePasswordActivity;
import com.dratevik.play.activity.CommentsListActivity;
import com.dratevik.play.activity.FavorListActivity;
import com.dratevik.play.activity.MainActivity;
import com.dratevik.play.activity.PersonalCenterActivity;
import com.dratevik.play.activity.UpdatePersonalMessageAvtivity;
import com.dratevik.play.adapter.CommentsListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The personal centre. Robolectric can't run the activities that a TabActivity embeds (its
 * LocalActivityManager), so the two tabs' lists are built beside the centre, as their own activities.
 */
public class PersonalCenterTest extends AppTest {

	/**
	 * Set by open; read whenever a test checks that the menu follows an avatar or nick change.
	 */
	private MainActivity main;
	/**
	 * The account that open logs in, compared with the names the screens show and used again to
	 * log in with a new password.
	 */
	private String account;

	/** A member opens the personal centre from the menu. */
	private PersonalCenterActivity open() throws Exception {
		// The main activity comes first so that the menu's login row, clicked after logging in,
		// leads to the centre rather than to the login form.
		main = startMain();
		account = login();
		click(main, R.id.ll_login);
		return next(main, PersonalCenterActivity.class);
	}

	/**
	 * Takes the next activity the given one started for a result and fails unless it is of the
	 * expected class; the returned record keeps the intent needed to hand a result back.
	 */
	private static IntentForResult startedForResult(Activity from, Class<?> type) {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/**
	 * Replays what the system would do when a child screen closes: the child must already be
	 * finishing, and its result code and intent are delivered to the activity that started it.
	 */
	private static void returnResult(Activity from, IntentForResult started, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * Both list screens use the same list id; the ListView's adapter is wrapped for the
	 * pull-to-refresh header and footer, so the app's own adapter is unwrapped here.
	 */
	private static ListAdapter items(Activity list) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_comment_list)).getRefreshableView();
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String rowText(ListAdapter items, int id) {
		// Builds row 0 afresh, with no view to reuse, and reads one of its text views.
		return ((TextView) items.getView(0, null, null).findViewById(id)).getText().toString();
	}

	private static int resourceOf(Activity a, int id) {
		// Returns the drawable resource id that Robolectric recorded for the image view's current
		// drawable.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheMemberWithTheirCommentsAndFavourites() throws Exception {
		PersonalCenterActivity pc = open();
		String tk = sp().getLoginMessage("tk");
		// A comment and a favourite are sent straight to the server using the ticket the login
		// saved, before the lists are built, so both fall within the first page.
		api("Comments/Post", "RecommendId=2&Content=个人中心的评论&Ticket=" + tk);
		api("Member/AddFavor", "recommendId=3&ticket=" + tk);
		assertEquals(account, text(pc, R.id.tv_name));
		assertEquals("nick", text(pc, R.id.tv_nick));
		assertEquals(R.drawable.avatar_default, resourceOf(pc, R.id.iv_avatar));

		// Waiting on the centre's count shows that the comment has arrived; the list must then
		// hold just that one comment, beside the title of the article it was posted on.
		CommentsListActivity comments = Robolectric.buildActivity(CommentsListActivity.class).setup().get();
		waitFor("the comment count", () -> text(pc, R.id.tv_comment).equals("评论 1"));
		assertEquals(1, items(comments).getCount());
		assertEquals("个人中心的评论", rowText(items(comments), R.id.tv_content));
		assertEquals("智能手环选购指南", rowText(items(comments), R.id.tv_MainTitle));

		// The favourites tab is clicked before its list is built, and the centre's favourite count
		// is then polled in the same way.
		click(pc, R.id.tv_collect);
		FavorListActivity favors = Robolectric.buildActivity(FavorListActivity.class).setup().get();
		waitFor("the favourite count", () -> text(pc, R.id.tv_collect).equals("收藏 1"));
		assertEquals("智能眼镜能做什么", rowText(items(favors), R.id.tv_MainTitle));
	}

	/**
	 * Selects the list's last rows, then measures and lays it out at its current size so the
	 * pull-to-refresh view finds it at its end. It then drags upwards in 40-pixel steps from 400
	 * to -400, all with one timestamp, to start loading the next page.
	 */
	private static PullToRefreshListView pull(Activity list) {
		// drag the list upwards past its end
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_comment_list);
		ListView lv = ptr.getRefreshableView();
		lv.setSelection(lv.getCount() - 2);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= -400; y -= 40) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -400, 0));
		return ptr;
	}

	@Test
	public void listsLoadTheNextPageOnPullAndEndTheRefreshWhenItFails() throws Exception {
		PersonalCenterActivity pc = open();
		String tk = sp().getLoginMessage("tk");
		// Six comments and six favourites are one more than a first page of five, so a pull must
		// bring in exactly one more row in each list.
		for (int id = 1; id <= 6; id++) {
			api("Comments/Post", "RecommendId=" + id + "&Content=第" + id + "条评论&Ticket=" + tk);
			api("Member/AddFavor", "recommendId=" + id + "&ticket=" + tk);
		}
		CommentsListActivity comments = Robolectric.buildActivity(CommentsListActivity.class).setup().get();
		waitFor("the first page", () -> items(comments).getCount() == 5);
		pull(comments);
		waitFor("the next page", () -> items(comments).getCount() == 6 && text(pc, R.id.tv_comment).equals("评论 6"));
		CommentsListAdapter commented = (CommentsListAdapter) items(comments);
		// Row 5 is drawn into row 0's view to exercise the adapter's view reuse; clicking it must
		// start the article that row belongs to.
		commented.getView(5, commented.getView(0, null, null), null).findViewById(R.id.ll_clickComment).performClick();
		assertEquals(commented.list.get(5).getRecommendId(), shadowOf(comments).getNextStartedActivity().getIntExtra("id", 0));

		FavorListActivity favors = Robolectric.buildActivity(FavorListActivity.class).setup().get();
		waitFor("the first page", () -> items(favors).getCount() == 5);
		pull(favors);
		waitFor("the next page", () -> items(favors).getCount() == 6 && text(pc, R.id.tv_collect).equals("收藏 6"));
		items(favors).getView(5, items(favors).getView(0, null, null), null).findViewById(R.id.ll_clickComment).performClick();
		// The sixth favourite row holds article 1, the first one added, so the list shows the
		// earliest favourite last.
		assertEquals(1, shadowOf(favors).getNextStartedActivity().getIntExtra("id", 0));

		// a server that can't be reached (its certificate is refused)
		SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
		// An empty PKCS12 key store gives a trust manager that accepts no certificate, so every
		// HTTPS request made through the default factory fails its handshake; the previous factory
		// is kept in tls so it can be put back.
		KeyStore none = KeyStore.getInstance("PKCS12");
		none.load(null, null);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(none);
		SSLContext refusing = SSLContext.getInstance("TLS");
		refusing.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(refusing.getSocketFactory());
		try {
			// Both lists are pulled again while every request fails; each must leave its
			// refreshing state instead of spinning for ever.
			PullToRefreshListView commentsPull = pull(comments), favorsPull = pull(favors);
			waitFor("the refreshes ended", () -> !commentsPull.isRefreshing() && !favorsPull.isRefreshing());
		} finally {
			// Restored in finally so that a failed wait does not leave later tests unable to reach
			// the server.
			HttpsURLConnection.setDefaultSSLSocketFactory(tls);
		}
	}

	@Test
	public void removedFavouriteLeavesTheListAndTheCount() throws Exception {
		PersonalCenterActivity pc = open();
		String tk = sp().getLoginMessage("tk");
		api("Member/AddFavor", "recommendId=3&ticket=" + tk);
		api("Member/AddFavor", "recommendId=4&ticket=" + tk);
		FavorListActivity favors = Robolectric.buildActivity(FavorListActivity.class).setup().get();
		waitFor("two favourites", () -> text(pc, R.id.tv_collect).equals("收藏 2"));
		// the second row, shown in the first row's recycled view
		items(favors).getView(1, items(favors).getView(0, null, null), null).findViewById(R.id.rl_del).performClick();
		// Row 1 is favourite 3, since the list puts the newest first; after the delete, both the
		// count and the list drop to one.
		waitFor("one favourite", () -> text(pc, R.id.tv_collect).equals("收藏 1"));
		assertEquals(1, items(favors).getCount());
		assertEquals("删除成功", toast());
		String left = api("Member/GetFavors", "pageNo=1&ticket=" + tk);
		// The trailing comma stops Id 3 from matching a longer id such as 30 or 31.
		assertTrue(left.contains("\"Id\":4,") && !left.contains("\"Id\":3,"));
	}

	@Test
	public void builtInAvatarIsChosenFromTheGrid() throws Exception {
		PersonalCenterActivity pc = open();
		click(pc, R.id.iv_avatar);
		// Item 2 of the avatar dialog opens the grid of built-in images.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		IntentForResult started = startedForResult(pc, AvatarActivity.class);
		AvatarActivity avatars = Robolectric.buildActivity(AvatarActivity.class, started.intent).setup().get();
		GridView grid = (GridView) avatars.findViewById(R.id.photo_wall);
		assertEquals(16, grid.getAdapter().getCount());
		// Clicking position 2 of the 16 picks the third built-in image, avatar_3, which the centre
		// must show once the result is handed back.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		returnResult(avatars, started, pc);
		assertEquals(R.drawable.avatar_3, resourceOf(pc, R.id.iv_avatar));
		// The menu's image and the member record on the server update asynchronously, so both are
		// polled.
		waitFor("the server and the menu", () -> resourceOf(main, R.id.user_avatar) == R.drawable.avatar_3
				&& get("\"Avatar\":\"avatar_3\""));
	}

	/**
	 * Native graphics mode gives bitmaps real pixels, so the uploaded photo's colour can be read
	 * back once it is displayed.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void croppedPhotoIsUploadedAndShown() throws Exception {
		PersonalCenterActivity pc = open();
		click(pc, R.id.iv_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(pc).getNextStartedActivityForResult();
		// Answering the gallery pick with a content URI makes the centre start the crop action
		// next.
		shadowOf(pc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(pc).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A solid 150 by 150 bitmap is returned as the crop's data extra; its width and colour
		// identify it when it is shown again.
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF2E7D32);
		shadowOf(pc).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// After the upload, the stored avatar becomes an image URL under the server's upload path,
		// and the member record must hold that same URL.
		waitFor("the uploaded avatar", () -> sp().getLoginMessage("Avatar").startsWith("https://api.demo-service.example:8091/images/upload/"));
		assertTrue(get("\"Avatar\":\"" + sp().getLoginMessage("Avatar") + "\""));
		waitFor("the centre and the menu showing it", () -> isPhoto(pc, R.id.iv_avatar) && isPhoto(main, R.id.user_avatar));
	}

	/**
	 * True when the image view shows a 150-pixel-wide bitmap whose centre pixel matches the photo
	 * after the low four bits of each channel are masked off; 0xFF2E7D32 masked this way gives
	 * 0xFF207030.
	 */
	private static boolean isPhoto(Activity a, int id) {
		Object d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 150
				&& (((BitmapDrawable) d).getBitmap().getPixel(75, 75) & 0xFFF0F0F0) == 0xFF207030; // the photo's green, through JPEG
	}

	@Test
	public void nicknameIsSavedAndShown() throws Exception {
		PersonalCenterActivity pc = open();
		click(pc, R.id.ll_btn);
		// The nick editor is started for a result and then built by hand from that intent.
		IntentForResult started = startedForResult(pc, UpdatePersonalMessageAvtivity.class);
		UpdatePersonalMessageAvtivity edit = Robolectric.buildActivity(UpdatePersonalMessageAvtivity.class, started.intent).setup().get();
		assertEquals(account, text(edit, R.id.tv_name));
		type(edit, R.id.ed_nick, "新昵称");
		click(edit, R.id.btn_submit);
		waitFor("the saved nick", edit::isFinishing);
		assertEquals("新昵称", sp().getLoginMessage("nick"));
		assertTrue(get("\"Nick\":\"新昵称\""));
		// The centre shows the new nick only once the editor's result has been handed back to it.
		returnResult(edit, started, pc);
		assertEquals("新昵称", text(pc, R.id.tv_nick));
		waitFor("the menu", () -> text(main, R.id.tv_nick).equals("新昵称"));

		// changed elsewhere, then submitted here unedited: the server takes the shown nick
		api("Member/Update", "Nick=别处的昵称&ticket=" + sp().getLoginMessage("tk"));
		// The first intent is reused to build a fresh editor, which is submitted without any
		// typing.
		edit = Robolectric.buildActivity(UpdatePersonalMessageAvtivity.class, started.intent).setup().get();
		click(edit, R.id.btn_submit);
		waitFor("the saved nick", edit::isFinishing);
		assertTrue(get("\"Nick\":\"新昵称\""));
	}

	@Test
	public void passwordChangeChecksThenChanges() throws Exception {
		PersonalCenterActivity pc = open();
		click(pc, R.id.iv_setpassword);
		ChangePasswordActivity change = next(pc, ChangePasswordActivity.class);
		// The checks run in order: all fields empty, then new passwords that differ, and only when
		// both new passwords agree does the old password go to the server, whose refusal comes
		// back quoted.
		click(change, R.id.bt_login);
		assertEquals("所有不能为空", toast());
		type(change, R.id.ed_accounts, PASSWORD);
		type(change, R.id.ed_password, "newpass1");
		type(change, R.id.ed_affirm_password, "newpass2");
		click(change, R.id.bt_login);
		assertEquals("兩次密碼不一致", toast());
		type(change, R.id.ed_accounts, "wrong");
		type(change, R.id.ed_affirm_password, "newpass1");
		click(change, R.id.bt_login);
		waitFor("the server's refusal", () -> "\"原密码错误\"".equals(toast()));
		type(change, R.id.ed_accounts, PASSWORD);
		click(change, R.id.bt_login);
		waitFor("the change", () -> "修改成功".equals(toast()));
		// Logging in with the new password shows that the change reached the server.
		assertTrue(api("Login/Login", "account=" + account + "&password=newpass1").contains("\"IsSucceed\":true"));
	}

	/** Whether the member's record on the server holds the text. */
	private static boolean get(String text) {
		// A failed request becomes an AssertionError, so this helper throws no checked exception
		// and can be used as a boolean condition.
		try {
			return api("Member/Get", "Ticket=" + sp().getLoginMessage("tk")).contains(text);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
