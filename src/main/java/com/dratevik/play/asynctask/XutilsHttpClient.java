/*
 * Lazily builds one process-wide HttpUtils with 15-second connect and socket timeouts, two
 * retries, UTF-8 response text and a preference-backed cookie store. The method is synchronized,
 * so concurrent first calls still create only one client.
 */
package com.dratevik.play.asynctask;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

/**
 * 处理并获取唯一 HttpUtils 请求对象
 */
class XutilsHttpClient {

	private static HttpUtils client;

	/**
	 * 设置Http全局连接参数
	 * @param context 使用当前应用的上下文对象
	 * @return 单例httpClient
	 */
	public static synchronized HttpUtils getInstance(Context context) {
		if (client == null) {
			client = new HttpUtils();
			client.configSoTimeout(15000);// 15秒超时
			client.configTimeout(15000);
			client.configRequestRetryCount(2);
			client.configResponseTextCharset("UTF-8");
			// 清空已保存的Cookie后再使用
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(context);
			// Clearing runs only when the client is first built, so cookies kept from an earlier
			// run are dropped, while cookies set later in this process are kept.
			cookieStore.clear();

			client.configCookieStore(cookieStore);
		}
		return client;
	}

}
