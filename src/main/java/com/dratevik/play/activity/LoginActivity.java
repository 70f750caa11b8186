/*
 * Hosts a login fragment and a registration fragment in one container and receives their button
 * clicks through listener callbacks that carry an int code and a Bundle. Login checks the account
 * and password, posts them with a device id, and on an accepted reply notifies the handler
 * registered as "SlidingMenuFragment", caches the member data and ticket in shared preferences,
 * closes the screen and then fetches fuller member info with the stored ticket. Registration
 * checks the fields, requires an email-format account, posts to the create endpoint and returns to
 * login on success.
 */
package com.dratevik.play.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.cache.entity.MemberInfo;
import com.dratevik.play.entity.UserLogin;
import com.dratevik.play.fragment.LoginFragment;
import com.dratevik.play.fragment.RegisterFragment;
import com.dratevik.play.utils.CheckUtil;
import com.dratevik.play.utils.GetOnlyDeviceID;
import com.dratevik.play.utils.MyHandlerMap;
import com.dratevik.play.utils.ProgressDialog;
import com.dratevik.play.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@TargetApi(13)
public class LoginActivity extends FragmentActivity  implements LoginFragment.FOneBtnClickListener, RegisterFragment.FRegisterBtnClickListener {
	LoginFragment mLoginFragment;
	RegisterFragment mRegisterFragment;
	/**
	 * Shared by the login and registration requests: each onStart assigns a new dialog, and the
	 * matching onFailure or onSuccess dismisses whatever was last assigned.
	 */
	ProgressDialog progressDialog;
	SharedPreferencesManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must be set here, because the click callbacks and both request paths write through sp.
		sp = SharedPreferencesManager.getInstance(LoginActivity.this);
		// 防止屏幕旋转时重新添加
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			mLoginFragment = new LoginFragment();
			// Tagged "ONE" so that after recreation the fragment manager restores this instance
			// instead of a second one being added.
			tx.add(R.id.loginFragment, mLoginFragment, "ONE");
			tx.commit();
		}
	}

	@Override
	public void onFLoginBtnClick(int b, Bundle bundle) {
		// LoginFragment codes: ONE submits credentials, TWO opens registration, THREE closes the
		// activity; any other code is ignored.
		switch (b) {
		case LoginFragment.BUNDLE_ONE:
			String id = bundle.getString("id");
			String pawd = bundle.getString("pawd");
			// The account is checked before the password, so when both are empty only the account
			// message appears.
			if (id != null && !id.equals("")) {
				if (pawd == null || pawd.equals("")) {
					showToast("密码不能为空");
				} else {
					// The account is stored under "ac" before the request is sent, so it stays
					// saved even if login then fails.
					sp.saveLoginState("ac", id);
					HttpLogin(id, pawd);
				}
			} else {
				showToast("账号不能为空");
			}
			break;
		case LoginFragment.BUNDLE_TWO:
			//注册界面
			if (mRegisterFragment == null) {
				// Created once and reused each time the user opens registration again.
				mRegisterFragment = new RegisterFragment();
			}
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			//切换到注册界面，并添加进入和返回的动画
			tx.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.back_left_in, R.anim.back_right_out);
			// Because this goes on the back stack, popping it restores the login fragment with the
			// reverse animations.
			tx.replace(R.id.loginFragment, mRegisterFragment);
			//添加到BackStack中。
			tx.addToBackStack(null);
			tx.commit();
			break;
		case LoginFragment.BUNDLE_THREE:
			finish();
			break;
		}
	}

	private void HttpLogin(String id, String pawd) {
		String deviceId=GetOnlyDeviceID.getDeviceId(getApplicationContext());
		Log.w("deviceId", deviceId);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("account", id);
		requestParams.addBodyParameter("password", pawd);
		// The device id is sent as a form body field next to account and password.
		requestParams.addBodyParameter("deviceId", deviceId);
		final String url = "https://api.play-service.example:8091/api/Login/Login";
		HttpsHelpers hh = new HttpsHelpers(this.getBaseContext());

		hh.HttpsRequestPost(url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// 显示进度
				progressDialog = ProgressDialog.show(
						LoginActivity.this,"登录中...");
				progressDialog.show();
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Relies on onStart having run first, since that is where progressDialog is
				// assigned.
				progressDialog.dismiss();
				Log.e("login", "LoginError:" + error.getMessage());
				showToast("登录失败:" + error.getMessage());
			}

			@Override
			public void onSuccess(ResponseInfo<String> rif) {
				progressDialog.dismiss();
				int statusCode = rif.statusCode;
				String result = rif.result.toString();
				Log.e("login", "LoginSucceed"+statusCode);
				// A non-200 status shows a generic failure; a 200 still needs IsSucceed in the
				// parsed body, otherwise the server's message is shown.
				if (statusCode != 200) {
					// 登录失败
					showToast("登录失败");
				} else {
					// 登录成功,将数据缓存到sp文件中
					Gson g = new Gson();
					UserLogin mUserLogin = g.fromJson(result, UserLogin.class);
					if (mUserLogin.IsSucceed) {
						saveMessage(mUserLogin);
						// Runs after saveMessage has started GetMember, so that request's callback
						// may still write to preferences after this screen closes.
						finish();
					} else {
						showToast(mUserLogin.getMessage());
					}
				}
			}

		});
	}

	/**
	 * 将接收到的数据缓存起来
	 * 
	 * @param mUserLogin
	 */
	private void saveMessage(UserLogin mUserLogin) {
		MemberInfo mMemberInfo = mUserLogin.getMember();
		try {
			// If the lookup or sending message 3 throws, the method returns before anything is
			// written to preferences, so the login is not recorded although the screen still
			// closes.
			Handler handler = MyHandlerMap.getHandlerMap().get("SlidingMenuFragment");
			// 定义一个消息
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("login", "登录更新数据失败...");
			return;
		}
		sp.savePersonData(mMemberInfo);
		sp.saveLoginstate(true);//将登录状态记下来
		sp.saveLoginioc(true);
		sp.saveLoginState("Avatar", mMemberInfo.getAvatar());
		sp.saveLoginState("nick", mMemberInfo.getNick());
		// The ticket is saved under "tk" before GetMember is called, because that request reads it
		// back from preferences.
		sp.saveLoginState("tk", mUserLogin.getTicket());
		sp.saveLoginState("ac", mUserLogin.getMember().getAccount());
		// The numeric member id is stored as a string, for example 42 becomes "42".
		sp.saveLoginState("mbid", mMemberInfo.getId()+"");
		Log.d("login", "登录成功.....");
		GetMember();
	}
	
	private void GetMember() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("Ticket", sp.getLoginMessage("tk"));
		String url = "https://api.play-service.example:8091/api/Member/Get";
		HttpsHelpers hh = new HttpsHelpers(this.getBaseContext());
		hh.HttpsRequestGet(url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String fail) {
				Log.e("login", "获取会员信息失败"+exception.getMessage());
			}

			@Override
			public void onSuccess(ResponseInfo<String> rif) {
				int statusCode = rif.statusCode;
				String result = rif.result;
				// 把获取到的JSON格式的字符串转换成对象
				Gson g = new Gson();
				// Replaces the person data saved during login with the record returned here; on
				// failure the earlier data stays.
				MemberInfo mMemberInfo = g.fromJson(result, MemberInfo.class);
				// 缓存会员信息
				sp.savePersonData(mMemberInfo);
				Log.d("login", "获取会员信息成功" +statusCode+ mMemberInfo.toString());
			}
		});

	}

	public void showToast(String message) {
		Toast.makeText(this.getBaseContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFRegisterRgtClick(int i, Bundle bundle) {
		// Checks run in order: account present, password present, confirmation present, passwords
		// equal, account is an email; only the first failing check shows a message.
		switch (i) {
		case RegisterFragment.BUNDLE_ONE:
			//注册，进行逻辑处理,将账号密码传到网络上解析
			String account = bundle.getString("id");
			String password = bundle.getString("pawd");
			String confirmPassword = bundle.getString("apawd");
			if (account != null && !account.equals("")) {
				if (password == null || password.equals("")) {
					showToast("密码不能为空");
				} else {
					if (confirmPassword == null || confirmPassword.equals("")) {
						showToast("确认密码不能为空");
					} else {
						if (password.equals(confirmPassword)) {
							// The account must be an email because HttpRegister sends the same
							// value as both Account and Email.
							if (CheckUtil.isEmail(account) == false) {
								showToast("填写正确的邮箱");
							} else {
								// 验证通过，进行网络请求
								HttpRegister(account, password);
							}
						} else {
							showToast("兩次密碼不一致");
						}
					}
				}
			} else {
				showToast("账号不能为空");
			}
			break;
		case RegisterFragment.BUNDLE_TWO:
			//返回到登陆界面
			onBackPressed();
			break;
		case RegisterFragment.BUNDLE_THREE:
			//返回到登陆界面
			onBackPressed();
			break;
		}

	}
	
	//点击物理按钮返回上一个Fragment
	@Override
	public void onBackPressed() {
		// With the registration fragment on the back stack this pops back to login; with an empty
		// stack it finishes the activity.
		super.onBackPressed();
	}

	private void HttpRegister(String account, String password) {
	    // 使用NameValuePair来保存要传递的Post参数  
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    // 添加要传递的参数   
	    params.add(new BasicNameValuePair("Account", account));
	    params.add(new BasicNameValuePair("Email", account));
	    // New accounts receive this fixed default nickname.
	    params.add(new BasicNameValuePair("Nick", "千家玩友"));//默认昵称
	    params.add(new BasicNameValuePair("Password", password));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		final String url = "https://api.play-service.example:8091/api/Member/Create";
		HttpsHelpers hh = new HttpsHelpers(getApplicationContext());

		hh.HttpsRequestPost(url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// 显示进度
				progressDialog = ProgressDialog.show(LoginActivity.this,"注册中...");
				progressDialog.show();
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				Log.e("login", "注册失败:" + error.getMessage());
				showToast("注册失败:" + error.getMessage());
			}

			@Override
			public void onSuccess(ResponseInfo<String> rif) {
				progressDialog.dismiss();
				int statusCode = rif.statusCode;
				String result = rif.result.toString();

				if (statusCode != 200) {
					// 注册失败
					showToast(rif.result);
				} else {
					// Success needs the body to be exactly the JSON string "succeed", quotes
					// included; any other 200 body is shown as a toast.
					if (result.equals("\"succeed\"")) {
						showToast("注册成功");
						// Pops the registration fragment so the user lands back on the login form.
						onBackPressed();
						Log.e("login", "注册成功" + statusCode+result);
					} else {
						showToast(result);
					}
				}
			}
		});
	}
}
