/*
 * At startup, installs the app-wide exception handler, then records connectivity in the shared
 * Utility.IsNetWork flag and shows a toast when offline.
 */
package com.dratevik.play.application;

import android.app.Application;
import android.widget.Toast;

import com.dratevik.play.utils.NetWorkStateManager;
import com.dratevik.play.utils.Utility;

public class QJApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// 注册异常捕获
		ExceptionHandler catchExcep = ExceptionHandler.getInstance();
		catchExcep.init(getApplicationContext());

		// 处理网络状态
		NetWorkStateManager mNetWorkState = NetWorkStateManager.instance();
		// Read only once here, so this flag does not follow later connectivity changes by itself.
		Utility.IsNetWork = mNetWorkState.isNetworkConnected();
		if (!Utility.IsNetWork) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}

	}

}
