/*
 * Drives the login form and its register mode against the live server through Robolectric. It
 * checks the toast that each empty or wrong field produces, what is stored after a successful
 * login, and the account that registering creates. The main activity is started before the login
 * form so that its menu can be checked for the new member's name and nick once the login finishes.
 */
package com.dratevik.play;

import static org.junit.Assert.*;

import com.dratevik.play.activity.LoginActivity;
import com.dratevik.play.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

	@Test
	public void loginChecksItsFieldsAndTheServersAnswer() throws Exception {
		MainActivity main = startMain();
		String account = newAccount();
		// No field is typed yet, so the first click must stop at the empty-account check; the
		// password check is reached only after the account is filled in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.bt_login);
		assertEquals("账号不能为空", toast());
		type(login, R.id.ed_accounts, account);
		click(login, R.id.bt_login);
		assertEquals("密码不能为空", toast());
		type(login, R.id.ed_password, "wrong");
		click(login, R.id.bt_login);
		// A wrong password does reach the server, so its refusal arrives asynchronously and is
		// polled for rather than read at once; the stored login state must still be false
		// afterwards.
		waitFor("the server's refusal", () -> "密码错误".equals(toast()));
		assertFalse(sp().getLoginstate());

		type(login, R.id.ed_password, PASSWORD);
		click(login, R.id.bt_login);
		// A successful login finishes the activity, which marks the moment to read what it stored:
		// the account, the nick, the default avatar name and a ticket that the server accepts.
		waitFor("the login", login::isFinishing);
		assertTrue(sp().getLoginstate());
		assertEquals(account, sp().getLoginMessage("ac"));
		assertEquals("nick", sp().getLoginMessage("nick"));
		assertEquals("avatar_default", sp().getLoginMessage("Avatar"));
		assertTrue(api("Member/Get", "Ticket=" + sp().getLoginMessage("tk")).contains(account));
		waitFor("the menu", () -> text(main, R.id.user_name).equals(account) && text(main, R.id.tv_nick).equals("nick"));
	}

	@Test
	public void registerChecksTheFormThenCreatesTheAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_register);
		// Each row holds an account, a password, a confirmation and the expected toast; each row
		// fills one more field than the last, so it fails on exactly the next check, and the last
		// row fails only on the email format.
		String[][] cases = { { "", "", "", "账号不能为空" }, { "a@play.example", "", "", "密码不能为空" },
				{ "a@play.example", "pw1234", "", "确认密码不能为空" }, { "a@play.example", "pw1234", "pw12345", "兩次密碼不一致" },
				{ "not-an-email", "pw1234", "pw1234", "填写正确的邮箱" } };
		for (String[] c : cases) {
			register(login, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		// nanoTime makes the address unique for each run, so registering cannot collide with an
		// account made earlier.
		String account = "r" + System.nanoTime() + "@play.example";
		register(login, account, "pw1234", "pw1234");
		waitFor("the new account", () -> "注册成功".equals(toast()));
		// The confirmation field is gone once the form has switched back from register mode to
		// login mode.
		assertNull("back on the login form", login.findViewById(R.id.ed_affirm_password));
		assertTrue(api("Login/Login", "account=" + account + "&password=pw1234").contains("\"IsSucceed\":true"));

		// Registering the same account a second time must be refused by the server, whose message
		// arrives with its JSON quotes still around it.
		click(login, R.id.tv_register);
		register(login, account, "pw1234", "pw1234");
		waitFor("the server's refusal", () -> "\"账号已存在\"".equals(toast()));
	}

	/**
	 * Fills all three fields and submits; while the form is in register mode, the login button
	 * sends a registration.
	 */
	private static void register(LoginActivity login, String account, String password, String again) {
		type(login, R.id.ed_accounts, account);
		type(login, R.id.ed_password, password);
		type(login, R.id.ed_affirm_password, again);
		click(login, R.id.bt_login);
	}
}
