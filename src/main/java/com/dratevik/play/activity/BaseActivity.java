/*
 * Base screen for activities that share a left sliding menu. On creation it applies the theme,
 * installs the behind and center frame layouts, locks portrait orientation, configures the menu,
 * records the screen size and places a SlidingMenuFragment in the left frame. It also stores a
 * WeChat API handle in Constants.wx_api. The back key pops fragments first and otherwise follows a
 * press-twice-to-exit rule.
 */
package com.dratevik.play.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.dratevik.play.R;
import com.dratevik.play.fragment.SlidingMenuFragment;
import com.dratevik.play.utils.Constants;
import com.dratevik.play.utils.SharedPreferencesManager;
import com.dratevik.play.utils.Utility;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public abstract class BaseActivity extends SlidingActivity {
	public SharedPreferencesManager sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.QJBlue);
		// The behind view is set before initSlidingMenu, since the menu configured there slides
		// over this layout.
		setBehindContentView(R.layout.fragment_left_frame);
		setContentView(R.layout.fragment_center_frame);
		// 竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initSlidingMenu();
		measure();
		// 设置左面的侧滑菜单 SlidingMenuFragment
		Utility.setFragment(getSupportFragmentManager(), R.id.left_frame,
				new SlidingMenuFragment());
		sp = SharedPreferencesManager.getInstance(this);
		Constants.wx_api = WXAPIFactory.createWXAPI(this,
				"YOUR_WX_APP_ID", false);
		Constants.wx_api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 记录屏幕的宽度和高度，利于对屏幕适配
	 */
	private void measure() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in static fields on Utility so other code can size views without a Context; the
		// values are in pixels.
		Utility.screenWidth = dm.widthPixels;
		Utility.screenHeight = dm.heightPixels;
	}

	/**
	 * 初始化菜单
	 */
	private void initSlidingMenu() {
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(50);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffset(80);
		sm.setFadeDegree(0.35f);
		sm.setBackgroundColor(getResources().getColor(R.color.qjblue));
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Toggles the menu once at startup, with animation.
		sm.toggle(true);
	}

	/**
	 * 主窗体中的back事件：1、有多个fragment的时候会弹出最上层的fragement，2、如果有多个activity会弹出最上层的activity
	 * 如果只有一个activity的时候，两秒内再按一次会退出程序
	 */
	private long exitTime;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first pops the top fragment whenever the fragment back stack holds any entries.
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0) {
				getSupportFragmentManager().popBackStack();
				return super.onKeyDown(keyCode, event);
			}
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> listActivity = am
					.getRunningTasks(1);
			// Only the most recent task is fetched; when it holds more than one activity, back
			// falls through to the default handling.
			int acNum = listActivity.get(0).numActivities;
			if (acNum > 1) {
				return super.onKeyUp(keyCode, event);
			}

			// With exitTime at 10000, a press at 11500 gives 1500, which is not over 2000, so the
			// app exits. A press at 13000 gives 3000, so it only shows the hint and resets
			// exitTime. exitTime starts at 0, so the first press shows the hint.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exit_APP();
			}
		}
		// Every key-up reaching here is reported as handled, including keys other than back.
		return true;
	}

	/**
	 * Empty override, so titles set through setTitle are not shown.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	private void exit_APP() {
		// 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
		sp.saveLoginstate(false);
		Log.w("BaseActivity", "退出登录");
		// Sends the user to the home screen before the process is killed.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
